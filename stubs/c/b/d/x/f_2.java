// Stands in for the remote document database's client: a snapshot of one document.
package c.b.d.x;

import java.util.Map;

public class f_2 {
    private final Map<String, Object> fields;

    f_2(Map<String, Object> fields) {
        this.fields = fields;
    }

    // whether the document exists
    public boolean a() {
        return fields != null;
    }

    // the field's value, null when it has none
    public String a(String field) {
        return fields == null ? null : (String) fields.get(field);
    }
}
