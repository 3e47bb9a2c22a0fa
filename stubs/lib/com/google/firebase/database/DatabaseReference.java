// Stand-in for the Firebase Realtime Database client: a node path; a single read answers from the
// JSON file that the system property firebase.database.file names, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DatabaseReference {

    static final String FILE_PROPERTY = "firebase.database.file";

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * The path is not checked here, unlike Firebase, which throws on a child path holding
     * characters such as '.', '#' or '$'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Object node = null;
        String error = null;
        String fileName = System.getProperty(FILE_PROPERTY);
        if (fileName == null) {
            error = "No database: the property " + FILE_PROPERTY + " is not set";
        } else {
            try {
                node = toValue(new JSONTokener(read(new File(fileName))).nextValue());
                for (String key : path.split("/")) {
                    if (!key.isEmpty()) {
                        node = node instanceof Map ? ((Map) node).get(key) : null;
                    }
                }
                // A missing node reaches onCancelled here, unlike Firebase, which calls
                // onDataChange with a snapshot whose value is null.
                if (node == null) {
                    error = "No node at /" + path;
                }
            } catch (IOException | JSONException e) {
                error = e.toString();
            }
        }
        final Object value = node;
        final String message = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    listener.onDataChange(new DataSnapshot(value));
                } else {
                    listener.onCancelled(new DatabaseError(message));
                }
            }
        });
    }

    private static String read(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        return new String(bytes, "UTF-8");
    }

    /** Turns parsed JSON into the types the database hands over: whole numbers become Long. */
    private static Object toValue(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        if (json instanceof Integer) {
            return Long.valueOf((Integer) json);
        }
        return json == JSONObject.NULL ? null : json;
    }
}
