/*
 * Draws a filled pie inside the largest square centred in the view. A blue wedge starts at the top
 * and runs clockwise for the given percentage, and white fills the rest. setPercentage stores the
 * value and calls invalidate, so the next onDraw repaints both arcs.
 */
package com.tortarix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SimplePieChart extends View {
    private RectF rect = new RectF();
    private Paint paint = new Paint();
    private int percentage;


    public SimplePieChart(Context context) {
        this(context, null);
    }

    public SimplePieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setPercentage(int newPercentage) {
        percentage = newPercentage;
        invalidate();
    }

    public int getPercentage() {
        return percentage;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // keep the chart square and centred inside the view
        if (w > h) {
            // For a wider view, the square takes the full height and is centred across the width.
            // For example, w=300 and h=200 gives left 50, top 0, right 250 and bottom 200.
            rect.set(w / 2 - h / 2, 0, w / 2 + h / 2, h);
        } else {
            rect.set(0, h / 2 - w / 2, w, h / 2 + w / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.parseColor("#FFFFFF"));
        // Angles run clockwise from three o'clock, so -90 is the top, and the arithmetic is in
        // integers. For example, 25 percent draws white from 0° with a sweep of 270, then blue
        // from -90° with a sweep of 90.
        canvas.drawArc(rect,360 * percentage / 100 - 90,360 - 360 * percentage / 100, true, paint);
        paint.setColor(Color.parseColor("#33C1FF"));
        canvas.drawArc(rect, -90, 360 * percentage / 100, true, paint);
    }

}
