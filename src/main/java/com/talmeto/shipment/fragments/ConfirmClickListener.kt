/*
 * Validates ItemsInformationFragment's form when confirm is tapped, then either opens the cash
 * payment details dialog or saves the shipment details straight away.
 */
package com.talmeto.shipment.fragments

import android.view.View
import com.talmeto.R
import com.talmeto.utils.WagonEditText

internal class ConfirmClickListener(val mFragment: ItemsInformationFragment) :
    View.OnClickListener {

    override fun onClick(view: View) {

        val itemNameET = mFragment.requireView().findViewById<WagonEditText>(R.id.itemNameET)

        // An empty package name stops here with an alert, and the value is checked only after it.
        if (itemNameET.text.toString().isEmpty()) {
            mFragment.showMsgAlert(mFragment.getString(R.string.enter_package_name))
        } else {
            // The item value is not required for model 4
            if (mFragment.mItemDetailsPagerInteractorListener.getSelectedModelID() != 4)
                if (mFragment.requireView().findViewById<WagonEditText>(R.id.valueItemET).text.toString().isEmpty()) {
                    mFragment.showMsgAlert(mFragment.getString(R.string.enter_package_value))
                    return
                }

            // Cash orders are not saved here; the dialog gets the entered value and a listener
            // wrapping this one.
            if (mFragment.isCashCheck) {
                // activity!! throws if the fragment is detached from its activity.
                val supportFragmentManager = mFragment.activity!!.supportFragmentManager
                mFragment.invoiceFragment = CashPayDetailsDialogFragment.getInstance(
                    ItemsInformationFragmentOnContinueListener(
                        this
                    ),
                    "", mFragment.requireView().findViewById<WagonEditText>(R.id.valueItemET).text.toString(), ""
                )
                mFragment.invoiceFragment?.show(
                    supportFragmentManager,
                    "InvoiceFragment_tag"
                )
                return
            }
            // This is reached only when validation passed and the order is not cash.
            mFragment.saveShipmentDetails("", "", "")
        }
    }

}
