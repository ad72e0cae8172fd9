/*
 * Binds a list of wagons into a RecyclerView. One row is highlighted as selected, and each row
 * shows a fare looked up by model ID in the fare data list. The starting selection comes from the
 * preferred model passed in, or from the stored preference when that value is 0, and falls back to
 * position 0. A tap on an unselected row moves the highlight, redraws every row and reports the
 * wagon through WagonSelectionCallback. A tap on the row that is already selected opens
 * VehicleDetailActivity with a shared image transition.
 */
package com.talmeto.home

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.talmeto.R
import com.talmeto.WagonApplication
import com.talmeto.models.response.FareGeneralCalculationResponse
import com.talmeto.models.response.fareTotal
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WKey
import com.talmeto.utils.WagonItem
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.Utilities
import kotlinx.android.synthetic.main.select_wagon_list_item.view.*

class SelectWagonAdapter(var activity: Activity,
                         var mFareDataList: List<FareGeneralCalculationResponse.FareData>?,
                         var mWagonSelectionCallback: WagonSelectionCallback
    , var mPreferredModel: Int, var wagonList: ArrayList<WagonItem?>) :
        RecyclerView.Adapter<SelectWagonAdapter.SelectWagonVH>() {

    // Index into wagonList of the highlighted row. It is set once in init and after that changes
    // only when a row is tapped.
    var selectedPosition: Int = 0

    init {
        selectedPosition = getSelectedWagonPositionFromList(wagonList)
    }

    private fun getSelectedWagonPositionFromList(list: ArrayList<WagonItem?>): Int {
        var selectedModelID:Int? = null

        // A preferred model of 0 means none was given, so the stored model is used instead.
        // Example: with mPreferredModel 0 and a stored model of 5, the first item whose modelID is
        // 5 becomes selected.
        if (mPreferredModel == 0) {
            selectedModelID = UserPreferences().selectedWagonModel
        } else {
            selectedModelID = mPreferredModel
        }

        // Returns the first matching index. Null items never match a non-null ID, and when nothing
        // matches the first row is chosen, even for an empty list.
        list.forEachIndexed { index, wagonItem ->
            if (wagonItem?.modelID == selectedModelID) {
                return index
            }
        }

        return 0;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectWagonVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.select_wagon_list_item, parent, false)
        return SelectWagonVH(view)
    }

    override fun getItemCount(): Int {
        return wagonList.size
    }

    override fun onBindViewHolder(holder: SelectWagonVH, position: Int) {
        val picasso = PicassoCache.getPicassoInstance(activity)
        val wagonItem = wagonList[position]
        picasso.load(wagonItem?.wagonImage).into(holder.itemView.carIV)

        if (UserPreferences().selectedLanguage == "ar") {
            holder.itemView.carNameTV.text = wagonItem?.wagonNameAr
        } else {
            holder.itemView.carNameTV.text = wagonItem?.wagonName
        }

        holder.itemView.carWeightLimitTV.text = "${wagonItem?.wagonMaxWeight} ${activity.getString(R.string.kg)}"

        // Every row is restyled on each bind because recycled holders keep the look of the row
        // they last showed. The selected row gets the white background, the selected image and
        // dark text.
        if (position == selectedPosition) {
            holder.itemView.carIV.isSelected = true
            holder.itemView.carIV.setBackgroundResource(R.drawable.white_bg)
            PicassoCache.getPicassoInstance(activity).load(wagonItem?.wagonImageSelected).into(holder.itemView.carIV)
            holder.itemView.carNameTV.setTextColor(ContextCompat.getColor(WagonApplication.getInstance().baseContext, R.color.darkText))
        } else {
            holder.itemView.carIV.isSelected = false
            holder.itemView.carIV.setBackgroundResource(R.drawable.grey_bg)
            PicassoCache.getPicassoInstance(activity).load(wagonItem?.wagonImage).into(holder.itemView.carIV)
            holder.itemView.carNameTV.setTextColor(ContextCompat.getColor(WagonApplication.getInstance().baseContext, R.color.normalGreyText))
        }

        // Tapping the selected wagon opens its details; tapping another one selects it.
        holder.itemView.setOnClickListener {
            // position is captured when the row is bound. It stays current because a selection
            // change calls notifyDataSetChanged, which binds every row again.
            if (selectedPosition == position) {
                val intent = Intent(activity, VehicleDetailActivity::class.java)
                intent.putExtra("wagon_item", wagonList[position] as Parcelable?)
                // The fare is passed as the same formatted text shown on the row, not as a number.
                intent.putExtra(WKey.WAGON_FARE, getFareFromModelID(wagonList[position]?.modelID!!))
                // The car image is the shared element, and the opened activity matches it by this
                // transition name string.
                val pair = Pair.create(holder.itemView.carIV as View, activity.getString(R.string.wagon_image_transition))
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pair)
                activity.startActivity(intent, options.toBundle())
            } else {
                selectedPosition = position
                // Rebinding every row lets both the old and the new selected row change style.
                notifyDataSetChanged()
                mWagonSelectionCallback.onWagonSelected(wagonList[position])
            }
        }

        holder.itemView.carPriceTV.text = "${activity.getString(R.string.kuwait_dinar)} " + getFareFromModelID(wagonItem?.modelID!!)
    }

    // Searches the fare list in order, skipping null entries. The first entry whose modelId,
    // converted with toInt, equals modelID supplies the formatted total; with a null list or no
    // match the text is "0".
    private fun getFareFromModelID(modelID: Int): String {
        mFareDataList?.forEach { fareData ->
            fareData?.let {
                if (it.modelId.toInt() == modelID) {
                    return Utilities.formatCurrency(fareData.fare.fareTotal())
                }
            }
        }
        return "0"
    }

    interface WagonSelectionCallback {
        fun onWagonSelected(mWagon: WagonItem?)
    }

    inner class SelectWagonVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
}
