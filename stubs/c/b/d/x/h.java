// Stands in for the remote document database's client: one document, read, listened to and written.
package c.b.d.x;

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

public class h {
    private final e collection;
    private final String id;

    h(e collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    // listens: the listener hears the document now and after each later write
    public void a(g_2<f_2> listener) {
        collection.listeners.computeIfAbsent(id, i -> new ArrayList<>()).add(listener);
        tell(listener);
    }

    // sets: the document becomes the object's public fields by name
    public Task<Void> a(Object data) {
        Map<String, Object> fields = new HashMap<>();
        try {
            for (Field field : data.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) fields.put(field.getName(), field.get(data));
            }
        } catch (IllegalAccessException ex) {
            return Tasks.forException(new l(ex.toString()));
        }
        collection.documents.put(id, fields);
        changed();
        return Tasks.forResult(null);
    }

    // updates: puts those fields and keeps the others; there must be a document to update
    public Task<Void> a(Map<String, Object> fields) {
        Map<String, Object> document = collection.documents.get(id);
        if (document == null) return Tasks.forException(new l("No document to update: " + id));
        document.putAll(fields);
        changed();
        return Tasks.forResult(null);
    }

    private void changed() {
        List<g_2<f_2>> listening = collection.listeners.get(id);
        if (listening != null) for (g_2<f_2> listener : new ArrayList<>(listening)) tell(listener);
    }

    private void tell(g_2<f_2> listener) {
        Map<String, Object> document = collection.documents.get(id);
        f_2 snapshot = new f_2(document == null ? null : new HashMap<>(document));
        new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(snapshot, null));
    }
}
