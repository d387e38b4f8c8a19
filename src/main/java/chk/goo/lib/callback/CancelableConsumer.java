/*
 * Wraps an ErrorConsumer and forwards results and errors to it until cancel is called. After
 * cancel, or while no delegate is set, calls are silently dropped.
 */
package chk.goo.lib.callback;

public class CancelableConsumer<T> implements ErrorConsumer<T> {

    private ErrorConsumer<T> consumer;
    /**
     * volatile so that a cancel made on one thread is seen by callbacks running on another;
     * nothing resets it.
     */
    private volatile boolean cancelled = false;

    public CancelableConsumer() {

    }

    public CancelableConsumer(ErrorConsumer<T> consumer) {
        this.consumer = consumer;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setConsumer(ErrorConsumer<T> consumer) {
        this.consumer = consumer;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onError(int code, String msg) {
        if (consumer != null && !cancelled) {
            consumer.onError(code, msg);
        }
    }

    @Override
    public void accept(T obj) {
        if (consumer != null && !cancelled) {
            consumer.accept(obj);
        }
    }
}
