/*
 * Receives the invoice number, amount and date confirmed in the cash dialog.
 */
package com.talmeto.shipment.fragments

interface CashSelectListener {
    fun onContinue(invoice_no: String, invoice_amount: String , invoice_date : String)

}
