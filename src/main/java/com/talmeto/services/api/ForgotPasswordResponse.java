package com.talmeto.services.api;

import com.google.gson.annotations.SerializedName;

/**
 * Status 1 means the reset mail was sent.
 */
public class ForgotPasswordResponse {

    @SerializedName("status")
    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
