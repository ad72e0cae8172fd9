/*
 * Collects a phone number and an optional referral code, sends them through LoginPresenter, and
 * reacts to the ILoginView callbacks it receives back. The tap on enterCL shows a progress dialog,
 * and the verify callbacks close it. On success the response is stored and SignInActivity opens;
 * on failure a single-button alert appears. mIsFromGuest is read once in onCreate and decides
 * whether skipping or succeeding just closes this screen or moves on. The screen also has a
 * sign-up choice popup, a link to business sign-in, and an "en"/"ar" language switch that saves
 * the choice and relaunches the app.
 */
package com.talmeto.auth.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow

import com.talmeto.R
import com.talmeto.auth.listener.ILoginView
import com.talmeto.auth.presenter.LoginPresenter
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.home.HomeActivity
import com.talmeto.models.response.BusinessCustomerLoginResponse
import com.talmeto.models.response.VerifyMobileResponse
import com.talmeto.models.response.VerifyOTPResponse
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.TelephoneUtils

import kotlinx.android.synthetic.main.activity_enter_phone_no.*
import kotlinx.android.synthetic.main.dialog_confirm_reorder.view.*

class EnterPhoneNumberActivity : WagonActivity(), ILoginView {
    // Created in onCreate; the enterCL click handler relies on it being set before any tap.
    lateinit var mLoginPresenter: LoginPresenter
    // Only the presence of the "login_is_from_guest" extra is checked, so an extra carrying false
    // still counts as a guest.
    var mIsFromGuest = false

    // Both paths store the response and pass the referral code on to SignInActivity. For a guest
    // caller this screen closes and hands its result on to SignInActivity, whose RESULT_OK after
    // the code is verified reaches the caller. Otherwise this screen stays on the back stack.
    override fun onVerifyMobileSuccess(mVerifyMobileResponse: VerifyMobileResponse) {
        destroyDialog()
        UserPreferences().storeUserPreferences(mVerifyMobileResponse)
        if (mIsFromGuest) {
            val intent = Intent(this, SignInActivity::class.java)
            intent.putExtra("login_is_from_guest", true)
            intent.putExtra("refCode", referralCodeET.text.toString())
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this, SignInActivity::class.java)
            intent.putExtra("refCode", referralCodeET.text.toString())
            startActivity(intent)
        }
    }

    override fun onVerifyMobileMessage(mErrorMessage: String) {
        showAlertPopup(mErrorMessage, false)
    }

    override fun onVerifyMobileFailed(mErrorMessage: String) {
        destroyDialog()
        showMsgAlert(mErrorMessage)
    }

    private fun showMsgAlert(msg: String) {
        val dialog = CustomDialog()
        val posBtnMsg = getString(android.R.string.ok)
        dialog.showAlertPopupSingleButton("", msg, posBtnMsg, false, null, this)
    }

    // The OK button finishes this screen only when isFinish is true; the one caller here passes
    // false, so OK leaves the screen open.
    private fun showAlertPopup(message: String, isFinish: Boolean) {
        val dialog = CustomDialog()
        dialog.showAlertPopupSingleButton("", message, getString(android.R.string.ok), false,
                object : MyDialogueSingleButton {
                    override fun onPositiveClick() {
                        if (isFinish)
                            finish()
                    }
                }, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set right after super.onCreate, before the layout is inflated.
        isSessionCheckEnabled = false
        setContentView(R.layout.activity_enter_phone_no)
        mLoginPresenter = LoginPresenter(this)
        mIsFromGuest = intent.hasExtra("login_is_from_guest")

        enterCL.setOnClickListener {
            // The verify callbacks close this dialog with destroyDialog.
            showProgressDialog("")
            val mPhoneNumber = phoneNumberET.text.toString()
            val referralCode = referralCodeET.text.toString()
            // Nothing is checked here; both strings go to the presenter as typed. The referral
            // field is read even while it is hidden, so hidden text is still sent.
            mLoginPresenter.initiateMobileVerification(mPhoneNumber, referralCode)
        }
        splash_skip_textView.setOnClickListener {
            // A guest caller is simply closed back to. Otherwise HomeActivity is started through
            // startActivityWithClearFlag and this screen finishes.
            if (mIsFromGuest) {
                finish()
            } else {
                startActivityWithClearFlag(Intent(this, HomeActivity::class.java))
                finish()
            }
        }

        splash_business_customer_login.setOnClickListener {
            presentPopup()
        }

        signInTV.setOnClickListener {
            startActivity(Intent(this, SignBusinessInActivity::class.java))
        }

        // LengthFilter cuts typed or pasted input at TelephoneUtils.LIMIT characters.
        phoneNumberET.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(TelephoneUtils.LIMIT))


        splashLanguageLayout.setOnClickListener {
            val listPopupWindow = ListPopupWindow(this)

            // The position in this array picks the language in the click listener below: 0 selects
            // "en" and 1 selects "ar".
            val values = arrayOf("English", "العربية")
            val adapter = ArrayAdapter(
                this,
                R.layout.menu_splash_language_layout, values
            )

            listPopupWindow.setAdapter(adapter)
            listPopupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
            listPopupWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
            listPopupWindow.setModal(false)
            listPopupWindow.setAnchorView(findViewById(R.id.splashLanguageLayout))
            // The offset is -200 while the stored language is "en" and 0 for any other value. The
            // content width is fixed at 300 px below.
            if (UserPreferences().selectedLanguage == "en") {
                listPopupWindow.horizontalOffset = -200;
            }
            else {
                listPopupWindow.horizontalOffset = 0;
            }
            listPopupWindow.setContentWidth(300)
            listPopupWindow.setOnItemClickListener { parent, view, position, id ->
                if (position == 0) {
                    // Picking the language that is already stored does nothing, so the app is not
                    // relaunched for no change.
                    if (UserPreferences().selectedLanguage != "en") {
                        changeBackground("en")
                        UserPreferences().setSelectedLangugate("en")
                        restartInstance()
                    }

                } else if (position == 1) {
                    if (UserPreferences().selectedLanguage != "ar") {
                        changeBackground("ar")
                        UserPreferences().setSelectedLangugate("ar")
                        restartInstance()
                    }
                }
            }

            listPopupWindow.show()

        }

        openReferralCodeBox.setOnClickListener {

            // Toggles between VISIBLE and GONE. GONE also removes the field from the layout.
            referralCodeET.visibility = if (referralCodeET.visibility == View.VISIBLE) View.GONE else View.VISIBLE

        }

        // Runs on every creation, including after restartInstance, so the label follows the stored
        // language.
        val selectedLang = UserPreferences().selectedLanguage
        changeBackground(selectedLang)


    }

    // Reuses the dialog_confirm_reorder layout: confirmCL becomes normal sign-up and scheduleCL
    // becomes business sign-up. Each choice starts its screen and dismisses the popup. The close
    // button only dismisses, and setCancelable(true) also lets back or an outside tap dismiss it.
    private fun presentPopup() {
        val v = layoutInflater.inflate(R.layout.dialog_confirm_reorder, null)

        val alert = AlertDialog.Builder(this).create()
        alert.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature has to be called before content is added, so it comes before setView and
        // show.
        alert.window?.requestFeature(Window.FEATURE_NO_TITLE)
        alert.setCancelable(true)

        v.confirmCL.visibility = View.VISIBLE
        v.confirmCL.text = getString(R.string.normal_sign_up)
        v.scheduleCL.text = getString(R.string.business_sign_up)

        v.confirmCL.setOnClickListener {

            startActivity(Intent(this, SignupNormalActivity::class.java))
            alert.dismiss()
        }

        v.scheduleCL.setOnClickListener {

            startActivity(Intent(this, SignupBusinessActivity::class.java))
            alert.dismiss()
        }
        v.payment_details_close.setOnClickListener {
            alert.dismiss()
        }

        alert.setView(v)
        alert.show()
    }

    // Any value other than "en", including an empty one, shows "AR".
    internal fun changeBackground(selectedLanguage: String) {
        if (selectedLanguage == "en") {
            splashLanguageEnTV.text = "EN"
        } else {
            splashLanguageEnTV.text = "AR"
        }
    }

    // The launch intent of this app's own package gets CLEAR_TOP. This screen finishes before that
    // activity is started.
    internal fun restartInstance() {
        val intent = baseContext.packageManager
                .getLaunchIntentForPackage(baseContext.packageName)
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        finish()
        startActivity(intent)
    }

    // Later getIntent calls see the newest intent, but mIsFromGuest keeps the value read in
    // onCreate.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    // These business-login and credential callbacks are required by ILoginView but do nothing on
    // this screen.
    override fun onBusinessCustomerLoginSuccess(mResponse: BusinessCustomerLoginResponse) {
    }

    override fun onBusinessCustomerLoginFailed(mErrorMessage: String) {
    }

    override fun onEmailInvalid() {}
    override fun onPasswordInvalid() {}

    // Both OTP callbacks only close the progress dialog.
    override fun onOTPVerificationSuccess(mOTPResponse: VerifyOTPResponse) {
        destroyDialog()
    }

    override fun onOTPVerificationFailed(mErrorMessage: String) {
        destroyDialog()
    }
    override fun onOTPVerificationNameFailed(mErrorMessage: String) {
    }

}
