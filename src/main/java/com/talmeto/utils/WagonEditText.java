/*
 * Edit text whose three constructors each call the same gravity setup. When the gravity set by XML
 * or style is neither exactly CENTER nor exactly CENTER_HORIZONTAL, text is aligned right for the
 * "ar" language preference and left for any other language, vertically centered in both cases.
 */
package com.talmeto.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import com.talmeto.utils.preferences.UserPreferences;

public class WagonEditText extends androidx.appcompat.widget.AppCompatEditText {

    public WagonEditText(Context context) {
        super(context);
        initTextGravity();
    }

    public WagonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextGravity();
    }

    public WagonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextGravity();
    }

    /**
     * Runs after super, so a centered gravity coming from XML or a style is kept unchanged.
     */
    private void initTextGravity() {
        if (getGravity() == Gravity.CENTER || getGravity() == Gravity.CENTER_HORIZONTAL)
            return;
        UserPreferences userPreferences = new UserPreferences();
        String selectedLanguage = userPreferences.getSelectedLanguage();

        if (selectedLanguage.equals("ar")) {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

}
