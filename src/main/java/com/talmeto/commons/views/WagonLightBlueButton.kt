/*
 * Button view that inflates the wagon_light_button layout into itself and sets its label from the
 * WagonButton text attribute at inflation. Callers can replace the label through setText, but
 * unlike the other wagon buttons it has no text property to read the label back.
 */
package com.talmeto.commons.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.talmeto.R
import com.talmeto.utils.WagonTextView
import kotlinx.android.synthetic.main.wagon_light_button.view.*

class WagonLightBlueButton constructor(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.wagon_light_button, this)
        if (!isInEditMode) {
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

}
