/*
 * Collects a normal customer's sign-up details, checks them on the device and sends them to the
 * sign-up service. A tap on the confirm button runs the checks in order, then shows a progress
 * dialog and makes an asynchronous Retrofit call. Every server reply is shown in a single-button
 * alert. Only a reply with status 1 makes that alert's OK button store the reply in user
 * preferences and open the sign-in screen with the referral code. The sign-in link just finishes
 * this activity.
 */
package com.talmeto.auth.view

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.models.requests.SignUpNormalCustomer
import com.talmeto.models.response.VerifyMobileResponse
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.TelephoneUtils
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper

import kotlinx.android.synthetic.main.activity_normal_signup.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignupNormalActivity : WagonActivity() {

    var isPassShown: Boolean = false
    var isConPassShown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_normal_signup)
        setUI()
        initControls()
    }


    private fun setUI() {
        initActionBar()
    }

    /**
     * isFinish decides whether OK moves on to sign-in or only closes the alert. When isFinish is
     * true, verifyMobileResponse must be non-null because it is force-unwrapped.
     */
    private fun showAlertPopup(message: String, isFinish: Boolean, verifyMobileResponse: VerifyMobileResponse?) {
        val customDialogueHelper = CustomDialog()
        customDialogueHelper.showAlertPopupSingleButton(
            "",
            message,
            getString(android.R.string.ok),
            false,
            object : MyDialogueSingleButton {
                override fun onPositiveClick() {
                    if (isFinish) {
                        openOtp(verifyMobileResponse!!)
                    }
                }
            }, this
        )
    }

    /**
     * The reply is stored before sign-in opens, and the referral code is read from the field at
     * the time of the tap. This activity is not finished, so pressing back returns here.
     */
    private fun openOtp(verifyMobileResponse: VerifyMobileResponse) {
        UserPreferences().storeUserPreferences(verifyMobileResponse)
        val intent = Intent(this, SignInActivity::class.java)
        intent.putExtra("refCode", referralTXT.text.toString().trim())
        startActivity(intent)
    }

    private fun initControls() {
        // The filter caps typing at TelephoneUtils.LIMIT, and the check below also requires
        // exactly that length, so only a full-length number passes.
        mobileTXT.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(TelephoneUtils.LIMIT))
        confirmCL.setOnClickListener {

            // The checks stop at the first failure. Last name and referral are never checked, so
            // they may be empty.
            if (fullNameTXT.text.toString().isBlank()) {
                showAlertPopup(getString(R.string.please_enter_first_name), false, null)
                return@setOnClickListener
            } else if (emailTXT.text.toString().isBlank() || !Utilities.isEmailValid(emailTXT.text.toString().trim())) {
                showAlertPopup(getString(R.string.please_enter_valid_email), false, null)
                return@setOnClickListener
            } else if (mobileTXT.text.toString().isBlank() || mobileTXT.text.toString().length != TelephoneUtils.LIMIT) {
                showAlertPopup(getString(R.string.please_enter_valid_mobile), false, null)
                return@setOnClickListener
            }


            val normalCustomer = SignUpNormalCustomer(
                emailTXT.text.toString().trim(),
                mobileTXT.text.toString().trim(),
                fullNameTXT.text.toString().trim(),
                LastNameTXT.text.toString().trim(),
                referralTXT.text.toString().trim()
            )
            // Both callbacks close this dialog with destroyDialog.
            showProgressDialog("")
            WagonServicesHelper().wagonServices.normalCustomerSignUp(normalCustomer)
                .enqueue(object : Callback<VerifyMobileResponse> {
                    // On a network failure only the dialog closes, and the user sees no message.
                    override fun onFailure(call: Call<VerifyMobileResponse>, t: Throwable) {
                        destroyDialog()
                    }

                    override fun onResponse(
                        call: Call<VerifyMobileResponse>,
                        response: Response<VerifyMobileResponse>
                    ) {
                        destroyDialog()
                        // If the body is null, status is false and message!! throws, so the catch
                        // keeps this fallback text and OK does nothing. If status is 1 but the
                        // message is null, the fallback is shown and OK still opens sign-in.
                        var message = "Something went wrong.. please try again"
                        var status = false
                        try {
                            status = response.body()?.status == 1
                            message = response.body()?.message!!
                        } catch (e: Exception) {
                        }
                        showAlertPopup(
                            message,
                            status,
                            response.body()
                        )

                    }

                })
        }

        // Finishing returns to the screen that started this one.
        signInTV.setOnClickListener { finish() }

    }

    private fun initActionBar() {
        setSupportActionBar(appBar as Toolbar)
        titleTV.text=getString(R.string.sign_up);
        // The toolbar's own title is blanked because titleTV shows the sign-up title.
        if (supportActionBar != null) {
            supportActionBar?.title = ""
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
