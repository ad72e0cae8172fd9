/*
 * Shows a non-cancelable dialog with a shipment's pickup code as text and as a QR image, and lets
 * the user share that image and a message through the system chooser. getInstance stores the
 * shipment in the fragment arguments, and onCreateView reads it back. onViewCreated then fills the
 * views and builds the QR bitmap into mPickupQRBitmap. A later tap on the share layout writes that
 * bitmap to the media store with getImageUri and sends the resulting URI. Write-storage permission
 * is requested when the view is created, but the share handler does not check whether it was
 * granted.
 */
package com.talmeto.home

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.talmeto.R
import com.talmeto.models.response.Shipment
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences

import io.zaltarix.androidlibrary.base.BaseDialogFragment

import java.io.ByteArrayOutputStream

class ShipmentPickupQRDialogFragment : BaseDialogFragment() {
    /**
     * Read from arguments in onCreateView; if the argument is missing it stays null, and no code
     * text or QR image is set.
     */
    var mShipment: Shipment? = null
    /**
     * Set only by generateBarCode, so it stays null when there is no shipment and sharing then
     * passes a null URI.
     */
    private var mPickupQRBitmap: Bitmap? = null

    companion object {
        fun getInstance(mShipment: Shipment) : ShipmentPickupQRDialogFragment {
            val dialogFragment = ShipmentPickupQRDialogFragment()
            val args = Bundle()
            // The "shipment" key must match the lookup in onCreateView.
            args.putParcelable("shipment", mShipment)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Color 0 is fully transparent, so only the inflated layout's own background shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mShipment = arguments?.getParcelable("shipment")
        // Back presses and outside touches cannot close the dialog; only the close icon dismisses
        // it.
        isCancelable = false
        return inflater.inflate(R.layout.dialog_shipment_pickup_code_qr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mShipment?.let {
            requireView().findViewById<WagonTextView>(R.id.shipment_pickup_code_tv).text =
                "Code : ${it.pickup_code}"
            generateBarCode(it.pickup_code)
        }
        requireView().findViewById<LinearLayout>(R.id.shipment_pickup_code_share_layout)
            .setOnClickListener {
                // Every tap inserts a new image into the media store.
                val imageUri = getImageUri(activity, mPickupQRBitmap)
                // With no shipment this passes an empty string as the code.
                sharePickupCodeIntent(imageUri, "" + (mShipment?.pickup_code ?: ""))
            }
        requireView().findViewById<ImageView>(R.id.payment_details_close).setOnClickListener {
            this.dismiss()
        }
        // The permission result goes to the activity; this dialog does not wait for it.
        activity?.let {
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    it,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSION_CALLBACK_CONSTANT
                )
            }
        }
    }

    private fun sharePickupCodeIntent(imageUri: Uri?, mPickupCode: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
        // The sender name is read from preferences when the share happens.
        var shareData = "${UserPreferences().getName()} has shared a pick up code for a shipment."
        shareData+=" Pickup code is $mPickupCode. Share this pickup code or show the this image to the driver to proceed with the shipment"
        intent.putExtra(Intent.EXTRA_TEXT, shareData)
        intent.type = "image/jpeg"
        startActivity(Intent.createChooser(intent, "Share Pickup Code"))
    }

    private fun generateBarCode(pickup_code: Int) {
        val encoder = BarcodeEncoder()
        // The Int code is encoded as its decimal string, for example 4821 as "4821", in a 600 by
        // 600 pixel QR image.
        mPickupQRBitmap = encoder.encodeBitmap("" + pickup_code, BarcodeFormat.QR_CODE, 600, 600)
        requireView().findViewById<ImageView>(R.id.payment_details_barcode_iv)
            .setImageBitmap(mPickupQRBitmap)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations =
            R.style.dialogAanimation
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the dialog resumes and widens the window to full width; the !! operators
        // throw if there is no dialog or no window.
        dialog!!.window!!.apply {
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = params
        }
    }

    /**
     * Request code sent with the storage permission request.
     */
    private val PERMISSION_CALLBACK_CONSTANT = 12

    // Saves the QR bitmap to the media store and returns its URI, or null on failure.
    fun getImageUri(inContext: Context?, inImage: Bitmap?): Uri? {
        // Without a context or a bitmap there is nothing to save, so the method returns null.
        if (inContext == null || inImage == null)
            return null
        return try {
            val bytes = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            // The title is "PickupQRCode" plus shipment_id, for example "PickupQRCode42". With no
            // id, pickup_code follows "NULL", giving "PickupQRCodeNULL4821". With no shipment at
            // all, the title is "PickupQRCodeNULLNULL".
            val path = MediaStore.Images.Media.insertImage(
                inContext.contentResolver,
                inImage,
                "PickupQRCode${mShipment?.shipment_id ?: "NULL${mShipment?.pickup_code ?: "NULL"}"}",
                null
            )
            // If insertImage returns null, Uri.parse throws, and the catch turns that into a null
            // result.
            Uri.parse(path)
        } catch (e: Exception) {
            // Sharing still opens the chooser, only without an image stream.
            null
        }
    }

}
