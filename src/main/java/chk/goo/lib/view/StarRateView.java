/*
 * Draws a row of star images whose filled count tracks a rate on a scale from 0 to maxRate, set
 * from XML attributes or setters. One drawable resource is loaded twice and mutated, so the filled
 * and empty copies can carry different tints. Each update reuses the ImageViews already created,
 * adds more when the count grows, and hides any beyond the current count.
 */
package chk.goo.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import chk.goo.lib.R;

public class StarRateView extends LinearLayout {

    private Drawable starDrawable;
    private Drawable unStarDrawable;
    private float rate;
    private float maxRate;
    private int starNum;
    private int starColor;
    private int unStarColor;

    private final List<ImageView> starViews = new ArrayList<ImageView>();

    public StarRateView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        setOrientation(HORIZONTAL);

        TypedArray array = getContext().obtainStyledAttributes(set, R.styleable.StarRate, defStyle, -1);
        if (array != null) {
            int id = array.getResourceId(R.styleable.StarRate_starDrawable, 0);
            if (id > 0) {
                // mutate gives each copy its own state, so tinting one does not tint the other.
                starDrawable = getResources().getDrawable(id).mutate();
                unStarDrawable = getResources().getDrawable(id).mutate();
            }
            starNum = array.getInt(R.styleable.StarRate_starNum, 0);
            maxRate = array.getFloat(R.styleable.StarRate_maxRate, 0);
            rate = array.getFloat(R.styleable.StarRate_rate, 0);
            starColor = array.getColor(R.styleable.StarRate_starColor, 0);
            unStarColor = array.getColor(R.styleable.StarRate_unStarColor, 0);
            array.recycle();
        }
        // Without a drawable, a positive star count and a positive maxRate, updateStars returns
        // and no stars are added.
        updateStars();
    }
    public StarRateView(Context context) {
        this(context, null);
    }

    public StarRateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setRate(float rate) {
        this.rate = rate;
        updateStars();
    }

    /**
     * This setter and the three that follow only store values; they take effect at the next
     * setRate call.
     */
    public void setMaxRate(float maxRate) {
        this.maxRate = maxRate;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public void setStarColor(int color) {
        starColor = color;
    }

    public void setUnStarColor(int color) {
        unStarColor = color;
    }

    private void updateStars() {
        Drawable stared = starDrawable;
        Drawable unStared = unStarDrawable;
        if (stared == null || unStared == null) {
            return;
        }
        int starNum = this.starNum;
        if (starNum <= 0) {
            return;
        }
        float maxRate = this.maxRate;
        if (maxRate <= 0) {
            return;
        }
        float rate = this.rate;
        // Out-of-range rates are clamped, so -1 shows no filled stars and a rate above maxRate
        // fills them all.
        if (rate < 0) {
            rate = 0;
        } else if (rate > maxRate) {
            rate = maxRate;
        }
        stared.setTint(starColor);
        unStared.setTint(unStarColor);
        // With rate 3.6, maxRate 5 and 5 stars, round(3.6) gives 4 filled stars; rate 2.5 gives
        // round(2.5) = 3, since Math.round rounds halves up.
        int currentNum = Math.round(rate / maxRate * starNum);
        for (int i = 0; i < starNum; ++i) {
            ImageView imageView;
            if (i < starViews.size()) {
                imageView = starViews.get(i);
                imageView.setVisibility(VISIBLE);
            } else {
                imageView = new StarImageView(getContext());
                starViews.add(imageView);
                addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            // Star i is filled while i + 1 <= currentNum, so the filled stars come first.
            imageView.setImageDrawable(i + 1 > currentNum ? unStared : stared);
        }
        // Views beyond the count are kept but hidden, so a larger count later reuses them.
        if (starNum < starViews.size()) {
            for (int i = starNum; i < starViews.size(); ++i) {
                starViews.get(i).setVisibility(GONE);
            }
        }
    }

}
