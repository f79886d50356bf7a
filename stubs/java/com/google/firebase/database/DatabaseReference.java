// Stand-in for the Firebase Realtime Database library (not the library itself), written for the Tortarix app.
// addValueEventListener does one GET of FirebaseDatabase.BASE_URL + path + ".json" on a background thread
// and reports the parsed JSON (or the failure) to the listener on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        this.path = p;
    }

    /** A listener here gets one answer and no later changes, so there is nothing further to stop. */
    public void removeEventListener(ValueEventListener listener) {
    }

    /**
     * Firebase keeps a value listener attached and calls onDataChange again on every later change
     * until the listener is removed, but this stub makes a single REST read and reports only that
     * one result or failure.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        final String url = FirebaseDatabase.BASE_URL + path + ".json";
        Thread fetch = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JsonElement json = JsonParser.parseString(get(url));
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(new DataSnapshot(json));
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    final DatabaseError error = new DatabaseError(url + ": " + e);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled(error);
                        }
                    });
                }
            }
        }, "firebase-database-stand-in");
        fetch.setDaemon(true);
        fetch.start();
        return listener;
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
