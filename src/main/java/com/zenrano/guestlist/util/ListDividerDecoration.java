/*
 * Reserves a gap after each item in getItemOffsets and paints the divider color into that same gap
 * in onDraw. Both methods key on the orientation given to the constructor, and any value other
 * than VERTICAL is treated as horizontal.
 */
package com.zenrano.guestlist.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrano.guestlist.R;

/**
 * Draws a divider line after each item of a list.
 * orientation: LinearLayoutManager.VERTICAL (1) draws it below each item, HORIZONTAL (0) to its
 * right; dividerHeight: the line's thickness in dp.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int thickness;
    private final Paint paint = new Paint();

    public ListDividerDecoration(Context context, int orientation, int dividerHeight) {
        this.orientation = orientation;
        // Converts dp to pixels with a floor of 1: 1 dp at density 2.0 gives 2 px, and 0 dp still
        // gives 1 px.
        this.thickness = Math.max(1, Math.round(dividerHeight * context.getResources().getDisplayMetrics().density));
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item, the last one included, gets the gap below it.
            outRect.set(0, 0, 0, thickness);
        } else {
            outRect.set(0, 0, thickness, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The child's margins sit between its edge and the reserved gap, so the line starts
            // after the margin; this cast needs the RecyclerView's own layout params on every
            // child.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom() + params.bottomMargin;
                // The line spans the list's width inside its horizontal padding.
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + thickness, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                canvas.drawRect(left, parent.getPaddingTop(), left + thickness,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
