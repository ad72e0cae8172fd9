package com.talmeto.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Lets the user take a photo or pick an image from the gallery. The caller passes its
 * onActivityResult here; the image is then copied to a file in the cache folder and its path is
 * handed to the callback.
 */
class ImageFetcher {

    interface OnImageAddedCallback {
        fun onImageAdded(path: String, requestCode: Int)
    }

    companion object {
        const val REQUEST_CAMERA = 201
        const val REQUEST_GALLERY = 202
    }

    private var mContext: Context? = null
    private var mCallback: OnImageAddedCallback? = null

    fun showSelectImageDialog(activity: Activity, callback: OnImageAddedCallback) {
        showSelectImageDialog(activity, callback) { intent, requestCode ->
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The intent is started from the fragment, so the result comes back to the fragment.
     */
    fun showSelectImageDialog(fragment: Fragment, callback: OnImageAddedCallback) {
        showSelectImageDialog(fragment.requireActivity(), callback) { intent, requestCode ->
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    private fun showSelectImageDialog(activity: Activity, callback: OnImageAddedCallback,
                                      start: (Intent, Int) -> Unit) {
        mContext = activity.applicationContext
        mCallback = callback
        AlertDialog.Builder(activity)
                .setItems(arrayOf("Camera", "Gallery")) { _, which ->
                    if (which == 0) {
                        start(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
                    } else {
                        start(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
                    }
                }
                .show()
    }

    /**
     * Other request codes, a cancelled pick or an image that cannot be read are ignored. The
     * camera returns its picture as the "data" bitmap extra, the gallery as a content Uri.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) return
        if (resultCode != Activity.RESULT_OK || data == null) return
        val context = mContext ?: return
        val file = File(context.cacheDir, "image_" + System.currentTimeMillis() + ".jpg")
        try {
            if (requestCode == REQUEST_CAMERA) {
                val bitmap = data.extras?.get("data") as? Bitmap ?: return
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            } else {
                val uri = data.data ?: return
                val input = context.contentResolver.openInputStream(uri) ?: return
                input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
            }
        } catch (e: IOException) {
            return
        }
        mCallback?.onImageAdded(file.absolutePath, requestCode)
    }
}
