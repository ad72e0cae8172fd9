package io.zaltarix.androidlibrary.base

import androidx.fragment.app.DialogFragment

/**
 * Base dialog fragment with one shared, non-cancelable progress dialog. Nothing is shown while
 * detached.
 */
open class BaseDialogFragment : DialogFragment() {

    private val mProgressDialog = ProgressDialogHolder()

    open fun showProgressDialog(msg: String) = mProgressDialog.show(activity, msg)

    open fun destroyDialog() = mProgressDialog.dismiss()

    override fun onDestroyView() {
        destroyDialog()
        super.onDestroyView()
    }
}
