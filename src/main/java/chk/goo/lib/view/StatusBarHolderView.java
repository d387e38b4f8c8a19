/*
 * A spacer view whose measured height equals the status bar height when its Activity lays out
 * behind the status bar, and is zero otherwise; the width spec is passed through unchanged.
 */
package chk.goo.lib.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import chk.goo.lib.util.StatusBarUtil;

public class StatusBarHolderView extends View {

    public StatusBarHolderView(Context context) {
        this(context, null);
    }

    public StatusBarHolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int statusBarHeight = 0;
        // Before KitKat the height is always 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Context context = getContext();
            // Only a context that is itself an Activity counts; a wrapped context leaves the
            // height at 0.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity != null && activity.getWindow() != null) {
                    int flag = activity.getWindow().getDecorView().getSystemUiVisibility();
                    // Both the layout-fullscreen and layout-stable flags must be set on the decor
                    // view; either one alone gives height 0.
                    if ((flag & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0 && (flag & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) != 0) {
                        statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY));
    }
}
