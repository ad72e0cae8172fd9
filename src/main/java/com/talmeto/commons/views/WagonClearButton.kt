/*
 * Works like WagonButton but over the wagon_clear_button layout: the label comes from the text
 * attribute at inflation and can be replaced through setText or the text property.
 */
package com.talmeto.commons.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.talmeto.R
import com.talmeto.utils.WagonTextView
import kotlinx.android.synthetic.main.wagon_clear_button.view.*

class WagonClearButton constructor(context: Context, attrs: AttributeSet?):ConstraintLayout(context, attrs) {

    init {
        View.inflate(context,R.layout.wagon_clear_button,this)
        // Skipped in the layout editor preview, so no attribute is read there.
        if(!isInEditMode){
            // Uses the WagonButton styleable, so this view accepts the same text attribute as
            // WagonButton.
            val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.WagonButton)
            val mText = typedArray?.getString(R.styleable.WagonButton_text)
            val tv: WagonTextView = wagonTV
            tv.text = mText
            typedArray?.recycle()
        }

    }

    fun setText(mText: String){
        val tv: WagonTextView = wagonTV
        tv.text = mText
    }

    var text: String
        get() = wagonTV.text.toString()
        @JvmName("setTextValue")
        set(value) = setText(value)

}
