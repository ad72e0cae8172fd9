/*
 * Stateless helpers shared across the app: formatting of amounts, ratings, dates and times with
 * fixed US-locale patterns, mapping shipment status codes to localized labels, building static map
 * image URLs, converting bound points into map shapes, and reading an area description from JSON.
 * Most formatters catch any exception and return an empty string, so callers get "" for null or
 * unparseable input instead of a crash. Values for the current moment come from
 * DateTimeManagement's serverCalender rather than being read here. The service getter delegates to
 * WagonServicesHelper, which keeps the one shared Retrofit service.
 */
package com.talmeto.utils.utils

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.net.Uri
import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolygonOptions
import com.google.gson.Gson
import com.talmeto.R
import com.talmeto.constants.Constants
import com.talmeto.models.response.GovernerateAreaResponse
import com.talmeto.models.response.LocationBounds
import com.talmeto.models.response.NearbyModelsResponse
import com.talmeto.services.api.WagonServices
import com.talmeto.utils.DateTimeManagement
import java.io.InputStream
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.text.Charsets

/**
 * Every getWagonService call builds a new WagonServicesHelper, but the service is held in that
 * class's companion, so all calls return the same instance.
 */
object Utilities {
    //Returns the Retrofit service instance
    fun getWagonService(): WagonServices = WagonServicesHelper().wagonServices


    /**
     * Two fixed decimals with US separators: 12.5 becomes "12.50" and 1234.567 becomes "1234.57";
     * a null amount makes format throw, which the catch turns into "".
     */
    fun formatCurrency(mAmount: Double?): String {
        return try {
            val formatter =  NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
            formatter.applyPattern("#.00")
            formatter.format(mAmount)

        } catch (ex: Exception) {
            ""
        }

    }

    fun getCityNameFromAddress(mAddress: Address?, isFrom: Boolean): String {
        // Only the first address line is used, and a null Address gives "".
        val addressLine0 = if (mAddress == null) "" else mAddress.getAddressLine(0)
        // Removes every literal "null" substring, so "null, Main St" becomes ", Main St"; a null
        // line gives "".
        return addressLine0?.replace("null", "") ?: ""
    }

    val currentTime: String get() {
        val calendar = DateTimeManagement().serverCalender
        // Fields are joined without zero padding, so 9:05:07 comes out as "9:5:7".
        return (calendar[Calendar.HOUR_OF_DAY].toString() + ":" + calendar[Calendar.MINUTE] + ":" + calendar[Calendar.SECOND])

    }

    val currentDate: String get() {
        val calendar = DateTimeManagement().serverCalender
        // SimpleDateFormat renders the calendar's instant in the device default time zone.
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(calendar.timeInMillis))

    }

    fun convertIntegerArrayToString(mSelectedPositionList: ArrayList<Int>): String {
        // No spaces are added: [2, 5, 7] becomes "2,5,7", and an empty list gives "".
        return mSelectedPositionList.joinToString (",")

    }

    fun generateRouteImageUrl(mRoute: String, mContext: Context, mFrom: String, mTo: String): String {
        // Pickup and drop markers are placed at mFrom and mTo, the key is read from resources, and
        // the encoded polyline mRoute is appended last as the path; all values are inserted as
        // given, without URL encoding.
        return "https://maps.googleapis.com/maps/api/staticmap?size=600x300&style=visibility:on&style=feature:water|element:geometry|visibility:on&style=feature:landscape|element:geometry|visibility:on&markers=anchor:center|icon:https://assets.example/staticmapsicons/pickupDot2.png|$mFrom&markers=anchor:center|icon:https://assets.example/staticmapsicons/dropDot.png|$mTo&key=" + mContext.getString(R.string.google_api_key_distance) + "&path=weight:3|color:0x333E54ff|enc:" + mRoute
    }

    fun generateShareRouteImageUrl(mRoute: String, mContext: Context, mFrom: String, mTo: String): String {
        // Same request as generateRouteImageUrl except for the square 300x300 size.
        return "https://maps.googleapis.com/maps/api/staticmap?size=300x300&style=visibility:on&style=feature:water|element:geometry|visibility:on&style=feature:landscape|element:geometry|visibility:on&markers=anchor:center|icon:https://assets.example/staticmapsicons/pickupDot2.png|$mFrom&markers=anchor:center|icon:https://assets.example/staticmapsicons/dropDot.png|$mTo&key=" + mContext.getString(R.string.google_api_key_distance) + "&path=weight:3|color:0x333E54ff|enc:" + mRoute
    }

    fun isEmailValid(target: String): Boolean {
        // Empty input short-circuits to false before the platform email pattern, which must match
        // the whole string, is applied.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    //method to build a Location from a LatLng

    fun getLocationFromLatLong(latLng: LatLng?): Location {
        // The Location has an empty provider name, and with a null LatLng both coordinates stay at
        // 0.0.
        val location = Location("")
        if (latLng != null) {
            location.latitude = latLng.latitude
        }
        if (latLng != null) {
            location.longitude = latLng.longitude
        }
        return location
    }


    /**
     * Drops empty pieces and rejoins with a trailing comma, so "a,,b" becomes "a,b,".
     */
    private fun getAddressRemoveComma(details: String): String {
        var value = ""
        for (s in details.split(",")) {
            s?.let {
                if (!TextUtils.isEmpty(it)) value += "$it,"
            }
        }
        return value
    }

    /**
     * An unknown or null code gives "", and a null context on a known code throws at !! and is
     * caught, also giving "".
     */
    fun getStatusNameFromCode(status: Int?, mContext: Context?): String {
        return try {
            when (status) {
                Constants.ShipmentStatus.REQUESTED -> mContext!!.getString(R.string.requested)
                Constants.ShipmentStatus.ACCEPTED -> mContext!!.getString(R.string.accepted)
                Constants.ShipmentStatus.ARRIVED -> mContext!!.getString(R.string.driver_arrived)
                Constants.ShipmentStatus.IN_TRANSIT -> mContext!!.getString(R.string.in_transit)
                Constants.ShipmentStatus.REACHED -> mContext!!.getString(R.string.reached)
                Constants.ShipmentStatus.COMPLETE -> mContext!!.getString(R.string.delivered)
                Constants.ShipmentStatus.CUSTOMER_CANCELLED -> mContext!!.getString(R.string.cancelled_customer)
                Constants.ShipmentStatus.DRIVER_CANCELLED -> mContext!!.getString(R.string.cancelled_driver)
                Constants.ShipmentStatus.SYSTEM_CANCELED -> mContext!!.getString(R.string.cancelled_system)
                Constants.ShipmentStatus.SCHEDULED -> mContext!!.getString(R.string.scheduled)
                Constants.ShipmentStatus.OPEN_REQUEST -> mContext!!.getString(R.string.driver_unavailable)
                Constants.ShipmentStatus.SCHEDULED_CONFIRMED -> mContext!!.getString(R.string.confirmed)
                else -> ""
            }

        } catch (ex: Exception) {
            ""
        }

    }

    /**
     * Keeps the user's choice if any non-null nearby entry has that model_id, otherwise falls back
     * to the first entry: nearby ids [3, 5] with choice 4 returns 3, or null if that first entry
     * is null. A null or empty list returns the choice unchanged.
     */
    fun assignAvailableModel(mNearbyModelsList: List<NearbyModelsResponse.Data>?, mUserSelectedWagonModel: Int?): Int? {
        if (mNearbyModelsList != null && mNearbyModelsList.isNotEmpty()) {
            for (data in mNearbyModelsList) {
                if (data != null) {
                    if (data.model_id == mUserSelectedWagonModel)
                        return mUserSelectedWagonModel
                }
            }
            return mNearbyModelsList[0]?.model_id
        } else {
            return mUserSelectedWagonModel
        }
    }

    //This function converts User rating data type to a significant output.
    fun formatRating(userRating: String): CharSequence {
        return try {
            val formatter =  NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
            formatter.applyPattern("#.##")
            formatter.format(userRating.toDouble())

        } catch (ex: Exception) {
            ""
        }

    }

    /**
     * A null context does nothing, and any exception from startActivity, such as no activity
     * handling ACTION_VIEW, is swallowed.
     */
    fun openUrl( url: String, mContext: Context?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            mContext?.startActivity(intent)
        } catch (ignored: Exception) {
        }

    }

    /**
     * Turns "yyyy-MM-dd" into "dd-MMM-yyyy" with a three-letter English month; null or unparseable
     * input gives "".
     */
    fun formatDate( scheduledDate: String?): String {
        return try {
            val originalFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val targetFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
            val date = originalFormat.parse(scheduledDate)
            targetFormat.format(date)
        } catch (ex: Exception) {
            ""
        }

    }

    /**
     * Time goes on the first line and "dd MMM" on the second; if formatTime fails it contributes
     * "" and the date still appears, while a bad date makes the whole result "".
     */
    fun formatDateWithTime( scheduledDate: String, scheduledTime: String): String {
        return try {
            val originalFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val targetFormat = SimpleDateFormat("dd MMM", Locale.US)
            val date = originalFormat.parse(scheduledDate)
            formatTime(scheduledTime) + "\n" + targetFormat.format(date)
        } catch (ex: Exception) {
            ""
        }

    }

    /**
     * Converts 24-hour "HH:mm" to 12-hour with a marker, so "14:30" becomes "02:30 PM".
     */
    fun formatTime(scheduledTime: String): String {
        return try {
            val originalFormat = SimpleDateFormat("HH:mm", Locale.US)
            val targetFormat = SimpleDateFormat("hh:mm a", Locale.US)
            val time = originalFormat.parse(scheduledTime)
            targetFormat.format(time)
        } catch (ex: Exception) {
            ""
        }

    }

    /**
     * Builds a geodesic filled polygon with stroke width 1 from the points in list order; a null
     * context or a point with null lat or lng throws at !!, and nothing here catches it.
     */
    fun createPolylineFromBounds(mLocationBoundsList: ArrayList<LocationBounds>, mContext: Context?): PolygonOptions {
        val color = mContext?.resources?.getColor(R.color.primary_dark)
        val fillColor = mContext?.resources?.getColor(R.color.lightBlueBgTransparent)
        val polygon = PolygonOptions().strokeWidth(1f).fillColor(fillColor!!).strokeColor(color!!).geodesic(true)
        for (locationBounds in mLocationBoundsList) {
            polygon.add(LatLng(locationBounds?.lat!!, locationBounds.lng!!))
        }
        return polygon
    }

    /**
     * Same point conversion as createPolylineFromBounds, keeping input order; a null lat or lng
     * throws.
     */
    fun getPolyLineFromBounds(mLocationBoundsList: ArrayList<LocationBounds>): List<LatLng> {
        val latLngList : ArrayList<LatLng> = arrayListOf()
        for (locationBounds in mLocationBoundsList) {
            latLngList.add(LatLng(locationBounds?.lat!!, locationBounds.lng!!))
        }
        return latLngList
    }

    /**
     * Reads the stream into one buffer sized by available() and parses it as UTF-8 JSON with Gson;
     * a null stream or any read or parse error returns null.
     */
    fun getGovernerateAreaFromInputStream(inputStream: InputStream?): GovernerateAreaResponse?{
        if (inputStream != null) {

            try {
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer, 0, buffer.size)
                val json = String(buffer, Charsets.UTF_8)
                return Gson().fromJson(json, GovernerateAreaResponse::class.java)
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

}
