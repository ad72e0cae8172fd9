/*
 * Shows the package properties loaded for one model as a list of images with names, and lets the
 * user switch any number of them on or off. The init block asks WagonPropertiesHelper for the
 * properties of modelID. On success it replaces itemList and redraws. mSelectedPropertyIds is the
 * selection state shared by binding and clicks. onBindViewHolder reads it to choose each row's
 * image and background, and a click adds or removes that row's id, redraws, and hands the whole
 * list to the listener.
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
import com.talmeto.utils.WagonItemProperty
import com.talmeto.utils.preferences.UserPreferences
import kotlinx.android.synthetic.main.item_options_list_item.view.*

class ItemOptionsAdapter(var modelID:Int, var mItemOptionSelectedListener: ItemOptionSelectedListener, var mContext: Context?) : RecyclerView.Adapter<ItemOptionsAdapter.ItemVH>() {
    interface ItemOptionSelectedListener{
        /**
         * The listener gets the adapter's own list object, so later toggles also change the list
         * it was given.
         */
        fun onItemOptionsSelected(mSelectedPropertyIds:ArrayList<Int>)
    }
    // Holds the ids of the chosen properties in the order they were picked. A toggle removes one
    // occurrence by its index.
    var mSelectedPropertyIds = arrayListOf<Int>()
    var itemList: List<WagonItemProperty?> = ArrayList()

    init {
        // The request starts once, at construction. Until onSuccess runs, itemList is empty and
        // getItemCount returns 0. onFailed leaves the list unchanged.
        WagonPropertiesHelper.getPackagePropertiesForModel(modelID,object :WagonPropertiesHelper.WagonItemPropertiesListener{
            override fun onSuccess(mWagonItemList: ArrayList<WagonItemProperty?>) {
                itemList = mWagonItemList
                notifyDataSetChanged()
            }

            override fun onFailed() {
            }

        })
    }
    class ItemVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_options_list_item, parent, false)
        return ItemVH(view)
    }
    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ItemVH, position: Int) {
        PicassoCache.getPicassoInstance(mContext).load(itemList[position]?.itemImage).into(holder.itemView.itemIV)

        // With Arabic as the selected language the Arabic name is shown, and with any other
        // language the default name is. A null name shows as empty text.
        if (UserPreferences().selectedLanguage=="ar")
            holder.itemView.nameTV.text=itemList[position]?.itemPropertyNameAr?:""
        else
            holder.itemView.nameTV.text=itemList[position]?.itemPropertyName?:""

        // The highlight comes from the selection list rather than from the view, so a recycled
        // view always gets the look of its current row. For example, with ids [3, 7] the row with
        // id 7 gets white_bg and its selected image.
        if(mSelectedPropertyIds.contains(itemList[position]?.itemPropertyId)){
            holder.itemView.itemIV.isSelected=true
            holder.itemView.itemIV.setBackgroundResource(R.drawable.white_bg)
            PicassoCache.getPicassoInstance(mContext).load(itemList[position]?.itemImageSelected).into(holder.itemView.itemIV)
        }else{
            holder.itemView.itemIV.isSelected=false
            holder.itemView.itemIV.setBackgroundResource(R.drawable.grey_bg)
            PicassoCache.getPicassoInstance(mContext).load(itemList[position]?.itemImage).into(holder.itemView.itemIV)
        }
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // This toggles the row's id: with [3, 7], clicking id 7 leaves [3], and clicking
                // id 5 gives [3, 7, 5].
                if(mSelectedPropertyIds.contains(itemList[position]?.itemPropertyId)){
                    // The index comes from indexOf first, so the Int id itself is never taken as a
                    // list position.
                    mSelectedPropertyIds.removeAt(mSelectedPropertyIds.indexOf(itemList[position]?.itemPropertyId))
                }else{
                    mSelectedPropertyIds.add(itemList[position]?.itemPropertyId!!)
                }
                // This restyles the clicked row at once, and notifyDataSetChanged then rebinds
                // every row from the updated list.
                if(mSelectedPropertyIds.contains(itemList[position]?.itemPropertyId)){
                    holder.itemView.itemIV.isSelected=true
                    holder.itemView.itemIV.setBackgroundResource(R.drawable.white_bg)
                    PicassoCache.getPicassoInstance(mContext).load(itemList[position]?.itemImageSelected).into(holder.itemView.itemIV)
                }else{
                    holder.itemView.itemIV.isSelected=false
                    holder.itemView.itemIV.setBackgroundResource(R.drawable.grey_bg)
                    PicassoCache.getPicassoInstance(mContext).load(itemList[position]?.itemImage).into(holder.itemView.itemIV)
                }
                notifyDataSetChanged()
                // The listener is called last, so it sees the selection after this click.
                mItemOptionSelectedListener.onItemOptionsSelected(mSelectedPropertyIds)
            }
        })
    }
}
