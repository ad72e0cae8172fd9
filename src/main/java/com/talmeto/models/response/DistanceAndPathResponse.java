package com.talmeto.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * status is text: "1" means success. data holds one DistanceAndPath per leg, in stop order.
 */
public class DistanceAndPathResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private List<DistanceAndPath> data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<DistanceAndPath> getData() {
        return data;
    }
}
