/*
 * Turns a payment request into a gateway page shown in a WebView and reports the outcome back to
 * the launching screen through the activity result. onCreate takes a URL directly, or asks the
 * backend for one for a shipment or a wallet recharge; either way it ends in loadPaymentUrl, and a
 * failed server step ends in cancelPayment. The WebView clients watch the pages the gateway moves
 * through, parse success URLs into a PaymentQueryResponse returned as RESULT_OK, and finish with
 * RESULT_CANCELED on known failure results. Loading a page also asks for an email when none is
 * stored, then updateProfile saves it and getUserProfile refreshes the stored preferences.
 */
package com.talmeto.utils.payment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.setActionButtonEnabled
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.models.response.InitPaymentResponse
import com.talmeto.models.response.PaymentQueryResponse
import com.talmeto.models.response.UserProfileResponse
import com.talmeto.models.response.WalletRechargeResponse
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper

import kotlinx.android.synthetic.main.activity_payment_gateway.*

import retrofit2.Call
import retrofit2.Callback

class PaymentGatewayActivity : WagonActivity() {


    /**
     * when view load
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_gateway)
        initActionBar()
        // Only the first matching extra is used, in the order customUrl, payment_shipment,
        // recharge_amount; if none is present nothing is loaded and the screen stays empty.
        if (intent.hasExtra("customUrl")) {
            loadPaymentUrl(intent.getStringExtra("customUrl"))
        } else if (intent.hasExtra("payment_shipment")) {
            val mShipmentID = intent.getLongExtra("payment_shipment", 0)
            // The total falls back to 0.0 when its extra is absent, and it is sent to the server
            // as text, so 12.5 goes out as "12.5".
            iniPaymentForShipment(
                intent.getDoubleExtra("payment_shipment_total", 0.0),
                mShipmentID
            )
        } else if (intent.hasExtra("recharge_amount")) {
            rechargeWallet(
                intent.getDoubleExtra(
                    "recharge_amount",
                    0.0
                )
            )

        }
        Log.v("PaymentGateway", ".....")
    }


    /**
     * Init payment for shipment
     * @param mShipmentTotal shipment total price to be paid
     * @param mShipmentID shipmentID
     */
    private fun iniPaymentForShipment(mShipmentTotal: Double?, mShipmentID: Long) {
        // The progress dialog opened here is dismissed first thing in both callbacks, before any
        // branch runs.
        showProgressDialog("")
        WagonServicesHelper().wagonServices
            .initShipmentPayment(
                "" + UserPreferences().userID,
                "" + mShipmentTotal,
                "" + mShipmentID
            ).enqueue(object : Callback<InitPaymentResponse> {
                // A network failure ends the activity with RESULT_CANCELED, so the caller sees it
                // as a cancelled payment.
                override fun onFailure(call: Call<InitPaymentResponse>, t: Throwable) {
                    destroyDialog()
                    cancelPayment()
                }

                override fun onResponse(
                    call: Call<InitPaymentResponse>,
                    response: retrofit2.Response<InitPaymentResponse>?
                ) {
                    destroyDialog()
                    if (response != null) {
                        val body = response.body()
                        if (body != null) {
                            // Only status 1 with a first data entry carrying a URL proceeds;
                            // status 0, a null body or a null response each lead to cancelPayment.
                            if ((body.status != null) && (body.status == 1)) {
                                if (body.data != null && body.data[0].url != null) {
                                    loadPaymentUrl(body.data[0].url)
                                } else
                                    cancelPayment()
                            } else
                                cancelPayment()
                        } else
                            cancelPayment()
                    } else
                        cancelPayment()
                }
            })
    }


    /**
     * Recharge wallet with given amount
     * @param mAmount Amount of charging
     */
    private fun rechargeWallet(mAmount: Double) {
        showProgressDialog("")
        WagonServicesHelper().wagonServices
            .rechargeWallet(
                "" + UserPreferences().userID,
                "" + mAmount
            ).enqueue(object : Callback<WalletRechargeResponse> {
                // Unlike the shipment path, a failed recharge call only dismisses the dialog and
                // leaves the activity open.
                override fun onFailure(call: Call<WalletRechargeResponse>, t: Throwable) {
                    destroyDialog()
                }

                override fun onResponse(
                    call: Call<WalletRechargeResponse>,
                    response: retrofit2.Response<WalletRechargeResponse>?
                ) {
                    destroyDialog()
                    // There is no branch for a null response here, so that case only dismisses the
                    // dialog.
                    if (response != null) {
                        val body = response.body()
                        if (body != null) {
                            if ((body.status != null) && (body.status == 1)) {
                                if (body.array != null && body.array!![0]?.url != null) {
                                    loadPaymentUrl(body.array!![0]?.url!!)
                                } else
                                    cancelPayment()
                            } else
                                cancelPayment()
                        } else
                            cancelPayment()
                    }
                }
            })
    }


    /**
     * Load payment gateway page
     * @param url payment url
     */
    private fun loadPaymentUrl(url: String?) {
        // Each call installs fresh clients and reapplies every setting before loading, so
        // whichever path produced the URL gets the same WebView setup.
        Log.d("PaymentUrl", "...load..." + url)
        //show progress bar while loading page is shown.
        payment_webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                progressBarLoading.progress = progress
                // The bar stays visible for any value below 100 and is hidden only once the page
                // reports complete.
                if (progress == 100) {
                    progressBarLoading.visibility = View.GONE
                } else
                    progressBarLoading.visibility = View.VISIBLE
            }
        }
        payment_webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.d("eee URL", url)
                // A navigation under this backend prefix is taken as the gateway's return: its
                // query is parsed and handed back as RESULT_OK before the activity finishes.
                if (url.startsWith("https://www.payments-host.example/api_backend/public/")) {
                    val queryResponse = getPaymentQueryFromResponse(url)
                    // The launching intent is reused as the result, so the caller also gets back
                    // its own extras alongside payment_result.
                    val resultIntent: Intent = intent
                    resultIntent.putExtra("payment_result", queryResponse)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                    // Returns the base class value, so the WebView is not prevented from loading
                    // the URL even though the activity is finishing.
                    return super.shouldOverrideUrlLoading(view, url)
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Matching is by substring of the finished URL, and CAPTURED is tested first; a
                // URL with Result=NOT+CAPTURED does not match here because "NOT+" follows
                // "Result=", so it falls to the failure branch below.
                if (url.contains("Result=CAPTURED")) {
                    val queryResponse = getPaymentQueryFromResponse(url)
                    val resultIntent: Intent = intent
                    resultIntent.putExtra("payment_result", queryResponse)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                } else if (url.contains("Result=CANCELED")) {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                } else if (url.contains("Result=NOT+CAPTURED") || url.contains(
                        "Result=HOST+TIMEOUT"
                    ) || url.contains("Result=DENIED+BY+RISK")
                ) {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        }
        val settings: WebSettings = payment_webview.settings
        // JavaScript and DOM storage are switched on here, and LOAD_NO_CACHE makes every gateway
        // page come from the network.
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = false
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.domStorageEnabled = true
        payment_webview.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        payment_webview.isScrollbarFadingEnabled = true
        // API 19 and above draw the WebView on a hardware layer; older versions fall back to a
        // software layer.
        if (Build.VERSION.SDK_INT >= 19) {
            payment_webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            payment_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // A null URL skips loading but still runs the email check below.
        if (url != null) {
            payment_webview.loadUrl(url)
        }

        // An empty email or the literal text "null" counts as missing, and the prompt appears over
        // the gateway page while it loads.
        if (TextUtils.isEmpty(UserPreferences().userEmail) || UserPreferences().userEmail == "null") {
            // Guards against showing a dialog for an activity that is already destroyed, since
            // this can run from a network callback after finish.
            if (!isDestroyed) {
                MaterialDialog(this).show {
                    title(R.string.email)
                    message(R.string.email_body)
                    // The dialog cannot be dismissed without entering an email.
                    cancelable(false)
                    // With waitForPositiveButton false the callback runs on every text change, so
                    // the error message and the OK button follow each keystroke.
                    input(
                        hintRes = R.string.email,
                        inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        waitForPositiveButton = false
                    ) { dialog, input ->
                        val inputField = dialog.getInputField()
                        val isValid = Utilities.isEmailValid(input.toString())
                        inputField?.error = if (isValid) null else getString(R.string.error_invalid_email)
                        dialog.setActionButtonEnabled(WhichButton.POSITIVE, isValid)
                    }
                    positiveButton(R.string.ok, null) { dialog ->
                        val inputField = dialog.getInputField()
                        val mUserEmail = inputField?.getText().toString()
                        // The email typed is passed on only when OK is pressed, which is enabled
                        // only for input that passed validation.
                        updateProfile(mUserEmail)
                    }
                }
            }
        }
    }

    /**
     * Update user profile
     * @param mUserEmail user email
     */
    private fun updateProfile(mUserEmail: String) {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.getUserProfile(
            "" + UserPreferences().userID
        ).enqueue(object :
            Callback<UserProfileResponse> {
            override fun onFailure(call: Call<UserProfileResponse>, t: Throwable) {
                destroyDialog()
            }

            override fun onResponse(
                call: Call<UserProfileResponse>,
                response: retrofit2.Response<UserProfileResponse>?
            ) {
                if (response != null) {
                    // Requires a body with a first data entry holding a first customer detail;
                    // anything less shows the failed toast.
                    if (response.body()?.data?.getOrNull(0)?.customerDetails?.getOrNull(0) != null) {
                        val userProfileResponse = response.body()!!
                        val customerDetail: UserProfileResponse.Data.CustomerDetail =
                            userProfileResponse.data[0].customerDetails[0]
                        // The existing name, image and mobile code are sent back unchanged, so
                        // only the email differs from the stored profile.
                        WagonServicesHelper().wagonServices.setUserProfile(
                            "" + UserPreferences().userID,
                            customerDetail.name,
                            mUserEmail,
                            customerDetail.customerImage,
                            customerDetail.mobile_code
                        ).enqueue(object :
                            Callback<UserProfileResponse> {
                            override fun onFailure(call: Call<UserProfileResponse>, t: Throwable) {
                                destroyDialog()
                            }

                            override fun onResponse(
                                call: Call<UserProfileResponse>,
                                response: retrofit2.Response<UserProfileResponse>?
                            ) {
                                // The update response is not inspected; whatever the server
                                // returns, the profile is fetched again.
                                destroyDialog()
                                getUserProfile()
                            }
                        })
                    } else {
                        destroyDialog()
                        Toast.makeText(this@PaymentGatewayActivity, R.string.failed, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    destroyDialog()
                    Toast.makeText(this@PaymentGatewayActivity, R.string.failed, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    /**
     * Get user profile
     */
    private fun getUserProfile() {
        // Errors from building or enqueueing the call are swallowed, and a failed request is
        // ignored, so the stored profile stays as it was.
        try {
            WagonServicesHelper().wagonServices.getUserProfile(
                "" + UserPreferences().userID
            ).enqueue(object :
                Callback<UserProfileResponse> {
                override fun onResponse(
                    call: Call<UserProfileResponse>,
                    response: retrofit2.Response<UserProfileResponse>?
                ) {
                    val userProfileResponse = response?.body()
                    val customerDetail: UserProfileResponse.Data.CustomerDetail =
                        userProfileResponse?.data?.getOrNull(0)?.customerDetails?.getOrNull(0) ?: return
                    // Saving here is what lets a later userEmail check see the email entered in
                    // the dialog.
                    UserPreferences().storeUserPreferences(customerDetail)
                }

                override fun onFailure(call: Call<UserProfileResponse>, t: Throwable) {

                }
            })
        } catch (e: java.lang.Exception) {

        }
    }


    /**
     * Parse payment query url from response
     * @param url query response
     *
     */
    private fun getPaymentQueryFromResponse(url: String): PaymentQueryResponse {
        // Each field is read by its exact query name, and a name absent from the URL gives null;
        // for example "...?Result=CAPTURED&PaymentID=123" fills result and paymentID and leaves
        // the rest null.
        val paymentQueryResponse = PaymentQueryResponse()
        try {
            val uri = Uri.parse(url)
            uri.getAuthority()
            uri.getPath()
            uri.getScheme()
            uri.getQueryParameterNames()

            paymentQueryResponse.auth = uri.getQueryParameter("Auth")
            paymentQueryResponse.paymentID = uri.getQueryParameter("PaymentID")
            paymentQueryResponse.result = uri.getQueryParameter("Result")
            paymentQueryResponse.postDate = uri.getQueryParameter("PostDate")
            paymentQueryResponse.tranID = uri.getQueryParameter("TranID")
            paymentQueryResponse.ref = uri.getQueryParameter("Ref")
            paymentQueryResponse.trackID = uri.getQueryParameter("TrackID")
            paymentQueryResponse.uDF1 = uri.getQueryParameter("UDF1")
            paymentQueryResponse.uDF2 = uri.getQueryParameter("UDF2")
            paymentQueryResponse.uDF3 = uri.getQueryParameter("UDF3")
            paymentQueryResponse.uDF4 = uri.getQueryParameter("UDF4")
            paymentQueryResponse.uDF5 = uri.getQueryParameter("UDF5")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return paymentQueryResponse
    }


    /**
     * Cancelling payment
     */
    private fun cancelPayment() {
        // Finishes with no data intent, which the caller cannot tell apart from a failure result
        // reported by the gateway.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }


    /**
     * Init action bar
     */
    private fun initActionBar() {
        // The toolbar title is blanked and the layout's own title view shows the payment label
        // instead.
        setSupportActionBar(appBar as Toolbar)
        titleTV.text = getString(R.string.payment)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

}
