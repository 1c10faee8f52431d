// Stands in for the remote document database's client: a listener to a document.
package c.b.d.x;

public interface g_2<T> {
    void onEvent(T value, l error);
}
