/*
 * Holds a Gson-decoded list of nearby vehicles with a success flag, and lets both it and each Data
 * entry travel through an Android Parcel. A Parcel carries no field names, so writeToParcel and
 * the Parcel constructors must read and write fields in the same order. The Data list is written
 * with writeList, which stores each entry with its type so it can be rebuilt through Data's
 * CREATOR.
 */
package com.talmeto.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NearbyModelsResponse(
  @SerializedName("success") var success: Boolean? = false,
  @SerializedName("data") var data: ArrayList<Data>? = arrayListOf(),
) : Parcelable {
  constructor(source: Parcel) : this(
    source.readValue(Boolean::class.java.classLoader) as Boolean?,
    ArrayList<Data>().apply {
      source.readList(this as List<Any?>, Data::class.java.classLoader)
    }
  )

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeValue(success)
    writeList(data as List<Any?>?)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<NearbyModelsResponse> =
      object : Parcelable.Creator<NearbyModelsResponse> {
        override fun createFromParcel(source: Parcel): NearbyModelsResponse {
          return NearbyModelsResponse(source)
        }

        override fun newArray(size: Int): Array<NearbyModelsResponse?> {
          return arrayOfNulls(size)
        }

      }
  }

  data class Data(
    @SerializedName("vehicle_id") var vehicleId: Int? = 0,
    @SerializedName("location") var location: List<Double>? = emptyList(),
    @SerializedName("distance") var distance: Double? = 0.0,
    @SerializedName("model_id") var model_id: Int? = 0,
  ) : Parcelable {
    /**
     * Reads in the order writeToParcel writes: vehicle id, location, distance, model id.
     * writeValue tags each value, so a null id or distance comes back as null, while a null
     * location comes back empty, as with the outer list.
     */
    constructor(source: Parcel) : this(
      source.readValue(Int::class.java.classLoader) as Int?,
      ArrayList<Double>().apply {
        source.readList(this as List<Any?>, Double::class.java.classLoader)
      },
      source.readValue(Double::class.java.classLoader) as Double?,
      source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
      writeValue(vehicleId)
      writeList(location)
      writeValue(distance)
      writeValue(model_id)
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
        override fun createFromParcel(source: Parcel): Data = Data(source)
        override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
      }
    }
  }
}
