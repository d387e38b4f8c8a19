/*
 * Logcat logger under the tag "chk_log". Each method returns at once while the static flag enabled
 * is false, which is its default.
 */
package chk.goo.lib.log;

import android.util.Log;

/**
 * Logger. Print logs to logcat.
 *
 */
public class LogUtils {

    private static boolean enabled;

    public static void info(Object msg) {
        if (!enabled) {
            return;
        }
        Log.i("chk_log", format(msg));
    }

    public static void debug(Object msg) {
        if (!enabled) {
            return;
        }
        Log.d("chk_log", format(msg));
    }

    /**
     * A Throwable is logged with its message and stack trace; any other value goes through format.
     */
    public static void warn(Object msg) {
        if (!enabled) {
            return;
        }
        if (msg instanceof Throwable) {
            Throwable t = (Throwable) msg;
            Log.w("chk_log", t.getMessage(), t);
        } else {
            Log.w("chk_log", format(msg));
        }
    }

    /**
     * null becomes "null", and a newline is appended to each message.
     */
    private static String format(Object msg) {
        String desc = msg == null ? "null" : msg.toString();
        return desc + '\n';
    }

}
