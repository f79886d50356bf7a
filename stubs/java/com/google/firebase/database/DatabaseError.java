// Stand-in for the Firebase Realtime Database library (not the library itself), written for the Tortarix app.
// Tells a ValueEventListener why a read failed (network error, HTTP status, unreadable JSON).
package com.google.firebase.database;

public final class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
