// Stands in for the remote document database's client: a collection of documents by id.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    final Map<String, Map<String, Object>> documents = new HashMap<>();
    final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    // an id holds no '/', as the stand-in keeps no nested collections
    public DocumentReference document(String id) {
        if (id.contains("/")) throw new IllegalArgumentException("Invalid document id: " + id);
        return new DocumentReference(this, id);
    }
}
