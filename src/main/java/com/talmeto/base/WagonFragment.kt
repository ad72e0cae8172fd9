/*
 * Gives screens a base fragment that resolves strings, supplies no-op session callbacks, attaches
 * a fade-in layout animation to a scroll view, constraint layout or list, and shows one- or
 * two-button alerts through CustomDialog. The alert methods wrap the caller's optional listener
 * and need the fragment attached, since they pass requireActivity() to the dialog.
 */
package com.talmeto.base

import android.app.Activity
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talmeto.R
import com.talmeto.base.listener.IBaseView
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.MyDialogueSingleButton
import io.zaltarix.androidlibrary.base.BaseFragment

open class WagonFragment: BaseFragment(), IBaseView {

    override fun getStringFromResource(mResourceID: Int): String {
        // Checks attachment first, so a detached fragment gets an empty string instead of the
        // exception requireActivity() would throw.
        if (activity != null) {
            return requireActivity().getString(mResourceID)
        }
        return ""
    }

    /**
     * Both session callbacks do nothing here, but they are open overrides, so subclasses can
     * replace them to react to the session check.
     */
    override fun onSessionExpired() {
    }

    override fun onSessionValid() {
    }

    fun startAnimation(mActivity: Activity, mAnimLayout: NestedScrollView) {
        // The work runs on a new thread, so the method returns at once; it only assigns the
        // controller and does not start the animation itself.
        Thread(Runnable{
            val animation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in)
            // A 0.1f delay makes each child start one tenth of the fade_in duration after the
            // previous one, while the other overloads use 0.4f.
            val controller = LayoutAnimationController(animation, 0.1f)
            mAnimLayout.layoutAnimation = controller
        }).start()
    }

    fun startAnimation(mActivity: FragmentActivity?, mAnimLayout: ConstraintLayout) {
        Thread(Runnable{
            val animation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in)
            val controller = LayoutAnimationController(animation, 0.4f)
            mAnimLayout.layoutAnimation = controller
        }).start()
    }

    fun startAnimation(mActivity: FragmentActivity?, mAnimLayout: RecyclerView) {
        Thread(Runnable{
            val animation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in)
            val controller = LayoutAnimationController(animation, 0.4f)
            mAnimLayout.layoutAnimation = controller
        }).start()
    }

    fun showAlertPopupSingleButton(mTitle:String,
                                   mBody:String,
                                   positiveBtnText:String,
                                   cancelable:Boolean,
                                   myDialogueSingleButton: MyDialogueSingleButton?){

        val dialog = CustomDialog()
        // The caller's listener may be null, so it is wrapped in an adapter that forwards the
        // click only when a listener was given.
        dialog.showAlertPopupSingleButton(mTitle, mBody, positiveBtnText, cancelable, object :
            MyDialogueSingleButton {
            override fun onPositiveClick() {
                if (myDialogueSingleButton != null) {
                    myDialogueSingleButton.onPositiveClick()
                }
            }

        }, requireActivity())
    }

    fun showAlertPopupDoubleButton(mTitle:String,
                                   mBody:String,
                                   positiveBtnText:String,
                                   negativeBtnText:String,
                                   cancelable:Boolean,
                                   myDialogueDoubleButton: MyDialogueDoubleButton?){

        val dialog = CustomDialog()
        // Uses the same wrapping as the single-button popup, with the positive and negative clicks
        // each forwarded separately.
        dialog.showAlertPopupDoubleButton(mTitle, mBody, positiveBtnText, negativeBtnText, cancelable, object :
            MyDialogueDoubleButton {
            override fun onPositiveClick() {
                if (myDialogueDoubleButton != null) {
                    myDialogueDoubleButton.onPositiveClick()
                }
            }

            override fun onNegativeClick() {
                if (myDialogueDoubleButton != null) {
                    myDialogueDoubleButton.onNegativeClick()
                }
            }

        }, requireActivity())
    }
}
