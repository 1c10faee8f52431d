// Stands in for the remote document database's client (its library is not served here):
// the database, kept in memory for the app's process.
package c.b.d.x;

import java.util.HashMap;
import java.util.Map;

public class k {
    private static final k database = new k();
    private final Map<String, e> collections = new HashMap<>();

    public static k b() {
        return database;
    }

    // the collection of that name
    public e a(String name) {
        return collections.computeIfAbsent(name, n -> new e());
    }
}
