/*
 * Reads wagon catalogue data from Firebase Realtime Database and hands it to callers through small
 * listener interfaces. A single object holds the database handle, created in its initializer, and
 * each public call reads one node, either "models", "package_properties", "package_types" or
 * "bounds". It turns the child snapshots into model objects and reports through onSuccess or
 * onFailed. After a successful read of models, properties or types, it passes the same list to
 * Picasso so that their images are fetched ahead of display. The ID lookups sit on top of the list
 * reads and filter the lists in memory.
 */
package com.talmeto.commons.properties

import android.text.TextUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import com.talmeto.R
import com.talmeto.WagonApplication
import com.talmeto.models.response.LocationBounds
import com.talmeto.utils.WagonItem
import com.talmeto.utils.WagonItemProperty
import com.talmeto.utils.WagonItemSize

object WagonPropertiesHelper {

    /**
     * Node names under the database root; initFirebaseInstance marks the first three for sync with
     * the values they hold when the object is first touched, so changing them later does not sync
     * the new paths.
     */
    var MODEL_REFERENCE = "models"
    var PACKAGE_PROPERTIES_REFERENCE = "package_properties"
    var PACKAGE_TYPE_REFERENCE = "package_types"
    var LOCATION_BOUNDS_REFERENCE = "bounds"

    /**
     * Set once in the initializer; each read method checks it and calls onFailed when it is null.
     */
    private var mFirebaseInstance: FirebaseDatabase? = null

    init {
        initFirebaseInstance()
    }

    /**
     * keepSynced keeps a local copy of these three nodes up to date, so reads of them can be
     * served from the local copy; "bounds" is not kept in sync.
     */
    private fun initFirebaseInstance() {
        mFirebaseInstance = FirebaseDatabase.getInstance()
        mFirebaseInstance!!.reference.child(MODEL_REFERENCE).keepSynced(true)
        mFirebaseInstance!!.reference.child(PACKAGE_PROPERTIES_REFERENCE).keepSynced(true)
        mFirebaseInstance!!.reference.child(PACKAGE_TYPE_REFERENCE).keepSynced(true)
    }

    /**
     * With mTrackChanges true, the listener stays attached and onSuccess runs again each time the
     * node changes. With false, it runs once. Only the tracking branch filters out disabled models
     * and prefetches images.
     */
    fun getWagonModels(mWagonModelsListener: WagonModelsListener, mTrackChanges: Boolean) {

        if (mFirebaseInstance != null) {

            if (mTrackChanges) {

                mFirebaseInstance?.reference?.child(MODEL_REFERENCE)
                    ?.addValueEventListener(object : ValueEventListener {
                        override fun onCancelled(p0: DatabaseError) {
                            mWagonModelsListener.onFailed()
                        }

                        override fun onDataChange(p0: DataSnapshot) {
                            val mWagonItemList = ArrayList<WagonItem?>()
                            for (item in p0.children) {
                                val mWagonItem = item.getValue(WagonItem::class.java)
                                // The !! means a child that maps to null, or whose enabled is
                                // null, throws here instead of being skipped.
                                if (mWagonItem?.enabled!!) mWagonItemList.add(mWagonItem)
                            }

                            // The listener gets the list before the image prefetch starts, so the
                            // prefetch does not hold up the result.
                            mWagonModelsListener.onSuccess(mWagonItemList)
                            prefetchImages(mWagonItemList)
                        }
                    })

            } else {
                mFirebaseInstance?.reference?.child(MODEL_REFERENCE)
                    ?.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(p0: DatabaseError) {
                            mWagonModelsListener.onFailed()
                        }

                        override fun onDataChange(p0: DataSnapshot) {
                            val mWagonItemList = ArrayList<WagonItem?>()
                            for (item in p0.children) {
                                // Nothing is filtered on this single read: disabled models and
                                // children that map to null are all added.
                                mWagonItemList.add(item.getValue(WagonItem::class.java))
                            }

                            mWagonModelsListener.onSuccess(mWagonItemList)
                        }
                    })
            }

        } else mWagonModelsListener.onFailed()
    }

    /**
     * Warms Picasso's cache for both the normal and the selected image of each model, skipping
     * null or empty URLs. The try wraps the whole loop, so the first exception ends prefetching
     * for the remaining items and is dropped.
     */
    private fun prefetchImages(mWagonItemList: ArrayList<WagonItem?>) {

        try {
            for (item in mWagonItemList) {
                val wagonImage = item?.wagonImage
                val wagonImageSelected =  item?.wagonImageSelected

                if(!TextUtils.isEmpty(wagonImage)){
                    Picasso.with(WagonApplication.getInstance()).load(wagonImage).centerCrop().fetch()
                }

                if(!TextUtils.isEmpty(wagonImageSelected)){
                    Picasso.with(WagonApplication.getInstance()).load(wagonImageSelected).centerCrop().fetch()
                }

            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * Runs a query rather than a full read: children are matched on their itemModelID field. The
     * ID is passed as a Double, so model 2 is matched as 2.0 against that field.
     */
    fun getPackagePropertiesForModel(mWagonModelID: Int, mWagonModelsListener: WagonItemPropertiesListener) {

        if (mFirebaseInstance != null) {

            mFirebaseInstance?.reference?.child(PACKAGE_PROPERTIES_REFERENCE)?.orderByChild("itemModelID")
                ?.equalTo(mWagonModelID.toDouble())
                ?.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {
                        mWagonModelsListener.onFailed()
                    }

                    override fun onDataChange(p0: DataSnapshot) {
                        val mWagonItemList = ArrayList<WagonItemProperty?>()
                        for (item in p0.children) {
                            mWagonItemList.add(item.getValue(WagonItemProperty::class.java))
                        }

                        // Called with an empty list when no child matches the model ID; a null
                        // entry is added when a child does not map to WagonItemProperty.
                        mWagonModelsListener.onSuccess(mWagonItemList)

                        prefetchPropertiesImages(mWagonItemList)

                    }
                })
        } else mWagonModelsListener.onFailed()
    }

    /**
     * Works the same way as prefetchImages, but reads itemImage and itemImageSelected from each
     * property.
     */
    private fun prefetchPropertiesImages(mWagonItemList: ArrayList<WagonItemProperty?>) {

        try {
            for (item in mWagonItemList) {
                val wagonImage = item?.itemImage
                val wagonImageSelected =  item?.itemImageSelected

                if(!TextUtils.isEmpty(wagonImage)){
                    Picasso.with(WagonApplication.getInstance()).load(wagonImage).centerCrop().fetch()
                }

                if(!TextUtils.isEmpty(wagonImageSelected)){
                    Picasso.with(WagonApplication.getInstance()).load(wagonImageSelected).centerCrop().fetch()
                }

            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * This query has the same shape as getPackagePropertiesForModel, but reads package_types and
     * maps the children to WagonItemSize.
     */
    fun getPackageTypesForModel(mWagonModelID: Int, mWagonModelsListener: WagonItemTypeListener) {
        if (mFirebaseInstance != null) {
            mFirebaseInstance?.reference?.child(PACKAGE_TYPE_REFERENCE)?.orderByChild("itemModelID")
                ?.equalTo(mWagonModelID.toDouble())
                ?.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {
                        mWagonModelsListener.onFailed()
                    }

                    override fun onDataChange(p0: DataSnapshot) {
                        val mWagonItemList = ArrayList<WagonItemSize?>()
                        for (item in p0.children) {
                            mWagonItemList.add(item.getValue(WagonItemSize::class.java))
                        }
                        mWagonModelsListener.onSuccess(mWagonItemList)

                        prefetchTypesImages(mWagonItemList)
                    }
                })
        } else mWagonModelsListener.onFailed()
    }

    /**
     * Works the same way as prefetchPropertiesImages, for the item sizes returned by
     * getPackageTypesForModel.
     */
    private fun prefetchTypesImages(mWagonItemList: ArrayList<WagonItemSize?>) {

        try {
            for (item in mWagonItemList) {
                val wagonImage = item?.itemImage
                val wagonImageSelected =  item?.itemImageSelected

                if(!TextUtils.isEmpty(wagonImage)){
                    Picasso.with(WagonApplication.getInstance()).load(wagonImage).centerCrop().fetch()
                }

                if(!TextUtils.isEmpty(wagonImageSelected)){
                    Picasso.with(WagonApplication.getInstance()).load(wagonImageSelected).centerCrop().fetch()
                }

            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Loads every package type for the model and filters it here by itemId. onSuccess runs once
     * for each match, so it can run several times on duplicates. If nothing matches, neither
     * callback runs.
     */
    fun getItemSizeFromID(packageTypeId: Int, modelId: Int, mLookupListener: WagonItemSizeLookupListener) {
        getPackageTypesForModel(modelId, object : WagonItemTypeListener {
            override fun onSuccess(mWagonItemList: ArrayList<WagonItemSize?>) {
                mWagonItemList.forEach {
                    if (it?.itemId == packageTypeId) {
                        mLookupListener.onSuccess(it)
                    }
                }
            }

            override fun onFailed() {
                mLookupListener.onFailed()
            }
        })
    }

    /**
     * Uses the one-time read (false), so disabled models can be found too. As with the other
     * lookups, onSuccess runs per match and not at all when no model has this ID.
     */
    fun getModelFromID(modelId: Int, mLookupListener: WagonLookupListener) {
        getWagonModels(object : WagonModelsListener {
            override fun onSuccess(mWagonItemList: ArrayList<WagonItem?>) {

                mWagonItemList.forEach {
                    if (it?.modelID == modelId) {
                        mLookupListener.onSuccess(it)
                    }
                }
            }

            override fun onFailed() {
                mLookupListener.onFailed()
            }
        }, false)
    }

    /**
     * Matches on itemPropertyId even though the parameter is named packageTypeId. It reports one
     * success per match and stays silent when there is no match.
     */
    fun getItemPackageProperty(packageTypeId: Int, modelId: Int, mLookupListener: WagonItemPropertiesLookupListener) {
        getPackagePropertiesForModel(modelId, object : WagonItemPropertiesListener {
            override fun onSuccess(mWagonItemList: ArrayList<WagonItemProperty?>) {
                mWagonItemList.forEach {
                    if (it?.itemPropertyId == packageTypeId) {
                        mLookupListener.onSuccess(it)
                    }
                }
            }

            override fun onFailed() {
                mLookupListener.onFailed()
            }
        })
    }

    /**
     * Reads "bounds" once. This node is not marked keepSynced, so unlike the other three nodes it
     * has no local copy kept up to date.
     */
    fun getLocationBounds(mWagonLocationBoundListener: WagonLocationBoundListener) {
        if (mFirebaseInstance != null) {
            mFirebaseInstance?.reference?.child(LOCATION_BOUNDS_REFERENCE)
                ?.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {
                        mWagonLocationBoundListener.onFailed()
                    }

                    override fun onDataChange(p0: DataSnapshot) {
                        val mLocationBounds = ArrayList<LocationBounds>()
                        // If a child fails to convert, the loop ends, and the bounds read so far
                        // are still passed to onSuccess. The list may be partial or empty.
                        try {
                            for (item in p0.children) {
                                mLocationBounds.add(item.getValue(LocationBounds::class.java))
                            }
                        } catch (ignored: Exception) {
                        }
                        mWagonLocationBoundListener.onSuccess(mLocationBounds)
                    }
                })
        } else mWagonLocationBoundListener.onFailed()
    }

    /**
     * Maps a model number to its map marker drawable. Any value other than 2 or 3 keeps the small
     * car default, so 1, 0 and 7 all return ic_small_car_blip.
     */
    fun getTopDownIcon(mSelectedModel: Int): Int {
        var drawable = R.drawable.ic_small_car_blip
        when (mSelectedModel) {
            1 -> drawable = R.drawable.ic_small_car_blip
            2 -> drawable = R.drawable.ic_half_truck_blip
            3 -> drawable = R.drawable.ic_full_truck_blip
        }
        return drawable
    }

    /**
     * Used by getWagonModels. The list may hold nulls in the one-time read.
     */
    interface WagonModelsListener {
        fun onSuccess(mWagonItemList: ArrayList<WagonItem?>)
        fun onFailed()
    }

    interface WagonItemPropertiesListener {
        fun onSuccess(mWagonItemList: ArrayList<WagonItemProperty?>)
        fun onFailed()
    }

    interface WagonItemTypeListener {
        fun onSuccess(mWagonItemList: ArrayList<WagonItemSize?>)
        fun onFailed()
    }

    /**
     * The lookup listeners below carry a single matched item despite the parameter name. They are
     * called once per match, and no callback runs at all when there is no match.
     */
    interface WagonLookupListener {
        fun onSuccess(mWagonItemList: WagonItem?)
        fun onFailed()
    }

    interface WagonItemSizeLookupListener {
        fun onSuccess(mWagonItemList: WagonItemSize?)
        fun onFailed()
    }

    interface WagonItemPropertiesLookupListener {
        fun onSuccess(mWagonItemList: WagonItemProperty?)
        fun onFailed()
    }

    /**
     * getLocationBounds always passes a list, never null, though the type allows null.
     */
    interface WagonLocationBoundListener {
        fun onSuccess(mLocationBoundsList: ArrayList<LocationBounds>?)
        fun onFailed()
    }
}
