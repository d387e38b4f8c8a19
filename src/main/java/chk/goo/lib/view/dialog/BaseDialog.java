/*
 * Dialog that turns off the window title when it is constructed.
 */
package chk.goo.lib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Dialog without the window title; the content layout brings its own.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // Window features must be requested before content is added, so this runs in the
        // constructor, ahead of any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
