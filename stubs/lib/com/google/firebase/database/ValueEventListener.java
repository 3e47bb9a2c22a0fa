// Stand-in for the Firebase Realtime Database client: hears the value of a node, or why it can't be read.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
