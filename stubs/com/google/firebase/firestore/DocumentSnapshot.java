// Stands in for the remote document database's client: a snapshot of one document.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    // null when the document has no such field
    public String getString(String field) {
        return fields == null ? null : (String) fields.get(field);
    }
}
