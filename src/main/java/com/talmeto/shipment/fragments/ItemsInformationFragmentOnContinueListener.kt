/*
 * Forwards the three invoice values from a continue callback unchanged to saveShipmentDetails on
 * the confirm listener's fragment.
 */
package com.talmeto.shipment.fragments

class ItemsInformationFragmentOnContinueListener internal constructor(private val clickListener: ConfirmClickListener) :
    CashSelectListener {

    override fun onContinue(invoice_no: String, invoice_amount: String, invoice_date: String) {
        clickListener.mFragment.saveShipmentDetails(
            invoice_no,
            invoice_amount,
            invoice_date
        )
    }
}
