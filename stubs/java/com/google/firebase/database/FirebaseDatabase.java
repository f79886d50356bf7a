// Stand-in for the Firebase Realtime Database library (not the library itself), written for the Tortarix app.
// Hands out DatabaseReferences; reads go over the Firebase REST convention to BASE_URL + path + ".json".
package com.google.firebase.database;

public final class FirebaseDatabase {

    /** Root of the database; a reference to "topics" is read from BASE_URL + "topics.json". */
    public static final String BASE_URL = "https://tortarix-db.firebaseio.example/";

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
