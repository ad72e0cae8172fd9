/*
 * Gson model holding a status and a list of Data, where each Data holds a list of CustomerDetail,
 * so a profile is reached as getData().get(0).getCustomerDetails().get(0). Fields are private,
 * have only getters and carry no defaults, so any key missing from the JSON leaves its field null,
 * the boxed status included.
 */
package com.talmeto.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The business account's profile: the personal profile's fields plus company and the
 * international phone request link.
 */
public class BusinessUserProfileResponse {

    @SerializedName("status")
    private Integer status;

    @SerializedName("data")
    private List<Data> data;

    /**
     * Boxed Integer, so unboxing a null status throws NullPointerException.
     */
    public Integer getStatus() {
        return status;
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

        /**
         * Unlike UserProfileResponse.CustomerDetail, this has no mobile_code but adds company and
         * the phone-request field.
         */
        public static class CustomerDetail {

            @SerializedName("name")
            private String name;

            @SerializedName("email")
            private String email;

            @SerializedName("customer_image")
            private String customerImage;

            @SerializedName("company")
            private String company;

            /**
             * The rating arrives as text and must be parsed before any numeric use.
             */
            @SerializedName("rating")
            private String rating;

            @SerializedName("wagon_international_phone_request")
            private String wagonInternationalPhoneRequest;

            public String getName() {
                return name;
            }

            public String getEmail() {
                return email;
            }

            public String getCustomerImage() {
                return customerImage;
            }

            public String getCompany() {
                return company;
            }

            public String getRating() {
                return rating;
            }

            public String getWagonInternationalPhoneRequest() {
                return wagonInternationalPhoneRequest;
            }
        }
    }
}
