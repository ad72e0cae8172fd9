package com.talmeto.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Adds a marker with a drawable or a ready bitmap (such as an address window) as its icon.
 * A null map or a missing image adds nothing.
 */
class CustomDrawMarker private constructor(private val mContext: Context) {

    companion object {
        @JvmStatic
        fun getInstance(context: Context): CustomDrawMarker {
            return CustomDrawMarker(context)
        }
    }

    fun draw(map: GoogleMap?, location: LatLng, drawable: BitmapDrawable?, title: String) {
        val bitmap = drawable?.bitmap ?: return
        map?.addMarker(MarkerOptions().position(location).title(title)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
    }

    fun draw(map: GoogleMap?, location: LatLng, @DrawableRes resDrawable: Int, title: String) {
        val drawable = ContextCompat.getDrawable(mContext, resDrawable) ?: return
        // Drawn onto a bitmap so that vector and shape drawables work as well as image files.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1),
                drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        draw(map, location, BitmapDrawable(mContext.resources, bitmap), title)
    }
}
