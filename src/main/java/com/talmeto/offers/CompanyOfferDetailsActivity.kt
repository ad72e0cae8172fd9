/*
 * Shows one company offer full screen. The offer comes from the intent extra "offer", and the
 * screen shows its description and image under a toolbar whose close icon finishes the activity.
 */
package com.talmeto.offers

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.models.response.OfferResponseV2
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WagonTextView

class CompanyOfferDetailsActivity : WagonActivity() {
    private var offerData: OfferResponseV2.Data.COMPANY? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offers_company)
        initToolbar()
        // Without the extra, offerData stays null, so the description is set to null, which shows
        // as empty text.
        offerData = intent.getParcelableExtra("offer")
        findViewById<TextView>(R.id.descriptionText).text = offerData?.description
        PicassoCache.getPicassoInstance(this).load(offerData?.imageUrl).placeholder(R.drawable.ic_wagon_logo_new1)
            .into(findViewById<ImageView>(R.id.imageView2))
    }


    private fun initToolbar() {
        // The toolbar's own title is blanked so that the custom titleTV shows the heading instead.
        setSupportActionBar(findViewById<View>(R.id.appBar) as Toolbar)
        findViewById<WagonTextView>(R.id.titleTV).text = getString(R.string.details)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button closes this screen rather than going to a parent activity.
            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
