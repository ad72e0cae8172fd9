/*
 * An Android screen for registering a business account: it inflates the signup layout, sets a
 * toolbar with an up button, checks the form fields in a fixed order when confirmCL is tapped,
 * then sends a SignUpBusinessCustomer through WagonServicesHelper's service with Retrofit's
 * enqueue. Both validation failures and server replies go through showAlertPopup, whose isFinish
 * flag decides whether pressing OK closes the activity. showProgressDialog runs before the
 * request, and destroyDialog runs in both callbacks. Two boolean fields record whether each
 * password field is currently unmasked and are flipped by the eye buttons.
 */
package com.talmeto.auth.view

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.models.requests.SignUpBusinessCustomer
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.utils.TelephoneUtils
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper
import kotlinx.android.synthetic.main.activity_business_signup.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignupBusinessActivity : WagonActivity() {

    /**
     * Flipped only by eyeBtnPass's listener; it starts false, so the first tap switches
     * passwordTXT to visible text.
     */
    var isPassShown: Boolean = false
    var isConPassShown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before setUI and initControls, because the synthetic view
        // properties they use are looked up in it.
        setContentView(R.layout.activity_business_signup)

        setUI()

        initControls()
    }

    private fun setUI() {
        initActionBar()
    }

    /**
     * When isFinish is true, pressing the single OK button closes this activity; otherwise the
     * dialog just dismisses and the form stays.
     */
    internal fun showAlertPopup(message: String, isFinish: Boolean) {
        val dialog = CustomDialog()
        dialog.showAlertPopupSingleButton(
            "",
            message,
            getString(android.R.string.ok),
            false,
            object : MyDialogueSingleButton {
                override fun onPositiveClick() {
                    if (isFinish) {
                        finish()
                    }
                }
            },
            this
        )
    }

    private fun initControls() {

        // Caps typed input at TelephoneUtils.LIMIT characters, so the exact-length check below
        // fails only for numbers that are too short.
        mobileTXT.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(TelephoneUtils.LIMIT))

        confirmCL.setOnClickListener {
            // Only the first failing branch shows a message. For example, a blank business name
            // combined with a bad email reports only the business name.
            when {
                BusinessNameTXT.text.toString().isBlank() -> showAlertPopup(
                    getString(R.string.please_enter_business),
                    false
                )
                fullNameTXT.text.toString().isBlank() -> showAlertPopup(
                    getString(R.string.please_enter_full_name),
                    false
                )
                // The blank check uses the raw text, but the format check uses the trimmed text.
                emailTXT.text.toString().isBlank() || !Utilities.isEmailValid(
                    emailTXT.text.toString().trim()
                ) -> showAlertPopup(getString(R.string.please_enter_valid_email), false)
                // The untrimmed length must equal LIMIT, although the value sent is trimmed.
                mobileTXT.text.toString().isBlank() || mobileTXT.text.toString().length != TelephoneUtils.LIMIT -> showAlertPopup(
                    getString(R.string.please_enter_valid_mobile),
                    false
                )
                else -> if (passwordTXT.text.toString().isBlank()) {
                    showAlertPopup(getString(R.string.please_enter_password), false)
                } else if (conPasswordTXT.text.toString() != passwordTXT.text.toString()) {
                    // Compares the raw strings with no trimming, so a confirmation that differs
                    // only by a trailing space still fails here.
                    showAlertPopup(getString(R.string.please_enter_confirm_branch), false)
                } else {
                    val fullName = fullNameTXT.text.toString().trim()
                    val email = emailTXT.text.toString().trim()
                    val mobile = mobileTXT.text.toString().trim()
                    // Unlike the other fields, the password and its confirmation keep their spaces
                    // as typed.
                    val password = passwordTXT.text.toString()
                    val passwordConfirmation = conPasswordTXT.text.toString()
                    // Instagram and referral code are never validated and may be sent as empty
                    // strings.
                    val instagram = instaTXT.text.toString().trim()
                    val referralCode = referralTXT.text.toString().trim()
                    val storeName = BusinessNameTXT.text.toString().trim()

                    val customer = SignUpBusinessCustomer(
                        email,
                        instagram,
                        mobile,
                        fullName,
                        password,
                        passwordConfirmation,
                        referralCode,
                        storeName,
                        null
                    )

                    showProgressDialog("")
                    WagonServicesHelper().wagonServices.businessCustomerSignUp(customer).enqueue(
                        object : Callback<JsonElement> {
                            // On a network failure only the progress dialog is removed; no message
                            // is shown.
                            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                                destroyDialog()
                            }

                            override fun onResponse(
                                call: Call<JsonElement>,
                                response: Response<JsonElement>
                            ) {
                                destroyDialog()
                                var isFinish = false
                                // This default message is kept when there is no body or parsing
                                // fails partway.
                                var message = "Something went wrong.. please try again"
                                try {
                                    val rootObj: JsonObject? = response.body()?.asJsonObject
                                    // A null body gives a null rootObj, so the !! throws and the
                                    // outer catch shows the default message with isFinish false.
                                    // For example, {"status":1,"message":"Done"} shows "Done" and
                                    // closes the screen on OK, while a status of 0 keeps the form
                                    // open.
                                    isFinish = if (rootObj?.has("status")!!) {
                                        val status = rootObj.get("status").asInt
                                        status == 1
                                    } else {
                                        false
                                    }

                                    // Failures while reading the message are caught separately, so
                                    // a status already parsed is kept and the default text stays.
                                    try {
                                        if (rootObj.has("message")) {
                                            message = rootObj.get("message").asString
                                        }
                                    } catch (e: Exception) {

                                    }

                                } catch (e: Exception) {
                                    // isFinish keeps whatever value was assigned before the
                                    // exception, which is false if status parsing itself threw.
                                    showAlertPopup(message, isFinish)
                                    return
                                }

                                showAlertPopup(message, isFinish)
                            }

                        }
                    )
                }
            }
        }

        signInTV.setOnClickListener {
            startActivity(Intent(this, SignBusinessInActivity::class.java))
            // Finishing removes this screen from the back stack, so Back from sign-in does not
            // return here.
            finish()
        }

        eyeBtnPass.setOnClickListener {
            if (isPassShown) {
                isPassShown = false
                passwordTXT.transformationMethod = PasswordTransformationMethod.getInstance()
                eyeBtnPass.setImageResource(R.drawable.eye_)
                // Moves the cursor to the end after the transformation changes, which keeps it
                // after the last character.
                passwordTXT.setSelection(passwordTXT.text.toString().length)
            } else {
                isPassShown = true
                passwordTXT.transformationMethod = HideReturnsTransformationMethod.getInstance()

                eyeBtnPass.setImageResource(R.drawable.eye_open)
                passwordTXT.setSelection(passwordTXT.text.toString().length)
            }
        }

        eyeBtnConPass.setOnClickListener {
            if (isConPassShown) {
                isConPassShown = false
                conPasswordTXT.transformationMethod = PasswordTransformationMethod.getInstance()
                eyeBtnConPass.setImageResource(R.drawable.eye_)
                conPasswordTXT.setSelection(conPasswordTXT.text.toString().length)
            } else {
                isConPassShown = true
                conPasswordTXT.transformationMethod = HideReturnsTransformationMethod.getInstance()

                eyeBtnConPass.setImageResource(R.drawable.eye_open)
                conPasswordTXT.setSelection(conPasswordTXT.text.toString().length)
            }
        }

    }

    private fun initActionBar() {
        // The toolbar's own title is cleared below, so only titleTV shows the sign-up label.
        setSupportActionBar(appBar as Toolbar)
        titleTV.text = (getString(R.string.sign_up))

        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow behaves like the back key; the result of super is still returned.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)

    }


}
