/*
 * Shows a non-cancelable dialog for rating a driver, built from one of two payloads: a Shipment
 * stored under "shipment" or a ShipmentDetailsResponse stored under "driver". Each getInstance
 * puts its payload in the arguments and sets the listener straight on the instance. onCreateView
 * reads the payload into fields, and onViewCreated uses those fields to fill the driver photo,
 * name, route map and fare. It also wires the buttons so that a submitted rating and comment, or a
 * cancel, go back to the listener.
 */
package com.talmeto.home

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatRatingBar
import com.talmeto.R
import com.talmeto.base.WagonDialogFragment
import com.talmeto.commons.views.WagonButton
import com.talmeto.models.response.Shipment
import com.talmeto.models.response.ShipmentDetailsResponse
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WagonEditText
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.utils.Utilities
import de.hdodenhof.circleimageview.CircleImageView

class ShipmentRatingDialog : WagonDialogFragment() {


    /**
     * Read from the "shipment" argument in onCreateView. When it is non-null, it supplies the
     * photo and name, and also the map and fare when mShipmentDetail is null.
     */
    var mShipment: Shipment? = null
    /**
     * The first driver of the first data entry. It is only set when the arguments have no
     * "shipment" key.
     */
    private var mDriver: ShipmentDetailsResponse.Data.DriverDetail? = null
    /**
     * Set only by the "driver" flow. When non-null, it supplies the map and the fare.
     */
    var mShipmentDetail: ShipmentDetailsResponse? = null

    /**
     * The caller's listener, set only by getInstance on the instance it returns. A dialog the
     * system re-creates has none and closes itself in onCreate.
     */
    lateinit var mShipmentRatingListener: ShipmentRatingDialogListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore), the dialog has no listener, so it
        // closes; the booking's detail screen still offers the rating.
        if (!::mShipmentRatingListener.isInitialized) dismissAllowingStateLoss()
    }

    /**
     * The transparent background lets the inflated layout draw its own shape. requestFeature must
     * run before the window gets content, which is why it is done here and not after the view is
     * inflated.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        // The "shipment" key is checked first and returns early. A null Shipment still stores the
        // key, so the dialog then inflates with mShipment, mDriver and mShipmentDetail all null,
        // and no name, photo, map or fare is filled in.
        if (arguments != null && arguments!!.containsKey("shipment")) {
            mShipment = arguments?.getParcelable("shipment")
            isCancelable = false
            return inflater.inflate(R.layout.dialog_shipment_rating, container, false)
        }


        if (arguments != null && arguments!!.containsKey("driver")) {
            mShipmentDetail =
                arguments!!.getParcelable("driver")
            // Requires data to be non-null with at least one entry, and that entry's driverDetails
            // to be non-null and non-empty.
            mDriver = mShipmentDetail!!.data!![0]!!.driverDetails!![0]
        }
        isCancelable = false
        return inflater.inflate(R.layout.dialog_shipment_rating, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The rating and comment are read when the button is tapped. The click does not dismiss
        // the dialog, so closing is left to the listener.
        requireView().findViewById<WagonButton>(R.id.confirmCL).setOnClickListener {
            // A rating of zero stars is not submitted
            if (requireView().findViewById<AppCompatRatingBar>(R.id.ratingBar).rating > 0) {
                mShipmentRatingListener.initRating(
                    requireView().findViewById<AppCompatRatingBar>(R.id.ratingBar).rating,
                    requireView().findViewById<WagonEditText>(R.id.ratingBarCommentET).text.toString()
                )

            }

        }
        // Unlike the close icon, this only notifies the listener and leaves the dialog open.
        requireView().findViewById<WagonTextView>(R.id.confirmCancelShipment)
            .setOnClickListener {
                mShipmentRatingListener.cancelRating()
            }
        // The let block ends in an assignment and yields Unit, so the mDriver branch runs only
        // when mShipment is null.
        mShipment?.let {
            // The image is center-cropped to 100×100 for the circular view. dummy_user shows while
            // it loads and if loading fails.
            PicassoCache.getPicassoInstance(activity).load(mShipment?.driver_image)
                .error(
                    R.drawable.dummy_user
                )
                .placeholder(R.drawable.dummy_user).centerCrop()
                .resize(
                    100,
                    100
                ).into(requireView().findViewById<CircleImageView>(R.id.ratingDriverIV))


            requireView().findViewById<WagonTextView>(R.id.ratingDriverNameTV)
                .text = it.driver_name ?: ""
        } ?: mDriver?.let {

            // Only the "driver" flow replaces the heading and description texts. The "shipment"
            // flow keeps the texts from the layout.
            requireView().findViewById<WagonTextView>(R.id.fromLocationET).text = "Rate Driver"

            requireView().findViewById<WagonTextView>(R.id.fromLocationETDescription).text =
                "Please take a moment to rate the driver."


            PicassoCache.getPicassoInstance(activity).load(it.image).error(
                R.drawable.dummy_user
            )
                .placeholder(R.drawable.dummy_user).centerCrop()
                .resize(
                    100,
                    100
                ).into(requireView().findViewById<CircleImageView>(R.id.ratingDriverIV))

            requireView().findViewById<WagonTextView>(R.id.ratingDriverNameTV)
                .text = it.name

        }

        // Dismisses the dialog first, then tells the listener the rating was cancelled.
        requireView().findViewById<ImageView>(R.id.payment_details_close).setOnClickListener {
            dismiss()
            mShipmentRatingListener.cancelRating()
        }

        // Any exception here, such as a null hit by the chained !!, is printed and swallowed. The
        // map and fare then stay as the layout set them. In this block, mShipmentDetail is checked
        // before mShipment, the reverse of the order used above.
        try {
            mShipmentDetail?.let {
                // The route image URL is built from the polyline plus pickup and drop points, each
                // formatted as "lat,lng", for example "29.37,47.97".
                PicassoCache.getPicassoInstance(activity).load(
                    Utilities.generateRouteImageUrl(
                        it.data!![0]!!.shipmentDetails!![0]!!.polyline!!,
                        activity!!,
                        "${it.data!![0]!!.shipmentDetails!![0]!!.pickupLatitude},${it.data!![0]!!.shipmentDetails!![0]!!.pickupLongitude}",
                        "${it.data!![0]!!.shipmentDetails!![0]!!.dropLatitude},${it.data!![0]!!.shipmentDetails!![0]!!.dropLongitude}"
                    )

                ).placeholder(R.drawable.dummy_maps)
                    .into(requireView().findViewById<ImageView>(R.id.mapIV))


                // The fare is prefixed with the kuwait_dinar string and a space. For example, a
                // fare of 3.5 shows as that string followed by " 3.5".
                requireView().findViewById<WagonTextView>(R.id.ratingDriverFareTV)
                    .text = (getString(R.string.kuwait_dinar) + " " + it.data!![0]!!.shipmentDetails!![0]!!.fare)

            } ?: mShipment?.let { shipment ->

                PicassoCache.getPicassoInstance(activity)
                    .load(
                        shipment.shipment_polyline?.let { shipmentPolyLine ->
                            Utilities.generateRouteImageUrl(
                                shipmentPolyLine,
                                activity!!,
                                "${shipment.pickup_latitude},${shipment.pickup_longitude}",
                                "${shipment.drop_latitude},${shipment.drop_longitude}"
                            )
                        }

                    )
                    .placeholder(R.drawable.dummy_maps)
                    .into(requireView().findViewById<ImageView>(R.id.mapIV))


                // When shipment_polyline is null, load receives null and only the dummy_maps
                // placeholder is set. The fare shown is shipment.total.
                requireView().findViewById<WagonTextView>(R.id.ratingDriverFareTV)
                    .text = (getString(R.string.kuwait_dinar) + " " + shipment.total)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Applies the dialogAanimation style to the dialog window's enter and exit animations.
        dialog?.window?.attributes?.windowAnimations = R.style.dialogAanimation
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, once the window exists. It stretches the dialog to full width
        // while its height wraps the content.
        val params = dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.attributes = params
    }


    companion object {
        /**
         * The listener is assigned to the field and not put in the Bundle, so only this returned
         * instance has one.
         */
        fun getInstance(
            mShipment: Shipment?,
            mShipmentRatingDialogListener: ShipmentRatingDialogListener
        ): ShipmentRatingDialog {
            val mShipmentRatingDialog =
                ShipmentRatingDialog()

            val arg = Bundle()
            arg.putParcelable("shipment", mShipment)

            mShipmentRatingDialog.mShipmentRatingListener =
                mShipmentRatingDialogListener
            mShipmentRatingDialog.arguments = arg

            return mShipmentRatingDialog
        }

        /**
         * Stores the whole details response under "driver". onCreateView later picks the driver
         * and shipment data out of it.
         */
        fun getInstance(
            mShipment: ShipmentDetailsResponse,
            mShipmentRatingDialogListener: ShipmentRatingDialogListener
        ): ShipmentRatingDialog {
            val mShipmentRatingDialog =
                ShipmentRatingDialog()
            val arg = Bundle()
            arg.putParcelable("driver", mShipment)

            mShipmentRatingDialog.mShipmentRatingListener =
                mShipmentRatingDialogListener

            mShipmentRatingDialog.arguments = arg

            return mShipmentRatingDialog
        }
    }

    /**
     * initRating receives a star count above zero and the comment text, which may be empty.
     * cancelRating is called from both the cancel link and the close icon.
     */
    interface ShipmentRatingDialogListener {
        fun initRating(mRating: Float, mComment: String)

        fun cancelRating()


    }
}
