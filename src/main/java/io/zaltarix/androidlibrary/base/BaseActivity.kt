package io.zaltarix.androidlibrary.base

import android.app.ProgressDialog
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * Base activity with one shared, non-cancelable progress dialog.
 */
open class BaseActivity : AppCompatActivity() {

    private var mProgressDialog: ProgressDialog? = null

    /**
     * Shows the progress dialog, or only changes its message when it is already showing.
     */
    open fun showProgressDialog(msg: String) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setCancelable(false)
        }
        mProgressDialog!!.setMessage(msg)
        if (!mProgressDialog!!.isShowing)
            mProgressDialog!!.show()
    }

    open fun destroyDialog() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing)
            mProgressDialog!!.dismiss()
        mProgressDialog = null
    }

    /**
     * Starts the activity as the root of a new task, so back cannot return to any earlier screen.
     */
    fun startActivityWithClearFlag(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    override fun onDestroy() {
        destroyDialog()
        super.onDestroy()
    }
}
