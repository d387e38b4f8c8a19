/*
 * Creates a fresh BaseDialog on every show call, lets onDialogCreated fill it, then displays it.
 * dismiss acts on the dialog shown last.
 */
package chk.goo.lib.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/**
 * Builds its Dialog on show and lets a subclass fill it in onDialogCreated.
 */
public abstract class AbstractDialog {

    private Dialog dialog;

    public void show(Activity activity) {
        dialog = new BaseDialog(activity);
        // Always null, because the dialog is new each time.
        onDialogCreated(dialog, null);
        dialog.show();
    }

    public void onDialogCreated(Dialog dialog, Bundle savedInstanceState) {
    }

    public void dismiss() {
        // Before any show there is nothing to dismiss.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
