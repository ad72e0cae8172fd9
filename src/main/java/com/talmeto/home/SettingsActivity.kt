/*
 * Settings screen that switches between English and Arabic and turns push notifications on or off,
 * keeping both choices in UserPreferences. A language change is confirmed in a dialog, written to
 * the stored preference first, and then sent to the server with the user ID. A server reply
 * reopens HomeActivity with cleared flags, while a network failure toggles the preference back.
 * The push switch listener is attached only after initView sets the switch from the stored value.
 */
package com.talmeto.home

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.services.api.UserLanguageChangeReponse
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.Utilities
import kotlinx.android.synthetic.main.activity_settings.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsActivity : WagonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initToolbar()

        languageTV.setOnClickListener {
            updatePreferredLanguage()
        }

        // initView runs before the switch listener is set, so restoring the stored state does not
        // send or remove tags.
        initView()

        // Tags are sent or removed before the stored push flag changes.
        pushSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                sendUserTags()
                UserPreferences().isPushEnabled = true
            } else {
                disableTagsUnsubscribe()
                UserPreferences().isPushEnabled = false
            }
        }
    }

    private fun initView() {
        // Any stored value other than en or ar leaves the indicator text as the layout sets it.
        if (UserPreferences().selectedLanguage == "en") {
            languageIndicatorTV.setText(R.string.english)
        } else if (UserPreferences().selectedLanguage == "ar") {
            languageIndicatorTV.setText(R.string.arabic)
        }

        pushSwitch.isChecked = UserPreferences().isPushEnabled
    }

    private fun updatePreferredLanguage() {
        val customDialog = CustomDialog()
        customDialog.showAlertPopupDoubleButton(getString(R.string.change_language),
                getString(R.string.change_language_content),
                getString(R.string.ok),
                getString(android.R.string.cancel),
                false, object : MyDialogueDoubleButton {
            override fun onPositiveClick() {
                // The preference has to be flipped before the request, because
                // updateApplicationLocale reads the new language from UserPreferences.
                toggleUserLanguage()
                updateApplicationLocale()
            }

            override fun onNegativeClick() {

            }
        }, this)
    }

    /**
     * Flips between en and ar and updates the label. Calling it twice restores the first language,
     * which is how a failed request is undone.
     */
    private fun toggleUserLanguage() {
        if (UserPreferences().selectedLanguage == "en") {
            languageIndicatorTV.setText(R.string.arabic)
            UserPreferences().setSelectedLangugate("ar")
        } else if (UserPreferences().selectedLanguage == "ar") {
            languageIndicatorTV.setText(R.string.english)
            UserPreferences().setSelectedLangugate("en")
        }
    }

    private fun updateApplicationLocale() {
        showProgressDialog("")
        // The user ID is turned into a string by joining it to an empty string.
        Utilities.getWagonService().changeUserLanguage("" + UserPreferences().userID, UserPreferences().selectedLanguage).enqueue(object : Callback<UserLanguageChangeReponse> {
            override fun onFailure(call: Call<UserLanguageChangeReponse>, t: Throwable) {
                destroyDialog()
                toggleUserLanguage()
            }

            // Retrofit calls onResponse for any HTTP status. Any server reply, including an error
            // status, therefore keeps the new language and reopens HomeActivity.
            override fun onResponse(call: Call<UserLanguageChangeReponse>, response: Response<UserLanguageChangeReponse>) {
                destroyDialog()
                val intent = Intent(this@SettingsActivity, HomeActivity::class.java)
                startActivityWithClearFlag(intent)
                finish()
            }
        })
    }

    private fun initToolbar() {
        setSupportActionBar(appBar)
        titleTV.text = getString(R.string.settings)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The close icon in the toolbar finishes the screen, and the event is still passed on
            // to the superclass.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
