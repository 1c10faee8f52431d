// Stands in for the remote document database's client: a collection of documents by id.
package c.b.d.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class e {
    final Map<String, Map<String, Object>> documents = new HashMap<>();
    final Map<String, List<g_2<f_2>>> listeners = new HashMap<>();

    // the document of that id; an id holds no '/', as the stand-in keeps no nested collections
    public h a(String id) {
        if (id.contains("/")) throw new IllegalArgumentException("Invalid document id: " + id);
        return new h(this, id);
    }
}
