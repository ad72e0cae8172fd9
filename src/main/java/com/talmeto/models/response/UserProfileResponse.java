/*
 * Gson model of the personal profile reply: a status, a message and a list of Data, each holding a
 * list of CustomerDetail. Gson sets the private fields by reflection, and none of them has a
 * default. Any absent key therefore leaves its field null, including the boxed Integer status,
 * which needs a null-safe comparison rather than unboxing.
 */
package com.talmeto.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Java getters, so Kotlin callers can use both getData() and .data.
 */
public class UserProfileResponse {

    @SerializedName("status")
    private Integer status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private List<Data> data;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        @SerializedName("customer_details")
        private List<CustomerDetail> customerDetails;

        public List<CustomerDetail> getCustomerDetails() {
            return customerDetails;
        }

        public static class CustomerDetail {

            @SerializedName("name")
            private String name;

            @SerializedName("email")
            private String email;

            @SerializedName("customer_image")
            private String customerImage;

            /**
             * Both the field and its getter keep the JSON's snake_case name, so Kotlin reads it as
             * mobile_code.
             */
            @SerializedName("mobile_code")
            private String mobile_code;

            /**
             * The rating is text and must be parsed before any numeric use.
             */
            @SerializedName("rating")
            private String rating;

            public String getName() {
                return name;
            }

            public String getEmail() {
                return email;
            }

            public String getCustomerImage() {
                return customerImage;
            }

            public String getMobile_code() {
                return mobile_code;
            }

            public String getRating() {
                return rating;
            }
        }
    }
}
