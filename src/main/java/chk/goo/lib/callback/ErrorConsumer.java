/*
 * Callback that adds an error path, with an integer code and a message, beside the result.
 */
package chk.goo.lib.callback;

public interface ErrorConsumer<T> extends Consumer<T> {
    void onError(int code, String msg);
}
