/*
 * Shows the user's wallet balance, lets them pick or type a recharge amount, sends a valid amount
 * to the payment screen, and reports the payment outcome with a toast. Each time the screen
 * resumes, it fetches app settings, which set the minimum recharge amounts and whether the
 * passbook link shows, and it fetches the balance. The minimums start at 0.0, so until the
 * settings call succeeds any positive amount passes the minimum check. isBusiness is read in
 * onCreate before initRV because the adapter reads it once, when it is created.
 */
package com.talmeto.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.models.response.PaymentQueryResponse
import com.talmeto.models.response.ResponseAppSettings
import com.talmeto.models.response.WalletBalanceResponse
import com.talmeto.utils.payment.PaymentGatewayActivity
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.RequestCode
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper

import kotlinx.android.synthetic.main.activity_add_card.*
import kotlinx.android.synthetic.main.layout_list_item_recharge_amount.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletActivity : WagonActivity() {

    /**
     * These two minimums are written only by the settings response in getBalance. The click
     * handler in onCreate picks one of them according to isBusiness.
     */
    var min_wallet_rc_amt_bus : Double = 0.0
    var min_wallet_rc_amt_nor : Double = 0.0
    var isBusiness : Boolean = false

    private fun showMsgAlert(msg : String) {
        showAlertPopupSingleButton("", msg, getString(android.R.string.ok), true, null)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_card)

        // This must run before initRV, because RechargeAmountPromptAdapter reads isBusiness in its
        // property initializer.
        isBusiness = UserPreferences().isUserBusiness()

        initToolbar()
        initRV()
        checkArgs()

        confirmRecharge.setOnClickListener {
            // Empty or non-numeric text is caught and leaves the amount at 0.0, so the "<= 0"
            // branch below rejects it. For example, "abc" gives 0.0 and shows the invalid amount
            // message.
            var mRechargeAmount = 0.0
            try {
                mRechargeAmount = rechargeAmountET.text.toString().toDouble()
            } catch (e : Exception) {}

            // The two branches differ only in which minimum they use. For example, with
            // min_wallet_rc_amt_bus at 20.0, a business user entering 10 sees "Minimum recharge
            // amount is 20.0" and no payment starts.
            if (isBusiness) {
                if (mRechargeAmount <= 0) {
                    showMsgAlert(getString(R.string.invalid_recharge_amount))
                } else if(mRechargeAmount < min_wallet_rc_amt_bus) {
                    showMsgAlert("Minimum recharge amount is $min_wallet_rc_amt_bus")
                } else {
                    rechargeWallet(mRechargeAmount)
                }
            } else {
                if (mRechargeAmount <= 0) {
                    showMsgAlert(getString(R.string.invalid_recharge_amount))
                } else if(mRechargeAmount < min_wallet_rc_amt_nor) {
                    showMsgAlert("Minimum recharge amount is $min_wallet_rc_amt_nor")
                } else {
                    rechargeWallet(mRechargeAmount)
                }
            }
        }

        // The cached balance shows at once, and the server value from getBalance replaces it once
        // it arrives.
        availableBalanceTV.text = "${Utilities.formatCurrency(UserPreferences().getWalletBalance())} KD"
        //Anim
        startAnimation(this, rootConstraintLayout)
        viewPassbookTVLabel.setOnClickListener {
            startActivity(Intent(this, WalletStatement::class.java))
        }
    }

    /**
     * The amount travels as a Double extra named "recharge_amount", and the result comes back in
     * onActivityResult under REQUEST_PAYMENT.
     */
    private fun rechargeWallet(mRechargeAmount : Double) {
        val paymentIntent = Intent(this, PaymentGatewayActivity::class.java)
        paymentIntent.putExtra("recharge_amount", mRechargeAmount)
        startActivityForResult(paymentIntent, RequestCode.REQUEST_PAYMENT)
    }

    /**
     * Two independent calls are queued, and their responses may arrive in either order. Only the
     * settings call dismisses the progress dialog, on success or failure.
     */
    private fun getBalance() {
        showProgressDialog("")
        WagonServicesHelper()
            .wagonServices
            .getAppSettings("WALLET_TRANSACTION")
            .enqueue(object : Callback<ResponseAppSettings> {
                override fun onResponse(call: Call<ResponseAppSettings>, response: Response<ResponseAppSettings>) {
                    destroyDialog()
                    if(response!=null) {
                        val res = response.body()
                        // The passbook link and the minimums change only when status is 1, data is
                        // non-empty and the first entry's value is true. Otherwise the link is
                        // hidden and the minimums keep their previous values, 0.0 on first load.
                        if(res?.status != null && res.status == 1 && !res.data.isNullOrEmpty() && res.data!![0]!!.value == true) {
                            viewPassbookTVLabel.visibility = View.VISIBLE
                            min_wallet_rc_amt_bus = res.data?.get(0)!!.min_wallet_rc_amt_bus!!
                            min_wallet_rc_amt_nor = res.data?.get(0)!!.min_wallet_rc_amt_nor!!
                        } else {
                            viewPassbookTVLabel.visibility = View.GONE
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseAppSettings>, t: Throwable) {
                    destroyDialog()
                }
            })

        // The user ID goes into the request as text. On failure nothing changes, so the cached
        // balance stays on screen.
        WagonServicesHelper().wagonServices.getWalletBalance("${UserPreferences().userID}").enqueue(object : Callback<WalletBalanceResponse> {
            override fun onResponse(call: Call<WalletBalanceResponse>, response: Response<WalletBalanceResponse>) {
                if(response!=null)
                {
                    val res = response.body()
                    if(res?.status==1) {
                        // A missing or empty data list or balance is stored as 0.0. The value is saved
                        // before it is shown, so the display and the cache agree.
                        val mBalance = res.data?.getOrNull(0)?.balance ?: 0.0
                        UserPreferences().setWalletBalance(mBalance)

                        availableBalanceTV.text = "${Utilities.formatCurrency(UserPreferences().getWalletBalance())} KD"
                    }
                }
            }

            override fun onFailure(call: Call<WalletBalanceResponse>, t: Throwable) {

            }

        })
    }

    private fun initRV() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rechargeAmountRV.layoutManager = linearLayoutManager
        rechargeAmountRV.adapter = RechargeAmountPromptAdapter()
    }

    inner class RechargeAmountPromptAdapter : RecyclerView.Adapter<RechargeAmountPromptAdapter.RechargeAmountViewHolder>() {
        /**
         * The suggestions are fixed strings chosen once, when the adapter is built. A later change
         * to isBusiness does not change them.
         */
        var mAmountSuggestionsArrayList = if (isBusiness) {
            ArrayList(listOf("50", "100", "250"))
        } else {
            ArrayList(listOf("5", "10", "15"))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeAmountViewHolder {
            return RechargeAmountViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.layout_list_item_recharge_amount,
                            parent,
                            false
                    )
            )
        }

        override fun getItemCount(): Int {
            return mAmountSuggestionsArrayList.size
        }

        override fun onBindViewHolder(holder: RechargeAmountViewHolder, position: Int) {
            val mView = holder.itemView
            mView.item_recharge_amount.text = "${mAmountSuggestionsArrayList[position]} KD"

            // A tap only fills the amount field through setRechargeAmount. The user still has to
            // press confirmRecharge to pay.
            holder.itemView.setOnClickListener {
                setRechargeAmount(mAmountSuggestionsArrayList[position])
            }
        }

        inner class RechargeAmountViewHolder(var mItemView: View) : RecyclerView.ViewHolder(mItemView)
    }

    private fun checkArgs() {
        // An amount passed in by the launching screen pre-fills the field. The Double is turned
        // into text, so 12.5 becomes "12.5", which setRechargeAmount parses again.
        if (intent.hasExtra("recharge_amount")) setRechargeAmount("${intent.getDoubleExtra("recharge_amount", 0.0)}")
    }

    /**
     * Callers pass numeric text, either a suggestion string or a Double's text. The value is
     * parsed, formatted by Utilities.formatCurrency, written to the field, and then the cursor
     * moves to the end of the new text.
     */
    fun setRechargeAmount(mSelectedAmount : String) {
        val mSelectedAmountDouble = mSelectedAmount.toDouble()
        rechargeAmountET.setText(Utilities.formatCurrency(mSelectedAmountDouble))
        try {
            rechargeAmountET.setSelection(rechargeAmountET.text.toString().length)
        } catch (e : java.lang.Exception) {

        }
    }

    private fun initToolbar() {
        setSupportActionBar(appBar as Toolbar)
        titleTV.text = getString(R.string.wallet)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The close icon stands in for the up arrow, and onOptionsItemSelected finishes the screen
        // when it is tapped.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // After finishing, the item is still passed to super, whose return value is
                // returned.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK with a parcelable "payment_result" whose result equals "CAPTURED" counts
        // as success. Every other path shows payment_failed. The balance is not refreshed here;
        // the onResume that follows the return calls getBalance.
        if (requestCode == RequestCode.REQUEST_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("payment_result")) {
                    val paymentResult = data.getParcelableExtra<PaymentQueryResponse>("payment_result")
                    if (paymentResult != null) {
                        if (paymentResult.result.equals("CAPTURED")) {
                            Toast.makeText(this, R.string.payment_successful, Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on first show and again after returning from the payment or statement screens,
        // so the minimums and the balance are re-fetched each time.
        getBalance()
    }
}
