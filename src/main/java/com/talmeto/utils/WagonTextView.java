/*
 * Text view that, when inflated from XML, logs its initial gravity. Unless that gravity is exactly
 * CENTER or CENTER_HORIZONTAL, it then aligns text right for the "ar" language preference and left
 * otherwise, vertically centered in both cases.
 */
package com.talmeto.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.talmeto.utils.preferences.UserPreferences;

public class WagonTextView extends AppCompatTextView {

    public WagonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextGravity();
    }




    private void initTextGravity() {
        // Logs the gravity that came from XML, before any change is made.
        Log.d("initTextGravity", "Gravity - " + getGravity());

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
