/*
 * Draws a ring inside the view's padding: the finished share in the primary color, clockwise from
 * the top, and the rest in the divider color, with the percentage as centered text. Paints are
 * configured once in the constructor and reused on every draw. setProgress clamps and stores the
 * value, then requests a redraw.
 */
package com.zenrano.guestlist.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zenrano.guestlist.R;

/**
 * Ring that shows a download step's progress (0 to 100) with the percentage in its middle.
 */
public class DonutProgress extends View {

    private static final int max = 100;

    private int progress = 0;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = AppUtils.dpToPx(getResources(), 3);

        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(strokeWidth);
        finishedPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setColor(ContextCompat.getColor(context, R.color.divider));

        textPaint.setColor(ContextCompat.getColor(context, R.color.text_dark));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(AppUtils.spToPx(getResources(), 11));
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        if (progress > max) {
            progress = max;
        } else if (progress < 0) {
            progress = 0;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke straddles its path, so the bounds move in by half the stroke width to keep the
        // ring inside the padding.
        float inset = finishedPaint.getStrokeWidth() / 2;
        ringBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);

        // At progress 25 the sweep is 90: the finished arc runs 90 degrees from -90 (the top), and
        // the unfinished one starts at 0 and covers the other 270.
        float sweep = 360f * progress / max;
        canvas.drawArc(ringBounds, -90 + sweep, 360 - sweep, false, unfinishedPaint);
        canvas.drawArc(ringBounds, -90, sweep, false, finishedPaint);

        // drawText places the baseline; shifting it by half of descent plus the negative ascent
        // centers the glyphs on the ring's middle.
        float textY = ringBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", ringBounds.centerX(), textY, textPaint);
    }
}
