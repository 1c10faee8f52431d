// Stands in for the remote document database's client: the database's exception.
package c.b.d.x;

public class l extends Exception {
    public l(String message) {
        super(message);
    }
}
