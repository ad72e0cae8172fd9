/*
 * Draws a single dashed line through the middle of the view, either horizontal or vertical. The
 * constructor reads the color, dash length, gap, stroke width and orientation from the DividerView
 * styleable attributes and builds one Paint from them. onDraw reuses that Paint on every frame.
 */
package com.talmeto.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talmeto.R;

public class DividerView extends View {
    private Paint mPaint;

    public static int ORIENTATION_HORIZONTAL = 0;
    public static int ORIENTATION_VERTICAL = 1;

    private int orientation;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int headerWidth;
        int headerHeight;
        int color;
        int dashGap;
        int lineWidth;


        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DividerView, 0, 0);

        // Attribute indices within R.styleable.DividerView
        try {
            // Any attribute left unset falls back to a 5px gap, a 5px dash, a 3px stroke, opaque
            // black and horizontal orientation.
            dashGap = array.getDimensionPixelSize(1, 5);
            headerWidth = array.getDimensionPixelSize(2, 5);
            lineWidth = array.getDimensionPixelSize(3, 3);
            color = array.getColor(0, 0xFF000000);
            orientation = array.getInt(4, ORIENTATION_HORIZONTAL);

        } finally {
            // Recycling in finally releases the TypedArray even if a read throws, and it must not
            // be touched after this.
            array.recycle();
        }


        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(lineWidth);
        // The interval array alternates on and off lengths, so headerWidth is each dash and
        // dashGap each space, starting at phase 0.
        mPaint.setPathEffect(new DashPathEffect(new float[]{headerWidth, dashGap}, 0));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any orientation value other than 0 takes the vertical branch.
        if (orientation == ORIENTATION_HORIZONTAL) {
            float y = getHeight() * 0.5f;
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        } else {
            float x = getWidth() * 0.5f;
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
    }
}
