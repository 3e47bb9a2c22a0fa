// Stand-in for the Firebase Realtime Database client: the value of a node, as Long, Double,
// Boolean, String, HashMap or ArrayList.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
