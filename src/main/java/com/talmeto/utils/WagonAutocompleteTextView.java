/*
 * Autocomplete field that, unless its gravity is exactly CENTER or CENTER_HORIZONTAL, aligns text
 * right for the "ar" language preference and left otherwise, vertically centered in both cases.
 * The check runs only in the constructor, after the superclass has applied the XML attributes.
 */
package com.talmeto.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.talmeto.utils.preferences.UserPreferences;

public class WagonAutocompleteTextView extends AppCompatAutoCompleteTextView {
    public WagonAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextGravity();
    }


    private void initTextGravity() {
        Log.d("initTextGravity", "Gravity - " + getGravity());

        // Only exact matches skip; a combined value such as CENTER_HORIZONTAL with TOP is
        // overridden.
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
