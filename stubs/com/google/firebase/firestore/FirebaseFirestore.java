// Stands in for the remote document database's client (its library is not served here):
// the database, kept in memory for the app's process.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore database = new FirebaseFirestore();
    private final Map<String, CollectionReference> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return database;
    }

    public CollectionReference collection(String name) {
        return collections.computeIfAbsent(name, n -> new CollectionReference());
    }
}
