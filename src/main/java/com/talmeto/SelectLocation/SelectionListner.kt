/*
 * Callback through which the saved-address list hands a complete address selection to its host.
 */
package com.talmeto.SelectLocation

import com.talmeto.models.Custom.AddressSelectionModal

interface SelectionListner {
    fun onSelectCompleted(addressSelectionModal: AddressSelectionModal)
}
