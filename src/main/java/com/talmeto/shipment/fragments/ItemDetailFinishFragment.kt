/*
 * Shows the last page of a shipment item pager: once its view exists, it reads shipment requests
 * from a pager listener and shows either a scheduled summary or an ongoing one. The listener comes
 * from getInstance or, if unset, from the host activity in onAttach, so it is in place before
 * onViewCreated reads it. Both branches end the host activity with RESULT_OK from the same button,
 * and the ongoing branch first opens the tracking screen.
 */
package com.talmeto.shipment.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talmeto.R
import com.talmeto.base.BasePagerFragment
import com.talmeto.commons.views.WagonButton
import com.talmeto.home.HomeActivity
import com.talmeto.home.ShipmentDetailTrackingActivity
import com.talmeto.models.requests.ShipmentRequest
import com.talmeto.shipment.ItemDetailsPagerInteractorListener
import com.talmeto.utils.WagonTextView
import java.io.Serializable

class ItemDetailFinishFragment : BasePagerFragment() {
    var mShipmentRequest: List<ShipmentRequest>? = null
    /**
     * Shows the root layout and animates it; any exception, including requireView throwing when no
     * view exists yet, is swallowed so the reveal call never crashes the pager.
     */
    override fun initRevealAnimation() {
        try {
            Log.d("ItemsInformation", "initRevealAnimation")
            if (requireView().findViewById<View>(R.id.rootConstraintLayout) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout).visibility = View.VISIBLE
                startAnimation(activity, requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_item_detail_finish, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets a static flag on HomeActivity as soon as this page's view is built, before any
        // request data is read.
        HomeActivity.isShipmentDone = true
        // This comes from the listener that getInstance or onAttach set.
        mShipmentRequest = mItemDetailsPagerInteractorListener.getShipmentRequestData()

        // Only the first request picks the branch: scheduled equal to 1 shows the scheduled state,
        // while a null list or any other scheduled value goes to the else branch.
        if (mShipmentRequest?.get(0)?.scheduled == 1) {
            Log.d("TrackingActivity", "check false")

            requireView().findViewById<AppCompatImageView>(R.id.ic_shipment_summary_iv)
                .setImageResource(R.drawable.ic_schedule_success)

            requireView().findViewById<WagonTextView>(R.id.ic_shipment_summary_title_tv).text =
                getString(R.string.shipment_scheduled)

            requireView().findViewById<WagonTextView>(R.id.ic_shipment_summary_description_tv).text =
                getString(R.string.driver_will_be_assigned_shortly)

            // Here the button becomes a plain OK that closes the host activity with RESULT_OK
            // without opening tracking.
            requireView().findViewById<WagonButton>(R.id.ic_shipment_summary_shipment_tracking_button)
                .visibility = View.VISIBLE

            requireView().findViewById<WagonButton>(R.id.ic_shipment_summary_shipment_tracking_button).text =
                getString(R.string.ok)

            requireView().findViewById<WagonButton>(R.id.ic_shipment_summary_shipment_tracking_button)
                .setOnClickListener {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }

        } else {
            // With a null list nothing changes, so the image, texts and button keep the state the
            // layout was inflated with.
            if (mShipmentRequest != null) {
                Log.d("TrackingActivity", "check true")

                requireView().findViewById<WagonButton>(R.id.ic_shipment_summary_shipment_tracking_button).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.ic_shipment_summary_iv)
                    .setImageResource(R.drawable.ic_success_ongoing)
                requireView().findViewById<WagonButton>(R.id.ic_shipment_summary_shipment_tracking_button)
                    .setOnClickListener {
                        val intent = Intent(activity, ShipmentDetailTrackingActivity::class.java)
                        // Each value is cast to Serializable? so putExtra uses its Serializable
                        // overload; a null value is still stored under its key.
                        intent.putExtra(
                            "shipment_id",
                            mShipmentRequest?.get(0)?.shipmentId as Serializable?
                        )
                        intent.putExtra(
                            "shipment_otp",
                            mShipmentRequest?.get(0)?.shipmentOtp as Serializable?
                        )
                        intent.putExtra(
                            "estimated_time",
                            mShipmentRequest?.get(0)?.estimatedTime as Serializable?
                        )
                        // Tracking starts before finish, so it opens from this activity, which
                        // then closes with RESULT_OK.
                        startActivity(intent)
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    }
            }
        }

    }

    /**
     * Set by getInstance on the instance it returns. An instance the system re-creates (on
     * rotation or process restore) takes its host activity in onAttach instead.
     */
    private lateinit var mItemDetailsPagerInteractorListener: ItemDetailsPagerInteractorListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The isInitialized check keeps a listener given by getInstance; only a re-created
        // instance falls back to the host, which must implement the interface or the cast throws.
        if (!::mItemDetailsPagerInteractorListener.isInitialized) mItemDetailsPagerInteractorListener = context as ItemDetailsPagerInteractorListener
    }

    companion object {
        fun getInstance(
            pagerInteractorListener: ItemDetailsPagerInteractorListener
        ): ItemDetailFinishFragment {
            val fragment = ItemDetailFinishFragment()
            fragment.mItemDetailsPagerInteractorListener = pagerInteractorListener
            return fragment
        }
    }
}
