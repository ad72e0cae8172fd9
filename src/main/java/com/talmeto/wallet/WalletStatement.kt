/*
 * Shows the wallet statement as a vertical list that grows page by page as the user scrolls.
 * onCreate attaches an endless-scroll listener whose onLoadMore calls loadData, then requests page
 * 0 itself. loadData records the page, enqueues getStatement for the stored user, and on a
 * non-empty reply appends the rows to statementList before bindRV either creates the adapter or
 * reports the inserted range. A reply with no data sets isMaxReached, after which loadData sends
 * nothing more. The adapter holds this same statementList, so new rows are added here and then
 * announced to it.
 */
package com.talmeto.wallet

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.models.response.ResponsePassbookStatement
import com.talmeto.utils.EndlessRecyclerViewScrollListener
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper

import io.zaltarix.androidlibrary.base.BaseActivity

import kotlinx.android.synthetic.main.activity_wallet_statement.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletStatement : BaseActivity() {

    /**
     * This instance is handed to the adapter on page 0, so later pages are appended here rather
     * than passed to a new adapter.
     */
    val statementList : ArrayList<ResponsePassbookStatement.Data> = ArrayList()
    /**
     * Once true it is never cleared here, so every later loadData call returns without a request.
     */
    var isMaxReached: Boolean = false
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * A page is recorded before its reply arrives, so repeated scroll events for that page during
     * the call do not send a duplicate request. A page whose call failed stays recorded and is not
     * asked for again.
     */
    private val loadedPage : ArrayList<Int> = ArrayList()
    var currentPage: Int = 0
    /**
     * Holds the row count from before the latest page was appended. For example, with 20 rows
     * shown and 10 arriving, bindRV calls notifyItemRangeInserted(20, 10).
     */
    var curSize: Int = 0
    private lateinit var myAdapter: WalletStatementListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_statement)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        statementListRV.layoutManager = layoutManager
        scrollListener = object :
            EndlessRecyclerViewScrollListener(layoutManager) {

            override fun onLoadMore(
                page: Int,
                totalItemsCount: Int,
                view: RecyclerView
            ) {
                // Repeated or already-requested page numbers are filtered inside loadData.
                loadData(page)

            }
        }
        statementListRV.addOnScrollListener(scrollListener!!)

        initToolbar()
        // The first page is requested directly, since bindRV builds the adapter only when
        // currentPage is 0.
        loadData(0)
    }

    fun loadData(pageNo: Int){
        // each page is requested only once, and not after the server ran out of data
        if (!loadedPage.contains(pageNo)&& !isMaxReached){
            loadedPage.add(pageNo)
            currentPage = pageNo
            // The first page blocks the screen with a dialog, while later pages show only the
            // inline progressBar.
            if (pageNo == 0) {
                showProgressDialog("")
            } else {
                progressBar.visibility = View.VISIBLE
            }
            WagonServicesHelper().wagonServices.getStatement(
                UserPreferences().userID.toString(), pageNo.toString()
            )
                .enqueue(object : Callback<ResponsePassbookStatement> {
                    override fun onResponse(
                        call: Call<ResponsePassbookStatement>,
                        response: Response<ResponsePassbookStatement>?
                    ) {
                        // Both indicators are hidden whichever one was shown, so neither stays
                        // visible.
                        destroyDialog()
                        progressBar.visibility = View.INVISIBLE

                        if ((response?.body() != null && response.body()?.data?.isNullOrEmpty() == false)) {
                            // number of items shown before this page is appended
                            if (this@WalletStatement::myAdapter.isInitialized){
                                // On the first page no adapter exists yet, so curSize keeps its
                                // initial 0.
                                curSize = myAdapter.itemCount
                            }
                            response.body()?.data?.forEach {
                                statementList.add(it!!)
                            }
                            bindRV()
                        } else {
                            // In Retrofit a non-success HTTP status gives a null body(), so an
                            // error reply also counts as the end of the data.
                            isMaxReached = true
                        }

                    }

                    // isMaxReached stays false on failure, so pages other than the failed one can
                    // still load.
                    override fun onFailure(call: Call<ResponsePassbookStatement>, t: Throwable) {
                        destroyDialog()
                        progressBar.visibility = View.INVISIBLE
                    }
                })
        }
    }
    private fun bindRV(){
        if (statementList.size > 0){
            emptyTransactionTV.visibility = View.GONE
        } else {
            emptyTransactionTV.visibility = View.VISIBLE
        }
        Log.d("eee PAGE0", currentPage.toString())
        // Page 0 wraps statementList in a new adapter. Later pages only notify the range that
        // starts at curSize and spans the newly appended rows.
        if (currentPage == 0) {
            myAdapter = WalletStatementListAdapter(statementList)
            statementListRV.adapter = myAdapter
        } else {
            myAdapter.notifyItemRangeInserted(curSize, statementList.size - curSize)
        }

    }

    private fun initToolbar() {
        // The title is shown through titleTV, and the action bar title is blanked so the text does
        // not appear twice.
        setSupportActionBar(appBar as Toolbar)
        titleTV.text = getString(R.string.all_transactions)
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)

    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The close/up button ends the screen, and every item is still passed on to super.
            android.R.id.home -> finish()

        }
        return super.onOptionsItemSelected(item)
    }
}
