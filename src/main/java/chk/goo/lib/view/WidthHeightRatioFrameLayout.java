/*
 * A FrameLayout that derives one dimension from the other: widthRatio sets the width to height
 * times the ratio, and heightRatio sets the height to width times the ratio. At most one ratio is
 * positive at a time. When neither is positive, it measures like a plain FrameLayout.
 */
package chk.goo.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import chk.goo.lib.R;

public class WidthHeightRatioFrameLayout extends FrameLayout {

    private float widthRatio;
    private float heightRatio;

    public WidthHeightRatioFrameLayout(Context context) {
        this(context, null);
    }

    public WidthHeightRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidthHeightRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.WidthHeightRatio, defStyleAttr, -1);
        if (array != null) {
            widthRatio = array.getFloat(R.styleable.WidthHeightRatio_widthRatio, 0);
            heightRatio = array.getFloat(R.styleable.WidthHeightRatio_heightRatio, 0);

            // Two positive ratios from XML throw here, whereas the setters instead clear the other
            // ratio.
            if (widthRatio > 0 && heightRatio > 0) {
                throw new IllegalStateException("widthHeightRatio and heightWidthRatio must not both be greater than 0.");
            }
            array.recycle();
        }
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
        // A zero or negative value leaves the other ratio untouched, so that ratio stays in force.
        if (this.widthRatio > 0) {
            this.heightRatio = 0;
        }
        requestLayout();
    }

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
        if (this.heightRatio > 0) {
            this.widthRatio = 0;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthRatio > 0) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // When the parent does not fix the height, a normal measure first finds the content
            // height, which then drives the width.
            if (height <= 0 || heightMode != MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                height = getMeasuredHeight();
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (height * widthRatio), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else if (heightRatio > 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width <= 0 || widthMode != MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                width = getMeasuredWidth();
            }
            // An exact width of 400 with heightRatio 0.5 gives an exact height of 200; fractions
            // are dropped by the int cast.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (width * heightRatio), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
