package com.talmeto.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Status 1 means the stored session is still valid.
 */
public class CheckAuthStatusResponse {

    @SerializedName("status")
    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
