// Stand-in for stepper-indicator's StepperIndicator: a row of step circles joined by lines that follows a ViewPager's page.
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class StepperIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int stepCount = 2;
    private int currentStep;

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One step per page; when lastPageIsNotAStep is true the last page gets no step. */
    public void setViewPager(ViewPager pager, boolean lastPageIsNotAStep) {
        stepCount = pager.getAdapter().getCount() - (lastPageIsNotAStep ? 1 : 0);
        currentStep = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentStep = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** Done steps are filled, the current one is a thick ring, the rest are thin rings. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (stepCount < 1) return;
        float radius = getHeight() / 3f;
        float gap = stepCount > 1 ? (getWidth() - 2 * radius - 2) / (stepCount - 1) : 0;
        float y = getHeight() / 2f;
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(0xFF1565C0);
        for (int i = 0; i < stepCount; i++) {
            float x = radius + 1 + i * gap;
            if (i < stepCount - 1) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density);
                canvas.drawLine(x + radius, y, x + gap - radius, y, paint);
            }
            paint.setStyle(i < currentStep ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth((i == currentStep ? 3 : 1) * density);
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
