/*
 * Shows the package sizes loaded for one model and keeps exactly one of them selected. The init
 * block loads the sizes through WagonPropertiesHelper. On success it stores the list, selects the
 * first item's id, reports that item to the listener, and redraws. selectedItemId is the single
 * shared choice: each bind compares a row's itemId with it, and a click sets it, rebinds every row
 * and then tells the listener.
 */
package com.talmeto.shipment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WagonItemSize
import com.talmeto.utils.preferences.UserPreferences
import kotlinx.android.synthetic.main.item_size_list_item.view.*

class ItemSizeAdapter(var mModelID: Int, var mItemSizeSelectedListener: ItemSizeSelectedListener, var mContext: Context?) : RecyclerView.Adapter<ItemSizeAdapter.ItemVH>() {
    interface ItemSizeSelectedListener{
        /**
         * The chosen WagonItemSize itself is passed, and it may be null because the list elements
         * are nullable.
         */
        fun onItemSizeSelected(mItemSize:WagonItemSize?)
    }
    var itemList=arrayListOf<WagonItemSize?>()
    // This stays 1 until the load succeeds and replaces it with the first item's id.
    var selectedItemId=1

    init {
        WagonPropertiesHelper.getPackageTypesForModel(mModelID,object :WagonPropertiesHelper.WagonItemTypeListener{
            override fun onSuccess(mWagonItemList: ArrayList<WagonItemSize?>) {
                itemList=mWagonItemList
                // The first returned size becomes the default and is reported right away, so the
                // listener has a size before any click.
                selectedItemId=itemList[0]?.itemId!!
                mItemSizeSelectedListener.onItemSizeSelected(itemList[0])
                notifyDataSetChanged()
            }

            override fun onFailed() {
            }

        })
    }
    class ItemVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_size_list_item, parent, false)
        return ItemVH(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ItemVH, position: Int) {
        PicassoCache.getPicassoInstance(mContext).load(itemList[position]?.itemImage).into(holder.itemView.itemIV)

        if (UserPreferences().selectedLanguage=="ar")
            holder.itemView.nameTV.text=itemList[position]?.itemNameAr?:""
        else
            holder.itemView.nameTV.text=itemList[position]?.itemName?:""

        // Only one size is selected at a time. Only the row whose itemId equals selectedItemId
        // is highlighted.
        if(itemList[position]?.itemId==selectedItemId){
            holder.itemView.itemIV.isSelected=true
            holder.itemView.itemIV.setBackgroundResource(R.drawable.white_bg)
            PicassoCache.getPicassoInstance(mContext).load(itemList[position]?.itemImageSelected).into(holder.itemView.itemIV)
        }
        else{
            holder.itemView.itemIV.isSelected=false
            holder.itemView.itemIV.setBackgroundResource(R.drawable.grey_bg)
            PicassoCache.getPicassoInstance(mContext).load(itemList[position]?.itemImage).into(holder.itemView.itemIV)
        }
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Rebinding every row after changing the id clears the old highlight. For example,
                // picking id 4 after id 2 turns row 2 grey and row 4 white.
                selectedItemId= itemList[position]?.itemId!!
                notifyDataSetChanged()
                // The clicked row's item is reported after the new selection is stored.
                mItemSizeSelectedListener.onItemSizeSelected(itemList[position])
            }
        })
    }

}
