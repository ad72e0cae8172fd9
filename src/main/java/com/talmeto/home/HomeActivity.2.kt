package com.talmeto.home

import android.location.Location
import android.view.View
import android.widget.Toast
import com.google.android.gms.maps.OnMapReadyCallback
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.models.Custom.AddressSelectionModal
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : WagonActivity(), NavigationAdapter.NavigationCallbacks, OnMapReadyCallback {

    private var closeButtonPadding: Int = 0

    // These slots live in the companion object, so every instance of this activity shares them,
    // and they outlive any single instance. mFromLocation is the origin and mToLocation1 to
    // mToLocation5 are drop points, so there are never more than five drops.
    companion object {
        var mFromLocation: AddressSelectionModal? = null
        var mToLocation1: AddressSelectionModal? = null
        var mToLocation2: AddressSelectionModal? = null
        var mToLocation3: AddressSelectionModal? = null
        var mToLocation4: AddressSelectionModal? = null
        var mToLocation5: AddressSelectionModal? = null

        /**
         * Picks the slot that checkProceed writes mLocationTemp into: 0 is the origin and 1 to 5
         * are drop points.
         */
        var multiShipmentLevel: Int = 0

        var isMultiShipmentEnabled: Boolean = false

        var mLocationTemp: AddressSelectionModal? = null
    }


    // Removes the given drop point and shifts the following drop points up by one.
    private fun removeChildDropPoint(dropPointNumber: Int) {

        // Each branch recurses into the next number, so every row after the removed one is shifted
        // or cleared down to slot 5. For example, with drops 1 to 3 set, removing 1 moves 2 into 1
        // and 3 into 2, then clears 3, 4 and 5.
        when (dropPointNumber) {
            1 -> {
                // With no second drop, removing the first turns the close button back into a plain
                // marker, undoing showConfirmButton.
                if (mToLocation2 == null) {
                    multiShipmentLevel = 0
                    mToLocation1 = null
                    toLocationET1.text = ""
                    primaryOvalIV.setImageDrawable(resources.getDrawable(R.drawable.ic_to_point_marker))
                    primaryOvalIV.isClickable = false
                    primaryOvalIV.setPadding(0, 0, 0, 0)
                    primaryOvalIV.background = null

                    btnAddDropPoint2.visibility = View.GONE

                    toLocationETLayout2.visibility = View.GONE
                    removeAddress2.visibility = View.GONE
                    ovalDividerView2.visibility = View.GONE
                } else {
                    mToLocation1 = mToLocation2
                    toLocationET1.text = mToLocation1?.getFinalAddress()
                    try {
                        removeChildDropPoint(2)
                    } catch (e: Throwable) {
                        throw e
                    }

                }

            }
            2 -> {
                if (mToLocation3 == null) {
                    toLocationETLayout2.visibility = View.GONE
                    removeAddress2.visibility = View.GONE
                    ovalDividerView2.visibility = View.GONE
                    btnAddDropPoint2.visibility = View.VISIBLE
                    multiShipmentLevel = 1
                    mToLocation2 = null
                    toLocationET2.text = ""
                    removeChildDropPoint(3)
                } else {
                    mToLocation2 = mToLocation3
                    toLocationET2.text = mToLocation2?.getFinalAddress()
                    removeChildDropPoint(3)

                }

            }
            3 -> {
                if (mToLocation4 == null) {
                    toLocationETLayout3.visibility = View.GONE
                    removeAddress3.visibility = View.GONE
                    ovalDividerView3.visibility = View.GONE
                    btnAddDropPoint3.visibility = View.VISIBLE
                    multiShipmentLevel = 2
                    mToLocation3 = null
                    toLocationET3.text = ""
                    removeChildDropPoint(4)
                } else {
                    mToLocation3 = mToLocation4
                    toLocationET3.text = mToLocation3?.getFinalAddress()
                    removeChildDropPoint(4)
                }
            }
            4 -> {
                if (mToLocation5 == null) {
                    toLocationETLayout4.visibility = View.GONE
                    removeAddress4.visibility = View.GONE
                    ovalDividerView4.visibility = View.GONE
                    btnAddDropPoint4.visibility = View.VISIBLE
                    multiShipmentLevel = 3
                    mToLocation4 = null
                    toLocationET4.text = ""
                    removeChildDropPoint(5)
                } else {
                    mToLocation4 = mToLocation5
                    toLocationET4.text = mToLocation4?.getFinalAddress()
                    removeChildDropPoint(5)

                }
            }
            5 -> {
                toLocationETLayout5.visibility = View.GONE
                removeAddress5.visibility = View.GONE
                ovalDividerView5.visibility = View.GONE
                btnAddDropPoint5.visibility = View.VISIBLE
                multiShipmentLevel = 4
                mToLocation5 = null
                toLocationET5.text = ""
            }
        }

    }


    private fun hideAdapterViewsAndShowOnly(boxNumber: Int) {
        // Set before opening the selection because checkProceed reads this level to decide which
        // slot gets the result.
        multiShipmentLevel = boxNumber
        openSelection()
    }


    private fun checkProceed() {
        // A pick that equals any point already held, in any slot, is thrown away and no slot
        // changes.
        if (invalidLocation(mLocationTemp?.mLocation())) {
            mLocationTemp = null
            return
        }

        when (multiShipmentLevel) {
            0 -> {
                mFromLocation = mLocationTemp
                fromLocationET.text = mFromLocation?.getFinalAddress()
            }
            1 -> {
                mToLocation1 = mLocationTemp
                toLocationET1.text = mToLocation1?.getFinalAddress()
            }
            2 -> {
                mToLocation2 = mLocationTemp
                toLocationET2.text = mToLocation2?.getFinalAddress()
            }
            3 -> {
                mToLocation3 = mLocationTemp
                toLocationET3.text = mToLocation3?.getFinalAddress()
            }
            4 -> {
                mToLocation4 = mLocationTemp
                toLocationET4.text = mToLocation4?.getFinalAddress()
            }
            5 -> {
                mToLocation5 = mLocationTemp
                toLocationET5.text = mToLocation5?.getFinalAddress()
            }
        }

        // Cleared on both paths so an old pick is never written into a later slot.
        mLocationTemp = null

        if (isMultiShipmentEnabled) {

            // The rest of the UI only updates once both the origin and the first drop are set.
            if(mFromLocation == null && mToLocation1==null){

            }
            else if (mFromLocation != null && mToLocation1 != null) {
                manageMultiShipmentLevelUi()
            }
        } else {
            if (mFromLocation != null && mToLocation1 != null) {
                checkOriginDestination()
            }
        }
    }

    private fun showConfirmButton() {
        // The add button for drop 2 only appears while that slot is still empty.
        if (mToLocation2 == null) btnAddDropPoint2.visibility = View.VISIBLE
        confirmSelection.visibility = View.VISIBLE
        primaryOvalIV.setImageDrawable(resources.getDrawable(R.drawable.ic_close_white_old))
        primaryOvalIV.isClickable = true
        primaryOvalIV.setPadding(closeButtonPadding, closeButtonPadding, closeButtonPadding, closeButtonPadding)
        primaryOvalIV.background = resources.getDrawable(R.drawable.background_remove_button)
    }

    private fun manageMultiShipmentLevelUi() {
        // Levels 2 to 4 show the add button for the next slot only if it is empty. Level 5 shows
        // nothing because there is no sixth slot.
        when (multiShipmentLevel) {
            0 -> {
                showConfirmButton()
            }

            1 -> {
                showConfirmButton()
            }
            2 -> {
                if (mToLocation3 == null) btnAddDropPoint3.visibility = View.VISIBLE
            }

            3 -> {
                if (mToLocation4 == null) btnAddDropPoint4.visibility = View.VISIBLE
            }

            4 -> {
                if (mToLocation5 == null) btnAddDropPoint5.visibility = View.VISIBLE
            }

        }
    }

    // Returns true and shows a toast when any two selected points share the same coordinates.
    private fun invalidLocation(): Boolean {
        // Empty slots add null entries, and the filter never matches null, so they never count as
        // duplicates.
        val locationsToCheck: List<Location?> = listOf(
            mFromLocation?.mLocation() ?: null,
            mToLocation1?.mLocation() ?: null,
            mToLocation2?.mLocation() ?: null,
            mToLocation3?.mLocation() ?: null,
            mToLocation4?.mLocation() ?: null,
            mToLocation5?.mLocation() ?: null
        )

        var duplicatesCount = 0

        for (location in locationsToCheck) {
            // Coordinates must match exactly as doubles. The match list includes the point itself,
            // so a count above 1 means another point shares its coordinates.
            val sameLocations = locationsToCheck.filter {locationsToCheck ->
                locationsToCheck != null && location != null &&
                        locationsToCheck.latitude == location.latitude && locationsToCheck.longitude == location.longitude
            }
            duplicatesCount = sameLocations.size
            if (duplicatesCount > 1) {
                // Stops at the first duplicate. Otherwise the count left behind is from the last
                // entry checked.
                break
            }
        }

        if(duplicatesCount>1){
            Toast.makeText(this, getString(R.string.two_points_cannot_be_same), Toast.LENGTH_LONG).show()
        }

        return duplicatesCount > 1
    }

    // Returns true and shows an alert when the given location equals one of the selected points.
    private fun invalidLocation(mCompareLocation: Location?): Boolean {
        val locationsToCheck: List<Location?> = listOf(
            mFromLocation?.mLocation() ?: null,
            mToLocation1?.mLocation() ?: null,
            mToLocation2?.mLocation() ?: null,
            mToLocation3?.mLocation() ?: null,
            mToLocation4?.mLocation() ?: null,
            mToLocation5?.mLocation() ?: null
        )

        // Unlike the overload without arguments, a single match is enough here, because
        // mCompareLocation is not one of the listed slots.
        val sameLocations = locationsToCheck.filter {locationsToCheck ->
            locationsToCheck != null && mCompareLocation != null &&
                    locationsToCheck.latitude == mCompareLocation.latitude && locationsToCheck.longitude == mCompareLocation.longitude
        }

        val duplicatesCount = sameLocations.size
        if(duplicatesCount>0){
            showAlertPopup(R.string.two_points_cannot_be_same)
        }
        return duplicatesCount > 0
    }
}
