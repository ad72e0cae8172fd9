package io.zaltarix.androidlibrary.base

import android.app.ProgressDialog
import androidx.fragment.app.Fragment

/**
 * Base fragment with one shared, non-cancelable progress dialog. Nothing is shown while detached.
 */
open class BaseFragment : Fragment() {

    private var mProgressDialog: ProgressDialog? = null

    open fun showProgressDialog(msg: String) {
        val context = activity ?: return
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
    fun updateProgressDialog(msg: String) {
        mProgressDialog?.setMessage(msg)
    }

    open fun destroyDialog() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing)
            mProgressDialog!!.dismiss()
        mProgressDialog = null
    }

    override fun onDestroyView() {
        destroyDialog()
        super.onDestroyView()
    }
}
