/*
 * ImageView with only the Context constructor, so it is built in code rather than inflated from
 * XML.
 */
package chk.goo.lib.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * One star of a StarRateView.
 */
public class StarImageView extends ImageView {

    public StarImageView(Context context) {
        super(context);
    }
}
