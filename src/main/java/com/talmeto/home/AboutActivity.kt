/*
 * Builds an about screen. It sets up a toolbar with a close icon, shows a fixed version label, and
 * wires each link view to an outside destination. The rate entry opens this package's store
 * listing, the terms and privacy entries open WebViewActivity with a title and a document address
 * chosen by the saved language, and the social icons pass fixed profile addresses to
 * Utilities.openUrl.
 */
package com.talmeto.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar

import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.WebViewActivity
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.Utilities

class AboutActivity : WagonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initToolbar and the findViewById calls below, because they
        // look up views inside it.
        setContentView(R.layout.activity_about)
        initToolbar()
        val versionTV = findViewById<WagonTextView>(R.id.aboutWagonVersionTV)

        // The version label is literal text, not read from the package info, so it changes only
        // when this string is edited.
        versionTV.setText("3.25")

        findViewById<WagonTextView>(R.id.rateUsTV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val myUri = Uri.parse("market://details?id=" + getPackageName())
                val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, myUri)

                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it,
                // and MULTIPLE_TASK with NEW_DOCUMENT opens it as its own task rather than on top
                // of this activity.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                );

                // ActivityNotFoundException is thrown when no installed app handles the market
                // scheme.
                try {
                    startActivity(myAppLinkToMarket);
                } catch (e: ActivityNotFoundException) {
                    // No store app installed, fall back to the browser
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())
                        )
                    );
                }
            }
        })

        findViewById<WagonTextView>(R.id.termsTV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@AboutActivity, WebViewActivity::class.java)
                intent.putExtra("title", getString(R.string.terms_and_conditions))
                // The PDF address is wrapped in the Google Docs viewer with embedded=true so the
                // web view shows it as a rendered page. A selected language of exactly "en" picks
                // the English terms, and any other value picks the Arabic document.
                intent.putExtra(
                    "url",
                    "http://docs.google.com/gview?embedded=true&url=${
                        if (UserPreferences().selectedLanguage.equals("en")) ("https://www.acmefreight.example/backendV2/public/policy_terms/TermsConditionsEN.pdf") else {
                            "https://www.acmefreight.example/backendV2/public/policy_terms/TermsConditionsAR.pdf"
                        }
                    }"
                )
                startActivity(intent)
            }

        })

        findViewById<WagonTextView>(R.id.privacyPolicyTV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@AboutActivity, WebViewActivity::class.java)
                intent.putExtra("title", getString(R.string.privacy_policy))
                // Built the same way as the terms link, with the privacy document as the wrapped
                // address.
                intent.putExtra(
                    "url",
                    "http://docs.google.com/gview?embedded=true&url=${
                        if (UserPreferences().selectedLanguage.equals("en")) ("https://www.acmefreight.example/backendV2/public/policy_terms/PrivacyPolicy.pdf") else {
                            "https://www.acmefreight.example/backendV2/public/policy_terms/PrivacyPolicy.pdf"
                        }
                    }"
                )
                startActivity(intent)
            }

        })

        findViewById<ImageView>(R.id.ic_about_link_fb).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utilities.openUrl("https://www.facebook.com/acmefreight/",this@AboutActivity)
            }

        })

        findViewById<ImageView>(R.id.ic_about_link_twitter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utilities.openUrl("https://twitter.com/acmefreight",this@AboutActivity)
            }

        })

        findViewById<ImageView>(R.id.ic_about_link_insta).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utilities.openUrl("https://www.instagram.com/acmefreight/",this@AboutActivity)
            }

        })

        findViewById<ImageView>(R.id.ic_about_link_youtube).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utilities.openUrl("https://www.youtube.com/user/acmefreight",this@AboutActivity)
            }

        })

    }

    private fun initToolbar() {
        // The layout's appBar is cast to Toolbar and installed as the support action bar so its
        // home button reaches onOptionsItemSelected.
        val toolbar = findViewById<View>(R.id.appBar) as Toolbar
        setSupportActionBar(toolbar)

        val titleTV = findViewById<WagonTextView>(R.id.titleTV)
        titleTV.setText(getString(R.string.about));

        // The visible title is drawn by titleTV, so the action bar's own title is blanked to avoid
        // showing it twice.
        getSupportActionBar()?.setTitle("")
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the activity, but the call still falls through to super, whose result is
        // returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
