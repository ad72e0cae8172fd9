/*
 * Compound button view that inflates the wagon_button layout into itself and writes its label into
 * the inner text view. The label comes from the text attribute at inflation and can change later
 * through setText or the text property, which both write the same view.
 */
package com.talmeto.commons.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.talmeto.R
import com.talmeto.utils.WagonTextView
import kotlinx.android.synthetic.main.wagon_button.view.*

class WagonButton constructor(context: Context, attrs: AttributeSet?):ConstraintLayout(context, attrs) {

    init {
        View.inflate(context,R.layout.wagon_button,this)
        if(!isInEditMode){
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
        // Gives the setter its own JVM name so it does not clash with the setText(String) method.
        @JvmName("setTextValue")
        set(value) = setText(value)

}
