/*
 * Click handler that only dismisses the alert dialog it was given.
 */
package com.talmeto.home

import android.app.AlertDialog
import android.view.View

class ReorderDismissClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }

}
