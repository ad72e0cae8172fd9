/*
 * Binds each favourite to a row. Name and value are written directly, while the truck image and
 * the package-type text come from asynchronous WagonPropertiesHelper lookups that write into the
 * holder when they succeed. Row taps and remove-icon taps are forwarded with the bound item to the
 * OnFavouriteShipmentSelected listener, so the caller decides what each does. The list is fixed at
 * construction; ItemFavouritesActivity changes the contents by attaching a new adapter.
 */
package com.talmeto.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talmeto.R
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.services.api.ItemFavouritesResponseData
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WagonItem
import com.talmeto.utils.WagonItemSize
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences

class ItemFavouritesShipmentsAdapter(
    var mFavoritesList: List<ItemFavouritesResponseData?>,
    var mFavouriteSelectedListener: OnFavouriteShipmentSelected
) : RecyclerView.Adapter<ItemFavouritesShipmentsAdapter.FavouriteVH>() {
    /**
     * Taken from the parent in onCreateViewHolder and used by Picasso during binding; RecyclerView
     * always creates a holder before it binds one, so it is set in time.
     */
    lateinit var mContext: Context

    /**
     * The activity implements both callbacks; each receives the row's item, which may be null
     * because the list type allows null.
     */
    interface OnFavouriteShipmentSelected {
        fun onFavouriteSelected(mFavouriteResponse: ItemFavouritesResponseData?)
        fun onFavouriteDeleteSelected(data: ItemFavouritesResponseData?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavouriteVH {
        mContext = parent.context
        val mFavouriteListItemView = LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.favourites_item_list_item,
                parent,
                false
            )
        return FavouriteVH(mFavouriteListItemView)
    }

    override fun getItemCount(): Int {
        return mFavoritesList.size
    }

    override fun onBindViewHolder(holder: FavouriteVH, position: Int) {
        holder
            .itemView
            .findViewById<WagonTextView>(R.id.item_package_name_tv)
            .text = mFavoritesList[position]?.name

        holder
            .itemView
            .findViewById<WagonTextView>(R.id.item_package_value_tv)
            .text = mFavoritesList[position]?.value

        // Requires a non-null item with a non-null modelId; the !! throws otherwise.
        WagonPropertiesHelper.getModelFromID(
            mFavoritesList[position]?.modelId!!,
            object : WagonPropertiesHelper.WagonLookupListener {
                override fun onSuccess(mWagonItemList: WagonItem?) {
                    // Loads the model's wagonImageSelected into truckIV; onFailed leaves the image
                    // as it was.
                    PicassoCache
                        .getPicassoInstance(mContext)
                        .load(mWagonItemList?.wagonImageSelected)
                        .into(holder.itemView.findViewById(R.id.truckIV) as ImageView?)
                }

                override fun onFailed() {}
            });

        // packageTypeId and modelId together select the size entry; both must be non-null for the
        // !! to pass.
        WagonPropertiesHelper.getItemSizeFromID(
            mFavoritesList[position]?.packageTypeId?.toInt()!!,
            mFavoritesList[position]?.modelId!!,
            object : WagonPropertiesHelper.WagonItemSizeLookupListener {
                override fun onSuccess(mWagonItemList: WagonItemSize?) {
                    // Uses the Arabic name when the saved language is "ar" and the default name
                    // otherwise; a missing name gives "".
                    if(UserPreferences().selectedLanguage.equals("ar")) {
                        holder
                            .itemView
                            .findViewById<WagonTextView>(R.id.item_package_type_value_tv)
                            .text = mWagonItemList?.itemNameAr ?: ""
                    }
                    else {
                        holder
                            .itemView
                            .findViewById<WagonTextView>(R.id.item_package_type_value_tv)
                            .text = mWagonItemList?.itemName ?: ""
                    }
                }

                override fun onFailed() {}
            });

        // Each listener captures the position it was bound at and reports the item at that index.
        holder.itemView.setOnClickListener {
            mFavouriteSelectedListener
                .onFavouriteSelected(mFavoritesList[position])
        }

        holder.itemView.findViewById<ImageView>(R.id.favorite_remove_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mFavouriteSelectedListener.onFavouriteDeleteSelected(mFavoritesList[position])
            }
        })
    }

    /**
     * The holder keeps no view references, so every bind looks up views by ID.
     */
    inner class FavouriteVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
}
