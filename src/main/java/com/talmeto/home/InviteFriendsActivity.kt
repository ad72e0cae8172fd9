/*
 * Shows the signed-in user's referral code and referral amount, fetched from a remote service when
 * the screen opens, and lets the user copy the code or share it. onCreate sets the layout, sets up
 * the toolbar and then starts the request. The copy and share tap handlers are attached only after
 * a successful response with status 1, so until then tapping those views does nothing. A progress
 * dialog is shown before the request and dismissed in both the success and failure callbacks.
 */
package com.talmeto.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.services.api.CreateReferalResponse
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper
import kotlinx.android.synthetic.main.activity_invite_friends.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteFriendsActivity : WagonActivity() {

    /**
     * setContentView must run before initToolbar and the request, because both use view references
     * from this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friends)
        initToolbar()
        getReferealCode()
    }

    private fun getReferealCode() {
        showProgressDialog("")
        // enqueue runs the call asynchronously, and Retrofit on Android delivers the callbacks on
        // the main thread, so the views can be updated directly inside them.
        WagonServicesHelper().wagonServices.create_referral_code(UserPreferences().userID).enqueue(object: Callback<CreateReferalResponse>
        {
            // A network failure only dismisses the dialog; the user sees no message.
            override fun onFailure(call: Call<CreateReferalResponse>?, t: Throwable?) {
                destroyDialog()
            }

            override fun onResponse(call: Call<CreateReferalResponse>?, response: Response<CreateReferalResponse>?) {
                destroyDialog()
                // A null body, such as from an error HTTP response, shows nothing, while a body
                // whose status is not 1 shows the failure toast.
                if (response?.body() != null) {
                    if (response?.body()?.status == 1) {
                        // Only the first entry of the returned data list is used.
                        val data = response?.body()?.data?.get(0)
                        referralAmtTV.text = "${data?.referral_amount}"
                        // The referral amount fills the placeholder in the localized description
                        // string.
                        descrTV.text = String.format(getString(R.string.share_your_referral_code_with_your_friends_to_sign_up_wagon), "${data?.referral_amount}")
                        referalCodeTV.text = "${data?.referral_code}"
                        // The listener captures this response's data, so the copied code is the
                        // one currently displayed.
                        referalCodeTV.setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View?) {
                                var clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                var clip = ClipData.newPlainText("Copied Text" , "${data?.referral_code}")
                                clipboard.setPrimaryClip(clip)
                                Toast.makeText(this@InviteFriendsActivity, "Code Copied", Toast.LENGTH_SHORT).show()
                            }
                        })
                        inviteAll.setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The share text embeds the same amount and code shown on screen.
                                val shareBody = "I have a Cartiva referral code worth of " + "${data?.referral_amount}" + " KWD for you.\n" +
                                        "Sign up with the code " + "${data?.referral_code}" + "\n" +
                                        "Download the app: https://download.example/getapp"
                                val sharingIntent = Intent(Intent.ACTION_SEND)
                                sharingIntent.type = "text/plain"
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here")
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                                // createChooser makes the system show the app picker every time,
                                // instead of reusing a remembered default.
                                startActivity(Intent.createChooser(sharingIntent, "Share"))
                            }
                        })
                    } else {
                        Toast.makeText(this@InviteFriendsActivity, R.string.failed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    private fun initToolbar() {
        setSupportActionBar(appBar)
        val mTitle = titleTV
        mTitle.setText(getString(R.string.invite_friends))
        val actionBar = supportActionBar
        // The action bar's own title is cleared so only the custom titleTV text is shown; the up
        // button uses a close icon.
        actionBar?.setTitle("")
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The toolbar's up or close button ends this screen; the result is still returned from
            // the superclass call.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
