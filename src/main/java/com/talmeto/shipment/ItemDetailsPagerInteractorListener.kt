package com.talmeto.shipment

import com.talmeto.models.requests.ShipmentRequest
import com.talmeto.models.response.FareModelCalculationResponse
import com.talmeto.services.api.ItemFavouritesResponseData

interface ItemDetailsPagerInteractorListener {

    val imageHashMap: HashMap<String, String>

    /**
     * A HashSet, so a file path added twice is kept once.
     */
    val imageFilePathsList: HashSet<String>

    fun setImageHashMap(
        mUrlHashMap: HashMap<String, String>,
        mImageFilePathList: HashSet<String>
    )

    val selectedModelID: Int

    fun onShipmentInformationValidated()

    /**
     * Unlike the handle-options and summary failures, this failure callback carries a message.
     */
    fun onShipmentInformationFailed(mMessage : String)

    fun onShipmentHandleOptionsValidated()

    fun onShipmentHandleOptionsFailed()

    fun onShipmentSummaryValidated()

    fun onShipmentSummaryFailed()

    fun importFromSavedPackages(mItemFavouritesResponseData: ItemFavouritesResponseData)

    var shipmentRequestData: List<ShipmentRequest>

    var fareData : FareModelCalculationResponse.FareData

    val isPackageFromFavourites: Boolean

}
