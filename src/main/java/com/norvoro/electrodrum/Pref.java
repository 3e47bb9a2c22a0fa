/*
 * Keeps the app's settings in one private SharedPreferences file and hands out a single shared
 * Pref through get. Getters return a fixed default when a key is absent. Setters write with
 * commit, which saves synchronously before returning. The piano flags use keys supplied by the
 * caller, stored alongside the fixed keys.
 */
package com.norvoro.electrodrum;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {
    private static Pref INSTANCE;
    private static final String SYNTHESIZER_APP = "SYNTHESIZER_APP";
    private static final String IS_DELETE_FILES = "IS_DELETE_FILES";
    private static final String NUM_SESSION = "NUM_SESSION";
    private static final String LAST_PATH = "LAST_PATH";
    private static final String NUM_OCT = "NUM_OCT";
    private static final String OCT = "OCT";

    private final SharedPreferences preferences;

    public Pref(Context context) {
        preferences = context.getSharedPreferences(SYNTHESIZER_APP, Context.MODE_PRIVATE);
    }

    /**
     * The first context passed creates the object; later calls ignore their context and return
     * that same Pref.
     */
    public static Pref get(Context context) {
        if(INSTANCE == null) {
            INSTANCE = new Pref(context);
        }
        return  INSTANCE;
    }

    public Boolean getIsDeleteFiles() {
        return preferences.getBoolean(IS_DELETE_FILES, false);

    }

    public void setIsDeleteFiles(boolean value) {
        preferences.edit().putBoolean(IS_DELETE_FILES, value).commit();
    }

    public int getNumSession() {
        return preferences.getInt(NUM_SESSION, 0);
    }

    public void setNumSession(int value) {
        preferences.edit().putInt(NUM_SESSION, value).commit();
    }

    public String getLastPath() {
        // When no path has been saved yet, App.PATH_RECORD is returned.
        return preferences.getString(LAST_PATH, App.PATH_RECORD);

    }

    public void setLastPath(String path) {
        preferences.edit().putString(LAST_PATH, path).commit();
    }

    /**
     * The key comes from the caller and lives in the same file as the fixed keys, so it must not
     * equal one of them, such as "OCT".
     */
    public boolean getIsPianoControl(String key) {
        return preferences.getBoolean(key, false);

    }

    public void setIsPianoControl(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }


    public int getNumOct() {
        // Defaults to 3 when unset, while getOct defaults to 0.
        return preferences.getInt(NUM_OCT, 3);
    }

    public void setNumOct(int value) {
        preferences.edit().putInt(NUM_OCT, value).commit();
    }

    public int getOct() {
        return preferences.getInt(OCT, 0);
    }

    public void setOct(int value) {
        preferences.edit().putInt(OCT, value).commit();
    }

    public boolean getIsPianoTrig(String key) {
        // Unset trigger flags read as true, unlike the control flags of getIsPianoControl, which
        // read as false.
        return preferences.getBoolean(key, true);

    }

    public void setIsPianoTrig(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

}
