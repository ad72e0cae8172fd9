/*
 * Reads the language preference once per construction, and that one value both sets the gravity
 * and chooses the side the prefix is drawn on. On the first measure pass, calculatePrefix stores
 * the original compound start padding and adds the prefix's text width to it. onDraw then paints
 * the tag at that stored offset on every frame. The tag must already be a non-null String at the
 * first measure, or the cast or the length call throws.
 */
package com.talmeto.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import com.talmeto.utils.preferences.UserPreferences;

/**
 * Draws the view's String tag as a fixed prefix before the text and widens the start padding (the
 * right one in Arabic) to make room for it.
 */
public class WagonEditTextWithPrefix extends AppCompatEditText {


    /**
     * -1 means the padding has not been computed yet; once it holds the original start padding,
     * calculatePrefix does nothing on later measures.
     */
    float mOriginalStartPadding = -1;

    String mCurrentLanguage = "en";

    public WagonEditTextWithPrefix(Context context) {
        super(context);

        UserPreferences userPreferences = new UserPreferences();
        mCurrentLanguage = userPreferences.getSelectedLanguage();

        initTextGravity();
    }

    public WagonEditTextWithPrefix(Context context, AttributeSet attrs) {
        super(context, attrs);

        UserPreferences userPreferences = new UserPreferences();
        mCurrentLanguage = userPreferences.getSelectedLanguage();

        initTextGravity();
    }

    public WagonEditTextWithPrefix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        UserPreferences userPreferences = new UserPreferences();
        mCurrentLanguage = userPreferences.getSelectedLanguage();

        initTextGravity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        calculatePrefix();
    }

    private void calculatePrefix() {
        if (mOriginalStartPadding == -1) {
            String prefixStr = (String) getTag();

            float[] widths = new float[prefixStr.length()];
            // Summing the per-character widths gives the drawn width of the prefix, so widths 8, 9
            // and 7 give 24.
            getPaint().getTextWidths(prefixStr, widths);
            float textWidth = 0;
            for (float w : widths) {
                textWidth += w;
            }

            mOriginalStartPadding = getCompoundPaddingStart();

            // Example: a compound start padding of 16 plus a prefix width of 24 gives 40, with any
            // fraction truncated by the cast.
            int newPadding = (int) (textWidth + mOriginalStartPadding);

            // Changing the padding requests another layout, but the sentinel check keeps that pass
            // from widening the padding again.
            setPaddingRelative(newPadding, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String prefixStr = (String) getTag();

        if (mCurrentLanguage.equals("ar")) {
            // The prefix sits on the first line's baseline. For "ar" it ends at the old content
            // start on the right.
            canvas.drawText(prefixStr, getWidth() - mOriginalStartPadding - getPaint().measureText(prefixStr), getLineBounds(0, null), getPaint());
        } else {
            // For other languages the prefix starts at the old content start on the left.
            canvas.drawText(prefixStr, mOriginalStartPadding, getLineBounds(0, null), getPaint());
        }
    }

    private void initTextGravity() {
        if (getGravity() != Gravity.CENTER && getGravity() != Gravity.CENTER_HORIZONTAL) {
            if (mCurrentLanguage.equals("ar")) {
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
    }

}
