package com.zenrano.guestlist.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image view (profile photos); the border color shows the scan result. Drawing, border and
 * the layout attributes (civ_border_width, civ_border_color, ...) come from hdodenhof's
 * CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
