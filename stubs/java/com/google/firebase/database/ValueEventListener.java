// Stand-in for the Firebase Realtime Database library (not the library itself), written for the Tortarix app.
// Callback for DatabaseReference.addValueEventListener; both methods are called on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
