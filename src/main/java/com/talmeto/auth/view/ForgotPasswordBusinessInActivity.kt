/*
 * Sends a business customer's email to a password-reset endpoint and reports the result.
 * initControls checks the address locally, shows a progress dialog and queues the Retrofit call.
 * The callback closes the dialog, then either shows a success toast and finishes or shows an
 * invalid-email toast. setUI sets up the toolbar, and its up arrow is handled in
 * onOptionsItemSelected.
 */
package com.talmeto.auth.view

import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.services.api.ForgotPasswordResponse
import com.talmeto.utils.utils.Utilities

import kotlinx.android.synthetic.main.activity_forgot_password_business_in.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordBusinessInActivity : WagonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSessionCheckEnabled = false
        setContentView(R.layout.activity_forgot_password_business_in)
        setUI()
        initControls()

    }

    private fun initControls() {
        customerConfirmLoginButton.setOnClickListener {
            // An address that fails isEmailValid never reaches the network; the alert below is
            // shown instead.
            if (Utilities.isEmailValid(customerEmailLoginET.text.toString())) {
                showProgressDialog("")
                Utilities.getWagonService().resetBusinessCustomerPassword(customerEmailLoginET.text.toString()).enqueue(object : Callback<ForgotPasswordResponse> {
                    // On a transport failure the dialog is closed and the screen stays open for
                    // another try.
                    override fun onFailure(call: Call<ForgotPasswordResponse>, t: Throwable) {
                        destroyDialog()

                    }

                    override fun onResponse(call: Call<ForgotPasswordResponse>, response: Response<ForgotPasswordResponse>) {

                        destroyDialog()
                        // Retrofit gives a null body for an unsuccessful HTTP response. The when
                        // has no branch for that case, so nothing is shown then.
                        val body = response.body()
                        when {
                            body != null -> {
                                val status = body.getStatus()
                                // Only a status of exactly 1 counts as success; null or any other
                                // value shows the invalid-email toast.
                                if (status != null && status == 1) {

                                    Toast.makeText(this@ForgotPasswordBusinessInActivity, R.string.forgot_password_success, Toast.LENGTH_SHORT).show()
                                    finish()

                                } else {
                                    Toast.makeText(this@ForgotPasswordBusinessInActivity, R.string.error_invalid_email, Toast.LENGTH_SHORT).show()
                                }
                            }

                        }
                    }
                })
            } else {
                showMsgAlert(getString(R.string.error_invalid_email))


            }
        }
    }

    private fun showMsgAlert(msg: String) {
        val dialog = CustomDialog()
        val posBtnMsg = getString(android.R.string.ok)
        dialog.showAlertPopupSingleButton("", msg, posBtnMsg, false, null, this)
    }

    private fun setUI() {
        initActionBar()

    }


    private fun initActionBar() {
        // The appBar view is cast to Toolbar. The built-in title is blanked so that only titleTV
        // shows the screen name.
        setSupportActionBar(appBar as Toolbar)
        titleTV.text = getString(R.string.forgot_password)
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow acts like back, then the call still falls through to the super result.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


}
