/*
 * Runs tasks on a pool of ten background threads, or posts them, optionally delayed, to a Handler
 * on the main looper. Both the pool and the Handler are shared statics created on first use under
 * the class lock.
 */
package chk.goo.lib.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {


    private static Handler mainHandler;
    private static ExecutorService executor;

    public static void runOnBackground(Runnable runnable) {
        ensureExecutor();
        // submit wraps the task in a Future that is discarded, so an exception thrown by the task
        // stays in the Future and is not rethrown.
        executor.submit(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        ensureMainHandler();
        mainHandler.post(runnable);
    }

    /**
     * The delay is in milliseconds.
     */
    public static void runOnMainThreadDelayed(int delay, Runnable runnable) {
        ensureMainHandler();
        mainHandler.postDelayed(runnable, delay);
    }

    public static void removeMainThreadCallback(Runnable callback) {
        // A null callback returns before the handler is created.
        if (callback == null) {
            return;
        }
        ensureMainHandler();
        mainHandler.removeCallbacks(callback);
    }

    private static synchronized void ensureMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    private static synchronized void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(10);
        }
    }

}
