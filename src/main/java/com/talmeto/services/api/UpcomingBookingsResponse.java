/*
 * Gson model of a booking list reply: a status and a list of Data entries, each a shipment with
 * its schedule, item, fares, flags, route polyline and pickup and drop coordinates. Gson fills the
 * private fields directly, and the public getters only read them. Data implements Parcelable so an
 * entry can travel inside an Intent. The Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them, and CREATOR joins the two.
 */
package com.talmeto.services.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Java getters, so Kotlin callers can use both getData() and .data. Data is sent to
 * BookingDetailActivity as the "scheduled_booking_data" extra.
 */
public class UpcomingBookingsResponse {

    /**
     * A boxed Integer, so a reply without a status leaves it null rather than 0.
     */
    @SerializedName("status")
    private Integer status;

    /**
     * Stays null when the reply has no data key, so callers must check it before iterating.
     */
    @SerializedName("data")
    private List<Data> data;

    public Integer getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Parcelable {

        @SerializedName("shipment_id")
        private Long shipmentId;

        @SerializedName("scheduled_date")
        private String scheduledDate;

        @SerializedName("scheduled_time")
        private String scheduledTime;

        @SerializedName("item")
        private String item;

        /**
         * Fare, flags and totals are boxed types, so a key the reply leaves out stays null instead
         * of turning into zero or false.
         */
        @SerializedName("fare")
        private Double fare;

        @SerializedName("master_flag")
        private Integer master_flag;

        @SerializedName("payable_flag")
        private Boolean payable_flag;

        @SerializedName("total_shipment_fare")
        private Double total_shipment_fare;

        @SerializedName("status")
        private Integer status;

        @SerializedName("polyline")
        private String polyline;

        /**
         * Coordinates are kept as text, exactly as they arrive.
         */
        @SerializedName("pickup_latitude")
        private String pickupLatitude;

        @SerializedName("pickup_longitude")
        private String pickupLongitude;

        @SerializedName("drop_latitude")
        private String dropLatitude;

        @SerializedName("drop_longitude")
        private String dropLongitude;

        @SerializedName("shipment_label")
        private String shipment_label;

        @SerializedName("shipment_label_ar")
        private String shipment_label_ar;

        /**
         * Gson can build Data through this public no-argument constructor and then set the fields.
         */
        public Data() {
        }

        /**
         * Reads in the order writeToParcel writes; readValue keeps nulls.
         */
        protected Data(Parcel in) {
            // The class's own loader lets readValue rebuild the boxed Long, Double, Integer and
            // Boolean values.
            ClassLoader loader = getClass().getClassLoader();
            // Each cast expects the boxed type that writeValue wrote at the same position, so a
            // reordered read would cast the wrong value and throw.
            shipmentId = (Long) in.readValue(loader);
            scheduledDate = in.readString();
            scheduledTime = in.readString();
            item = in.readString();
            fare = (Double) in.readValue(loader);
            master_flag = (Integer) in.readValue(loader);
            payable_flag = (Boolean) in.readValue(loader);
            total_shipment_fare = (Double) in.readValue(loader);
            status = (Integer) in.readValue(loader);
            polyline = in.readString();
            pickupLatitude = in.readString();
            pickupLongitude = in.readString();
            dropLatitude = in.readString();
            dropLongitude = in.readString();
            shipment_label = in.readString();
            shipment_label_ar = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue tags each value with its type, so nulls survive as well as numbers. A new
            // field must be added here and in the Parcel constructor at the same position.
            dest.writeValue(shipmentId);
            dest.writeString(scheduledDate);
            dest.writeString(scheduledTime);
            dest.writeString(item);
            dest.writeValue(fare);
            dest.writeValue(master_flag);
            dest.writeValue(payable_flag);
            dest.writeValue(total_shipment_fare);
            dest.writeValue(status);
            dest.writeString(polyline);
            dest.writeString(pickupLatitude);
            dest.writeString(pickupLongitude);
            dest.writeString(dropLatitude);
            dest.writeString(dropLongitude);
            dest.writeString(shipment_label);
            dest.writeString(shipment_label_ar);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are set.
            return 0;
        }

        /**
         * Android uses CREATOR to rebuild Data from a Parcel, for example when it is read back
         * from an Intent extra, and to make typed arrays.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        public Long getShipmentId() {
            return shipmentId;
        }

        public String getScheduledDate() {
            return scheduledDate;
        }

        public String getScheduledTime() {
            return scheduledTime;
        }

        public String getItem() {
            return item;
        }

        public Double getFare() {
            return fare;
        }

        /**
         * The getter names keep the snake_case field names, so Kotlin sees these as master_flag,
         * payable_flag and total_shipment_fare.
         */
        public Integer getMaster_flag() {
            return master_flag;
        }

        public Boolean getPayable_flag() {
            return payable_flag;
        }

        public Double getTotal_shipment_fare() {
            return total_shipment_fare;
        }

        public Integer getStatus() {
            return status;
        }

        public String getPolyline() {
            return polyline;
        }

        public String getPickupLatitude() {
            return pickupLatitude;
        }

        public String getPickupLongitude() {
            return pickupLongitude;
        }

        public String getDropLatitude() {
            return dropLatitude;
        }

        public String getDropLongitude() {
            return dropLongitude;
        }

        public String getShipment_label() {
            return shipment_label;
        }

        public String getShipment_label_ar() {
            return shipment_label_ar;
        }
    }
}
