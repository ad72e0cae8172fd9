/*
 * Runs the business-customer email and password login screen. A button click shows a progress
 * dialog and passes both field texts to LoginPresenter, which answers through the ILoginView
 * callbacks implemented here. Apart from onVerifyMobileMessage, every callback first dismisses
 * that dialog. Login success opens HomeActivity with a clear flag, while a failed login or an
 * invalid email or password shows a single-button alert. The presenter is created in onCreate
 * before initControls attaches the listeners that use it.
 */
package com.talmeto.auth.view

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.talmeto.R
import com.talmeto.auth.listener.ILoginView
import com.talmeto.auth.presenter.LoginPresenter
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.home.HomeActivity
import com.talmeto.models.response.BusinessCustomerLoginResponse
import com.talmeto.models.response.VerifyMobileResponse
import com.talmeto.models.response.VerifyOTPResponse

import kotlinx.android.synthetic.main.activity_sign_business_in.*

/**
 * Activity for login
 */
class SignBusinessInActivity : WagonActivity(), ILoginView {

    // Assigned in onCreate before initControls sets the click listener that calls it, so the
    // lateinit is set whenever the button can be pressed.
    private lateinit var mLoginPresenter: LoginPresenter

    override fun onVerifyMobileMessage(mErrorMessage: String) {
        TODO("not implemented")
    }

    override fun onVerifyMobileFailed(mErrorMessage: String) {
        destroyDialog()
        //DO NOTHING
    }

    override fun onVerifyMobileSuccess(mVerifyMobileResponse: VerifyMobileResponse) {
        destroyDialog()
        //DO NOTHING
    }

    override fun onOTPVerificationSuccess(mOTPResponse: VerifyOTPResponse) {
        destroyDialog()
        //DO NOTHING
    }

    override fun onBusinessCustomerLoginSuccess(mResponse: BusinessCustomerLoginResponse) {
        destroyDialog()
        // The dialog is dismissed first, then home is opened through WagonActivity's
        // startActivityWithClearFlag.
        this@SignBusinessInActivity.startActivityWithClearFlag(Intent(this@SignBusinessInActivity, HomeActivity::class.java))
    }

    override fun onBusinessCustomerLoginFailed(mErrorMessage: String) {
        destroyDialog()
        // The presenter's message is shown as given, in a dialog with an empty title and a single
        // OK button.
        showMsgAlert(mErrorMessage)
    }

    override fun onOTPVerificationFailed(mErrorMessage: String) {
        destroyDialog()
    }

    override fun onOTPVerificationNameFailed(mErrorMessage: String) {
        destroyDialog()
    }

    override fun onEmailInvalid() {
        destroyDialog()
        showMsgAlert(getString(R.string.error_invalid_email))
    }

    override fun onPasswordInvalid() {
        destroyDialog()
        showMsgAlert(getString(R.string.error_password_invalid))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The WagonActivity flag is cleared right after super.onCreate, before the presenter and
        // layout are set up.
        this@SignBusinessInActivity.isSessionCheckEnabled = false
        mLoginPresenter = LoginPresenter(this@SignBusinessInActivity)
        setContentView(R.layout.activity_sign_business_in)
        setUI()
        initControls()
    }

    private fun initControls() {
        customerConfirmLoginButton.setOnClickListener {
            // Every presenter callback here dismisses this dialog, including onEmailInvalid and
            // onPasswordInvalid, so validation errors also close it.
            showProgressDialog("")
            // Raw, untrimmed field texts are passed. Checking them is left to the presenter, which
            // reports back through onEmailInvalid, onPasswordInvalid or the login callbacks.
            mLoginPresenter.initiateCustomerLogin(customerEmailLoginET.text.toString(), customerPasswordLoginET.text.toString())
        }
        resetPasswordTV.setOnClickListener {
            val intent = Intent(this@SignBusinessInActivity, ForgotPasswordBusinessInActivity::class.java)
            startActivity(intent)
        }
        signUpTV.setOnClickListener {
            startActivity(Intent(this@SignBusinessInActivity, SignupBusinessActivity::class.java))
            // Sign-up finishes this screen, so going back from sign-up does not return here. The
            // reset-password path above keeps it on the back stack.
            finish()
        }
    }

    private fun setUI() {
        initActionBar()
    }


    private fun initActionBar() {
        val mToolbar = findViewById<View>(R.id.appBar) as Toolbar
        setSupportActionBar(mToolbar)
        titleTV.text = getString(R.string.login)
        // The system title is blanked because the visible title is set on titleTV inside the
        // toolbar layout.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow acts as back, but super still runs and its result is returned.
                onBackPressed()

            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showMsgAlert(msg: String) {
        val dialog = CustomDialog()
        dialog.showAlertPopupSingleButton(
                "",
                msg,
                getString(android.R.string.ok),
                false,
                null,
                this@SignBusinessInActivity
        )
    }

}
