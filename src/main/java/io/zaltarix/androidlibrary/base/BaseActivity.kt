package io.zaltarix.androidlibrary.base

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * Base activity with one shared, non-cancelable progress dialog.
 */
open class BaseActivity : AppCompatActivity() {

    private val mProgressDialog = ProgressDialogHolder()

    open fun showProgressDialog(msg: String) = mProgressDialog.show(this, msg)

    open fun destroyDialog() = mProgressDialog.dismiss()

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
