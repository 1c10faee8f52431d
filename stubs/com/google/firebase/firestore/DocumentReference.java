// Stands in for the remote document database's client: one document, read, listened to and written.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final CollectionReference collection;
    private final String id;

    DocumentReference(CollectionReference collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    // the listener hears the document now and after each later write
    public void addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        collection.listeners.computeIfAbsent(id, i -> new ArrayList<>()).add(listener);
        tell(listener);
    }

    // the document becomes the object's public fields by name
    public Task<Void> set(Object data) {
        Map<String, Object> fields = new HashMap<>();
        try {
            for (Field field : data.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) fields.put(field.getName(), field.get(data));
            }
        } catch (IllegalAccessException ex) {
            return Tasks.forException(new FirebaseFirestoreException(ex.toString()));
        }
        collection.documents.put(id, fields);
        changed();
        return Tasks.forResult(null);
    }

    // puts those fields and keeps the others; there must be a document to update
    public Task<Void> update(Map<String, Object> fields) {
        Map<String, Object> document = collection.documents.get(id);
        if (document == null) return Tasks.forException(new FirebaseFirestoreException("No document to update: " + id));
        document.putAll(fields);
        changed();
        return Tasks.forResult(null);
    }

    private void changed() {
        List<EventListener<DocumentSnapshot>> listening = collection.listeners.get(id);
        if (listening != null) for (EventListener<DocumentSnapshot> listener : new ArrayList<>(listening)) tell(listener);
    }

    private void tell(EventListener<DocumentSnapshot> listener) {
        Map<String, Object> document = collection.documents.get(id);
        DocumentSnapshot snapshot = new DocumentSnapshot(document == null ? null : new HashMap<>(document));
        new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(snapshot, null));
    }
}
