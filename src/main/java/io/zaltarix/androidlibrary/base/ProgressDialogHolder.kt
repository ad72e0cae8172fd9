package io.zaltarix.androidlibrary.base

import android.app.ProgressDialog
import android.content.Context

/**
 * One shared, non-cancelable progress dialog for a screen. Nothing is shown without a context (a detached fragment).
 */
class ProgressDialogHolder {

    private var mProgressDialog: ProgressDialog? = null

    /**
     * Shows the dialog, or only changes its message when it is already showing.
     */
    fun show(context: Context?, msg: String) {
        if (context == null) return
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog!!.setCancelable(false)
        }
        mProgressDialog!!.setMessage(msg)
        if (!mProgressDialog!!.isShowing)
            mProgressDialog!!.show()
    }

    /**
     * Changes the message of the dialog that is showing; does nothing when none is.
     */
    fun update(msg: String) {
        mProgressDialog?.setMessage(msg)
    }

    fun dismiss() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing)
            mProgressDialog!!.dismiss()
        mProgressDialog = null
    }
}
