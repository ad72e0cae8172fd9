package io.zaltarix.androidlibrary.base

import androidx.fragment.app.Fragment

/**
 * Base fragment with one shared, non-cancelable progress dialog. Nothing is shown while detached.
 */
open class BaseFragment : Fragment() {

    private val mProgressDialog = ProgressDialogHolder()

    open fun showProgressDialog(msg: String) = mProgressDialog.show(activity, msg)

    fun updateProgressDialog(msg: String) = mProgressDialog.update(msg)

    open fun destroyDialog() = mProgressDialog.dismiss()

    override fun onDestroyView() {
        destroyDialog()
        super.onDestroyView()
    }
}
