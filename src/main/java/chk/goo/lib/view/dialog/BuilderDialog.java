/*
 * Base for dialogs configured by a self-typed builder, which subclasses read through the protected
 * builder field.
 */
package chk.goo.lib.view.dialog;

/**
 * A dialog made from the settings of its builder.
 */
public abstract class BuilderDialog<B extends DialogBuilder<B>> extends AbstractDialog {

    protected final B builder;

    public BuilderDialog(B builder) {
        this.builder = builder;
    }
}
