/*
 * Fills one detail row per transaction of a single group, showing its amount, reason and creation
 * time as plain text. Each entry and each field may be null, and the code converts each one with
 * toString.
 */
package com.talmeto.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.models.response.ResponsePassbookStatement

import kotlinx.android.synthetic.main.item_statement_detail.view.*

class WalletStatementSubListAdapter (private var statementList: List<ResponsePassbookStatement.Data.Transaction?>) : RecyclerView.Adapter<WalletStatementSubListAdapter.MyVH>() {


    lateinit var mContext: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyVH {
        mContext = parent.context

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_statement_detail, parent, false)
        return MyVH(view)
    }

    override fun getItemCount(): Int {
        return statementList.size
    }

    override fun onBindViewHolder(holder: MyVH, pos: Int) {
        // Kotlin's toString on a nullable value yields the text "null", so a missing entry or
        // field shows that word instead of throwing.
        holder.itemView.amountTV.text = statementList[pos]?.amount.toString()
        holder.itemView.reasonTV.text = statementList[pos]?.reason.toString()
        holder.itemView.dateTimeTV.text = statementList[pos]?.createdAt.toString()

    }

    inner class MyVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
}
