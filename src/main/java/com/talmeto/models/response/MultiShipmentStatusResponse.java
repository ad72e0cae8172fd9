/*
 * Gson model that holds the multi-shipment switch inside a list of Data.
 */
package com.talmeto.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MultiShipmentStatusResponse {

    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        // "1" means multi shipment is on.
        @SerializedName("is_multi_shipment_on")
        private String isMultiShipmentOn;

        /**
         * Returns a String, not a boolean, so compare it with "1".
         */
        public String isMultiShipmentOn() {
            return isMultiShipmentOn;
        }
    }
}
