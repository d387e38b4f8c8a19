/*
 * Callback that receives a single result value of type T.
 */
package chk.goo.lib.callback;

public interface Consumer<T> {
    void accept(T obj);
}
