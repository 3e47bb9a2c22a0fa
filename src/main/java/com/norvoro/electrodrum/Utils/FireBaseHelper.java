package com.norvoro.electrodrum.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * Class that help the app to communicate with firebase
 */
public class FireBaseHelper {

    /**
     * force carries the remote flag that marks the update as required.
     */
    public interface UpdateAvailableCallback {
        void UpdateAvailable(boolean force);
    }

    /**
     * The function check if there is a new version available. the function adding new callback
     * and call it with a flag which indicate if te update is forced update.
     */
    public void checkUpdateAvailable(Context context, UpdateAvailableCallback callback) {
        // Reads the "version" node once. It must be a map with a Long "build" and a Boolean
        // "force", or the casts throw.
        FirebaseDatabase.getInstance()
                .getReference()
                .child("version")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        long newVersion = (long) ((HashMap) dataSnapshot.getValue()).get("build");
                        boolean force = (boolean) ((HashMap) dataSnapshot.getValue()).get("force");

                        PackageInfo pInfo = null;
                        try {
                            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            // The callback fires only when the remote build is strictly greater
                            // than the installed versionCode. Otherwise nothing is called.
                            if(newVersion > pInfo.versionCode){
                                if (callback != null) {
                                    callback.UpdateAvailable(force);
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        String version = pInfo.versionName;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.d("sf", "dsf");
                    }
                });
    }
}
