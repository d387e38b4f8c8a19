/*
 * Self-typed holder of dialog settings that creates its dialog by reflection and shows it.
 */
package chk.goo.lib.view.dialog;

import android.app.Activity;

/**
 * Holds a dialog's settings. The dialog class must have a public constructor that takes this
 * builder.
 */
public abstract class DialogBuilder<B extends DialogBuilder<B>> {

    public abstract Class<? extends AbstractDialog> getDialogClass();

    public AbstractDialog show(Activity activity) {
        try {
            // getConstructor matches parameter types exactly, so the constructor must take the
            // builder's runtime class. A constructor declared with a superclass builder is not
            // found, and the call ends in IllegalStateException.
            AbstractDialog dialog = getDialogClass().getConstructor(getClass()).newInstance(this);
            dialog.show(activity);
            return dialog;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
