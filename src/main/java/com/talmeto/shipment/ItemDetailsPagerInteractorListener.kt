/*
 * Defines the callbacks the pager's pages use to share image, shipment-request and fare state with
 * their host, and to report whether each step's validation passed or failed.
 */
package com.talmeto.shipment

import com.talmeto.models.requests.ShipmentRequest
import com.talmeto.models.response.FareModelCalculationResponse
import com.talmeto.services.api.ItemFavouritesResponseData

interface ItemDetailsPagerInteractorListener {

    fun getImageHashMap(): HashMap<String, String>

    fun getImageFilePathsList(): HashSet<String>

    /**
     * The URL map and the file-path set are replaced together in one call, so they change as a
     * pair.
     */
    fun setImageHashMap(
        mUrlHashMap: HashMap<String, String>,
        mImageFilePathList: HashSet<String>
    )

    fun getSelectedModelID(): Int

    fun onShipmentInformationValidated()

    fun onShipmentInformationFailed(mMessage : String)

    fun onShipmentHandleOptionsValidated()

    fun onShipmentHandleOptionsFailed()

    fun onShipmentSummaryValidated()

    fun onShipmentSummaryFailed()

    fun importFromSavedPackages(mItemFavouritesResponseData: ItemFavouritesResponseData)

    fun getShipmentRequestData(): List<ShipmentRequest>
    fun setShipmentRequestData(mShipmentRequest: List<ShipmentRequest>)

    /**
     * Fare data is nullable both ways, so a caller can clear it by passing null.
     */
    fun getFareData(): FareModelCalculationResponse.FareData?
    fun setFareData(mFare: FareModelCalculationResponse.FareData?)

    fun isPackageFromFavourites(): Boolean

}

