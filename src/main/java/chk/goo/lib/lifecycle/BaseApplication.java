/*
 * Exposes the running Application as a static instance and creates ActivityStatusManager at
 * startup.
 */
package chk.goo.lib.lifecycle;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityStatusManager.getInstance();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here because attachBaseContext runs before onCreate, so ActivityStatusManager's
        // constructor finds it non-null.
        instance = this;
    }
}
