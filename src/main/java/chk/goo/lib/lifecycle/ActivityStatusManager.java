/*
 * Tracks whether the app has any started activity and tells listeners when the app moves between
 * foreground and background. It registers itself for lifecycle callbacks when first created,
 * through BaseApplication, and keeps started activities as keys of a weak map. The first start
 * into an empty map signals foreground, and the stop that empties the map signals background.
 * Listeners are also held weakly, so the manager does not keep them alive.
 */
package chk.goo.lib.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import chk.goo.lib.log.LogUtils;

import java.util.WeakHashMap;

public class ActivityStatusManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityStatusManager instance;
    /**
     * Weak keys mean this map does not keep activities alive.
     */
    private final WeakHashMap<Activity, Void> activities = new WeakHashMap<>();
    private final WeakHashMap<ForegroundListener, Void> listeners = new WeakHashMap<>();

    public static ActivityStatusManager getInstance() {
        if (instance == null) {
            synchronized (ActivityStatusManager.class) {
                if (instance == null) {
                    instance = new ActivityStatusManager();
                }
            }
        }
        return instance;
    }

    private ActivityStatusManager() {
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: with A started, starting B finds a non-empty map and dispatches nothing;
        // stopping A and then B dispatches background only after B.
        boolean isBackground = activities.isEmpty();
        activities.put(activity, null);
        if (isBackground) {
            dispatchForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activities.remove(activity);
        if (activities.isEmpty()) {
            dispatchBackground();
        }
    }

    private void dispatchForeground() {
        LogUtils.debug("ActivityStatusManager app foreground");
        for (ForegroundListener listener : listeners.keySet()) {
            if (listener != null) {
                listener.onForeground();
            }
        }
    }

    private void dispatchBackground() {
        LogUtils.debug("ActivityStatusManager app background");
        for (ForegroundListener listener : listeners.keySet()) {
            if (listener != null) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public interface ForegroundListener {

        void onForeground();

        void onBackground();
    }
}
