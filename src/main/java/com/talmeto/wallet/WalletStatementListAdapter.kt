/*
 * Renders each statement group as a header row holding its own nested vertical list of
 * transactions. onBindViewHolder writes the group text, and when the group has transactions it
 * gives the inner RecyclerView a fresh LinearLayoutManager and a WalletStatementSubListAdapter
 * over them. The list is the caller's ArrayList, so rows appended there appear once the caller
 * notifies this adapter.
 */
package com.talmeto.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.models.response.ResponsePassbookStatement

import kotlinx.android.synthetic.main.item_statement_group.view.*

class WalletStatementListAdapter (private var statementList: ArrayList<ResponsePassbookStatement.Data>) : RecyclerView.Adapter<WalletStatementListAdapter.MyVH>() {


    // This is assigned in onCreateViewHolder, which runs before any bind, so it is set by the time
    // the inner layout manager is built.
    lateinit var mContext: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyVH {
        mContext = parent.context

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_statement_group, parent, false)
        return MyVH(view)
    }

    override fun getItemCount(): Int {
        return statementList.size
    }

    override fun onBindViewHolder(holder: MyVH, pos: Int) {

        holder.itemView.groupHeaderText.text = statementList[pos].group

        // The inner list is rebuilt on each bind with a new layout manager and adapter, rather
        // than being updated in place.
        if (!statementList[pos].transaction.isNullOrEmpty()) {
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = RecyclerView.VERTICAL
            holder.itemView.statementSublistRV.layoutManager = layoutManager
            holder.itemView.statementSublistRV.adapter =
                WalletStatementSubListAdapter(statementList[pos].transaction!!)
        }

    }

    inner class MyVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
}
