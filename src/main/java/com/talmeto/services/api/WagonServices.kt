/*
 * Declares the Retrofit HTTP contract the customer app uses to reach its backend. The backend
 * covers sign-up and OTP login, saved addresses, package favourites, shipment booking, scheduling
 * and cancellation, fare calculation, card and wallet payments, offers, and address lookups on an
 * external map service. Retrofit turns the interface into an implementation at runtime, building
 * each request only from the annotations and arguments, so the interface holds no state. Each
 * method returns an unexecuted Call. Nothing goes over the network until the caller runs execute()
 * or enqueue(), and a given Call object can be run only once, so a retry needs clone(). Relative
 * paths resolve against the base URL given to the Retrofit builder, while the absolute URLs below
 * bypass it.
 */
package com.talmeto.services.api

import com.google.gson.JsonElement
import com.talmeto.models.myDateTimeResponse
import com.talmeto.models.requests.FareGeneralCalculationRequest
import com.talmeto.models.requests.FareModelCalculationRequest
import com.talmeto.models.requests.NearbyModelsRequest
import com.talmeto.models.requests.SignUpBusinessCustomer
import com.talmeto.models.requests.SignUpNormalCustomer
import com.talmeto.models.requests.multiShipmentRequest
import com.talmeto.models.response.AppVersionResponse
import com.talmeto.models.response.BusinessCustomerLoginResponse
import com.talmeto.models.response.BusinessUserProfileResponse
import com.talmeto.models.response.CancelShipmentResponse
import com.talmeto.models.response.CheckAuthStatusResponse
import com.talmeto.models.response.DateTimeResponse
import com.talmeto.models.response.DeleteAddressResponse
import com.talmeto.models.response.DistanceAndPathResponse
import com.talmeto.models.response.FareGeneralCalculationResponse
import com.talmeto.models.response.FareModelCalculationResponse
import com.talmeto.models.response.InitPaymentResponse
import com.talmeto.models.response.ModelFaresListResponse
import com.talmeto.models.response.MultiShipmentStatusResponse
import com.talmeto.models.response.NearbyModelsResponse
import com.talmeto.models.response.NextDayDeliveryResponse
import com.talmeto.models.response.OfferResponse
import com.talmeto.models.response.OfferResponseV2
import com.talmeto.models.response.OngoingShipmentsResponse
import com.talmeto.models.response.PaciAreaResponse
import com.talmeto.models.response.PastShipmentsResponse
import com.talmeto.models.response.ResentOTPResponse
import com.talmeto.models.response.ResponseAppSettings
import com.talmeto.models.response.ResponsePassbookStatement
import com.talmeto.models.response.SavedAddressesResponse
import com.talmeto.models.response.ShipmentDetailsResponse
import com.talmeto.models.response.ShipmentFareResponse
import com.talmeto.models.response.ShipmentRequestResponse
import com.talmeto.models.response.UserProfileResponse
import com.talmeto.models.response.VerifyMobileResponse
import com.talmeto.models.response.VerifyOTPResponse
import com.talmeto.models.response.WalletBalanceResponse
import com.talmeto.models.response.WalletRechargeResponse
import com.talmeto.models.response.OfferRechargeResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface WagonServices {

    /**
     * Parameters are sent in the URL query string even though the method is POST. Passing null for
     * referral_code explicitly makes Retrofit drop that parameter. The Kotlin default only applies
     * when a Kotlin caller omits the argument.
     */
    @POST("customer/api/verify_mobile")
    fun verifyUserMobile(
        @Query("mobile") mMobileNumber: String,
        @Query("code") code: String,
        @Query("referral_code") referral_code: String? = ""
    ): Call<VerifyMobileResponse>

    /**
     * Carries the mobile number, the OTP and the display name together as query parameters. Its
     * response type differs from verifyUserMobile's, so the two steps are parsed separately.
     */
    @POST("customer/api/verify_otp")
    fun verifyUserOTP(
        @Query("mobile") mMobileNumber: String,
        @Query("otp") mOTP: String,
        @Query("name") mName: String,
        @Query("code") code: String,
        @Query("referral_code") referral_code: String? = ""
    ): Call<VerifyOTPResponse>

    //Get saved addresses list
    @POST("customer/api/get_address_list")
    fun getSavedAddresses(@Query("user_id") id: String): Call<SavedAddressesResponse>

    @FormUrlEncoded
    @POST("shipment/api/move_to_scheduled")
    fun moveShipmentToSchedule(
        @Field("customer_id") customer_id: String,
        @Field("shipment_id") shipment_id: String,
        @Field("scheduled_date") scheduled_date: String,
        @Field("scheduled_time") scheduled_time: String
    ): Call<MoveShipmentToScheduleResponse>

    //Request to cancel shipment
    @FormUrlEncoded
    @POST("shipment/api/canceled_by_customer")
    fun cancelShipment(
        @Field("shipment_id") shipment_id: String,
        @Field("customer_id") customer_id: String,
        @Field("driver_id") driver_id: String
    ): Call<CancelShipmentResponse>

    /**
     * Optional fields typed String? are left out of the form body when null, whereas the non-null
     * ones are always sent. Counts and value travel as strings, so the caller converts numbers
     * before calling.
     */
    @FormUrlEncoded
    @POST("customer/api/add_item_favorites")
    fun savePackageDetails(
        @Field("id") id: String,
        @Field("item_name") item_name: String?,
        @Field("value") value: String,
        @Field("instructions") instructions: String?,
        @Field("package_type_id") package_type_id: String,
        @Field("package_property") package_property: String?,
        @Field("images") images: String?,
        @Field("model_id") model_id: String,
        @Field("item_count") item_count: String,
        @Field("help_count") help_count: String
    ): Call<SavePackageResponse>


    //Get Promotions and Special Offers
    @FormUrlEncoded
    @POST("customer/api/get_offers_v2")
    fun getOffersV2(@Field("user_id") user_id: String,
                    @Field("lang") lang: String
                    ): Call<OfferResponseV2>


    //Get Promotions and Special Offers
    @FormUrlEncoded
    @POST("customer/api/get_offers")
    fun getOffer(@Field("user_id") user_id: String, @Field("lang") lang: String): Call<OfferResponse>


    //set username and profile pic
    @FormUrlEncoded
    @POST("customer/api/update_profile")
    fun setUserProfile(
        @Field("id") id: String,
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("customer_image") customer_image: String,
        @Field("mobile_code") mobile_code: String
    ): Call<UserProfileResponse>

    //get details of shipment id
    @GET("shipment/api/get_shipment_details")
    fun getShipmentDetails(@Query("id") mShipmentID: String): Call<ShipmentDetailsResponse>

    //Get app settings for the given key
    @GET("customer/api/get_app_settings")
    fun getAppSettings(@Query("key") key:String="WALLET_TRANSACTION"): Call<ResponseAppSettings>

    //Get user profile details
    @GET("customer/api/get_profile")
    fun getUserProfile(@Query("id") mUserID: String): Call<UserProfileResponse>

    //Get date and time from server
    @GET("customer/api/get_time")
    fun getDateTimeFromServer(): Call<DateTimeResponse>

    //get list of past shipments
    @GET("shipment/api/get_past_shipment")
    fun getPastShipments(@Query("id") mUserID: String): Call<PastShipmentsResponse>

    //get list of upcoming shipments
    @GET("shipment/api/customer_scheduled")
    fun getUpcomingShipments(@Query("customer") mUserID: String): Call<UpcomingBookingsResponse>

    //send locations to get distance and path between them
    @POST("shipment/api/get_polylines")
    fun getDistanceFromLocations(
        @Query("origin") mOrigin: String,
        @Query("destinations") mDestination: String,
        @Query("key") mKey: String
    ): Call<DistanceAndPathResponse>


    /**
     * The response type is shared with getModelItemFavourites, which narrows the same favourites
     * query by model_id.
     */
    @GET("customer/api/list_item_favorites")
    fun getItemFavourites(@Query("id") id: String): Call<ItemFavouritesResponse>

    /**
     * The trailing comma after the single parameter is only Kotlin syntax and adds no field.
     */
    @GET("vehicle_type/api/fare_details")
    fun getModelFaresList(
        @Query("user_type") user_type: String,
    ): Call<ModelFaresListResponse>

    /**
     * Same response shape as getItemFavourites, so one parser can handle both lists.
     */
    @GET("customer/api/model_favorite_packages")
    fun getModelItemFavourites(@Query("id") id: String, @Query("model_id") model_id: String): Call<ItemFavouritesResponse>


    /**
     * item_id selects the favourite and id is sent alongside it, both as form fields.
     */
    @FormUrlEncoded
    @POST("customer/api/delete_item_favorites")
    fun deleteItemFavourite(@Field("item_id") item_id: String, @Field("id") id: String): Call<DeleteItemFavouritesResponse>

    /**
     * Coordinates are passed as strings, so the caller decides their textual precision. All nine
     * fields are non-null and therefore always present in the body.
     */
    @FormUrlEncoded
    @POST("customer/api/check_favorites")
    fun checkFavorites(
        @Field("model_id") model_id: String,
        @Field("pickup_latitude") pickup_latitude: String,
        @Field("pickup_longitude") pickup_longitude: String,
        @Field("drop_latitude") drop_latitude: String,
        @Field("drop_longitude") drop_longitude: String,
        @Field("drop_address") drop_address: String,
        @Field("pickup_address") pickup_address: String,
        @Field("id") id: String,
        @Field("shipment_type") shipment_type: String
    ): Call<CheckFavouritesResponse>


    //post driver ratings
    @FormUrlEncoded
    @POST("driver/api/post_rating")
    fun rateDriver(
        @Field("id") id: String,
        @Field("driver_id") driver_id: String,
        @Field("shipment_id") shipment_id: String,
        @Field("rating") rating: String,
        @Field("comment") comment: String
    ): Call<DriverRatingResponse>

    /**
     * The reason text is sent under the form key spelled cancelation_reason, and the key must
     * match that spelling exactly for the server to read it.
     */
    @FormUrlEncoded
    @POST("shipment/api/customer_cancel_scheduled")
    fun cancelScheduledShipment(
        @Field("customer_id") customer_id: String, @Field("shipment_id") shipment_id: String,
        @Field("cancelation_reason") cancelation_reason: String
    ): Call<CancelScheduleResponse>

    /**
     * Identifies the shipment by scheduled_shipment_id rather than shipment_id, unlike
     * moveShipmentToSchedule and reorderShipment.
     */
    @FormUrlEncoded
    @POST("shipment/api/customer_reschedule_shipment")
    fun rescheduleShipment(
        @Field("customer_id") customer_id: String,
        @Field("scheduled_shipment_id") scheduled_shipment_id: String,
        @Field("scheduled_date") scheduled_date: String,
        @Field("scheduled_time") scheduled_time: String
    ): Call<RescheduleResponse>

    /**
     * Takes the same date and time fields as moveShipmentToSchedule plus device_info, and parses
     * the reply into the same response type.
     */
    @FormUrlEncoded
    @POST("shipment/api/reorder_shipment")
    fun reorderShipment(
        @Field("customer_id") customer_id: String,
        @Field("shipment_id") shipment_id: String,
        @Field("scheduled_date") scheduled_date: String,
        @Field("scheduled_time") scheduled_time: String,
        @Field("device_info") device_info: String
    ): Call<MoveShipmentToScheduleResponse>

    /**
     * The Int id is converted to its decimal text by Retrofit's default string conversion before
     * being form-encoded.
     */
    @FormUrlEncoded
    @POST("customer/api/remove_address")
    fun deleteAddress(@Field("id") addressId: Int): Call<DeleteAddressResponse>

    /**
     * The absolute URL overrides the Retrofit base URL, so this request goes to the external map
     * service directly. The reply is left as a raw Gson JsonElement for the caller to walk.
     * Number? bounds are written with toString(), and any null argument is omitted from the query.
     */
    @GET("https://kuwaitportal.paci.gov.kw/arcgisportal/rest/services/KuwaitFinderServices/MapServer/exts/PACISOE/SearchAdvance")
    fun GetDistinctAddressFromPACI(
        @Query("language") language: String?,
        @Query("f") f: String?,
        @Query("featuretype") featuretype: String?,
        @Query("token") token: String?,
        @Query("xmin") xmin: Number?,
        @Query("ymin") ymin: Number?,
        @Query("xmax") xmax: Number?,
        @Query("ymax") ymax: Number?,
        @Query("Governorate") governorate: String?,
        @Query("neighborhood") neighborhood: String?,
        @Query("block") block: String?,
        @Query("street") street: String?
    ): Call<JsonElement>


    /**
     * Also an absolute URL outside the base. Its result is the only response type here named as an
     * auth token, and the map-service methods in this group each take a token argument. All six
     * fields are nullable, so a null one is simply not sent.
     */
    @FormUrlEncoded
    @POST("https://kuwaitportal.paci.gov.kw/arcgis/sharing/generateToken")
    fun generateKuwaitToken(
        @Field("request") request: String?,
        @Field("f") f: String?,
        @Field("referer") referer: String?,
        @Field("expiration") expiration: String?,
        @Field("username") username: String?,
        @Field("password") password: String?
    ): Call<KuwaitAuthTokenResponse>


    /**
     * Posts nothing and returns raw JSON. The caller supplies the whole where clause and
     * outFields, so the query filter is built entirely at the call site.
     */
    @GET("https://kuwaitportal.paci.gov.kw/arcgisportal/rest/services/Hosted/PACIGeocoder/FeatureServer/0/query")
    fun searchAddressFromKuwaitFinder(
        @Query("where") where: String?,
        @Query("f") f: String?,
        @Query("returnGeometry") returnGeometry: String?,
        @Query("spatialRel") spatialRel: String?,
        @Query("token") token: String?,
        @Query("outFields") outFields: String?
    ): Call<JsonElement>
    
    /**
     * Same endpoint as searchAddressFromKuwaitFinder with two extra query parameters,
     * returnDistinctValues and resultRecordCount. Both are passed as strings, and a null one is
     * left out.
     */
    @GET("https://kuwaitportal.paci.gov.kw/arcgisportal/rest/services/Hosted/PACIGeocoder/FeatureServer/0/query")
    fun searchDistinctAddressFromKuwaitFinder(
        @Query("where") where: String?,
        @Query("f") f: String?,
        @Query("returnGeometry") returnGeometry: String?,
        @Query("spatialRel") spatialRel: String?,
        @Query("token") token: String?,
        @Query("outFields") outFields: String?,
        @Query("returnDistinctValues") returnDistinctValues: String?,
        @Query("resultRecordCount") resultRecordCount: String?
    ): Call<JsonElement>

    /**
     * One endpoint handles both adding and updating, with id sent as an Int. The reply reuses
     * DeleteAddressResponse, so callers of both address calls parse the same shape.
     */
    @FormUrlEncoded
    @POST("customer/api/save_address")
    fun addUpdateAddress(
        @Field("id") id: Int, @Field("landmark") landmark: String?,
        @Field("user_id") user_id: String?, @Field("latitude") latitude: String?,
        @Field("longitude") longitude: String?, @Field("address") address: String?,
        @Field("area_en") area_en: String?, @Field("area_ar") area_ar: String?,
        @Field("gov_en") gov_en: String?, @Field("gov_ar") gov_ar: String?,
        @Field("block") block: String?, @Field("street") street: String?,
        @Field("additional_details") additional_details: String?,
        @Field("name") name: String?
    ): Call<DeleteAddressResponse>


    /**
     * The app query parameter is nullable and is dropped from the URL when null.
     */
    @GET("customer/api/get_current_app_version")
    fun getAppVersion(
        @Query("app") app: String?
    ): Call<AppVersionResponse>

    /**
     * The body object is serialized by whichever converter the Retrofit client was built with,
     * rather than sent as form fields. Its reply is parsed into the same type as
     * requestShipment's.
     */
    @POST("shipment/api/add_multi_shipment")
    fun requestMultiShipment(
        @Body mShipmentRequest: multiShipmentRequest
    ): Call<ShipmentRequestResponse>
    /**
     * Unlike requestMultiShipment, the whole shipment is one form field holding a pre-serialized
     * string, so the caller must encode the details before calling.
     */
    @POST("shipment/api/add_shipment")
    @FormUrlEncoded
    fun requestShipment(
        @Field("shipment_details") mShipmentRequest: String
    ): Call<ShipmentRequestResponse>

    /**
     * Takes no parameters, so the request carries only whatever the client adds to every call.
     */
    @GET("shipment/api/get_ongoing_shipment")
    fun getOngoingShipments(
    ): Call<OngoingShipmentsResponse>

    /**
     * Absolute URL, so it bypasses the base URL. The request object is sent as the body through
     * the client's converter.
     */
    @POST("https://cloudfunctions.example/getNearbyModels")
    fun getNearbyModels(
        @Body mNearbyModelsRequest: NearbyModelsRequest
    ): Call<NearbyModelsResponse>

    /**
     * Both counts are Int and become decimal text in the form body.
     */
    @FormUrlEncoded
    @POST("shipment/api/get_nextday_profile_details")
    fun getNextDayDeliveryFare(
        @Field("customer_id") customerId: Int,
        @Field("no_of_shipments") noOfShipment: Int
    ): Call<NextDayDeliveryResponse>


    /**
     * Has no inputs and returns a model type from the models package rather than the response
     * package.
     */
    @GET("shipment/api/get_schedule_timings")
    fun getScheduleTimings(): Call<myDateTimeResponse>

    /**
     * Shares its path with calculateFareForAllModels. The two differ only in the body type sent
     * and the type the reply is parsed into, so the server must accept both body shapes.
     */
    @POST("vehicle_type/api/calculate_multiple_shipment_fare")
    fun calculateFareForModel(@Body mFareModelCalculationRequest: FareModelCalculationRequest): Call<FareModelCalculationResponse>

    /**
     * Same endpoint as calculateFareForModel, but with the general request and response types.
     */
    @POST("vehicle_type/api/calculate_multiple_shipment_fare")
    fun calculateFareForAllModels(@Body mFareGeneralCalculationRequest: FareGeneralCalculationRequest): Call<FareGeneralCalculationResponse>

    /**
     * The shipment id is an Int here, whereas most other shipment endpoints take it as a String.
     */
    @FormUrlEncoded
    @POST("shipment/api/get_shipment_fare_on_shipment_id")
    fun getFareOfShipment(
        @Field("shipment_id") shipment_id: Int,
    ): Call<ShipmentFareResponse>

    /**
     * total is a String, so the amount's formatting, including decimals, is decided by the caller.
     */
    @FormUrlEncoded
    @POST("knetpayment/api/payment_input")
    fun initShipmentPayment(
        @Field("id") id: String,
        @Field("total") total: String,
        @Field("shipment_id") shipment_id: String
    ): Call<InitPaymentResponse>

    /**
     * Paying from the wallet sends only the shipment and user ids, with no amount. It returns the
     * same type as initShipmentPayment, so one handler can process either path.
     */
    @FormUrlEncoded
    @POST("wallet/api/wallet_payment")
    fun initShipmentPaymentUsingWallet(
        @Field("shipment_id") shipment_id: String,
        @Field("user_id") user_id: String
    ): Call<InitPaymentResponse>

    /**
     * The Kotlin parameter user_type is sent under the query key type, and it is dropped when
     * null.
     */
    @GET("customer/api/is_multi_shipment_on")
    fun isMultiShipmentOn(
        @Query("type") user_type: String?
    ): Call<MultiShipmentStatusResponse>

    /**
     * A nullable id leaves the query without an id parameter rather than sending a literal "null".
     */
    @GET("wallet/api/get_wallet_balance")
    fun getWalletBalance(
        @Query("id") id: String?
    ): Call<WalletBalanceResponse>

    //Get passbook statement
    @FormUrlEncoded
    @POST("customer/api/get_customer_wallet_transaction")
    fun getStatement(
        @Field("user_id") user_id: String,
        @Field("page_no") page_no: String
    ): Call<ResponsePassbookStatement>


    //Recharge User's wallet
    @FormUrlEncoded
    @POST("wallet/api/recharge_wallet")
    fun rechargeWallet(@Field("id") id: String, @Field("recharge_total") recharge_total: String): Call<WalletRechargeResponse>


    /**
     * A GET with the user id as a query parameter, so the id appears in the request URL.
     */
    @GET("customer/api/auth_check")
    fun checkAuthStatus(
        @Query("id") id: String,
    ): Call<CheckAuthStatusResponse>

    /**
     * Updates a count on an existing shipment, with both values sent as strings.
     */
    @FormUrlEncoded
    @POST("shipment/api/update_item_count")
    fun editPackageCount(
        @Field("shipment_id") shipment_id: String,
        @Field("item_count") item_count: String,
    ): Call<EditCountResponse>

    /**
     * The offer's reply is parsed as OfferResponse, the same type getOffer uses.
     */
    @FormUrlEncoded
    @POST("customer/api/perform_offer_operation")
    fun submitOffer(
        @Field("user_id") user_id: String,
        @Field("offer_id") offer_id: String,
    ): Call<OfferResponse>

    /**
     * Same request as submitOffer, but the reply is parsed as OfferRechargeResponse instead.
     */
    @FormUrlEncoded
    @POST("customer/api/perform_offer_operation")
    fun submitOfferAtOffer(
        @Field("user_id") user_id: String,
        @Field("offer_id") offer_id: String,
    ): Call<OfferRechargeResponse>

    /**
     * The sign-up reply is parsed into the same type as verifyUserMobile.
     */
    @POST("customer/api/normal_customer_signup")
    fun normalCustomerSignUp(@Body signUpNormalCustomer: SignUpNormalCustomer): Call<VerifyMobileResponse>


    /**
     * The business sign-up reply stays an unparsed JsonElement, leaving the caller to inspect its
     * fields.
     */
    @POST("customer/api/business_customer_signup")
    fun businessCustomerSignUp(@Body signUpBusinessCustomer: SignUpBusinessCustomer): Call<JsonElement>


    /**
     * Credentials are sent as form fields in the POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST("customer/api/customer_login")
    fun businessCustomerLogin(
        @Field("email") email: String,
        @Field("password") password: String,
    ): Call<BusinessCustomerLoginResponse>

    /**
     * Only the email is sent, as a single form field.
     */
    @FormUrlEncoded
    @POST("customer/api/forgot_password")
    fun resetBusinessCustomerPassword(
        @Field("email") email: String,
    ): Call<ForgotPasswordResponse>

    /**
     * Uses the same mobile and code pair as verifyUserMobile, sent as form fields instead of query
     * parameters.
     */
    @FormUrlEncoded
    @POST("customer/api/resend_otp")
    fun resendOTPCustomer(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
    ): Call<ResentOTPResponse>


    /**
     * The business profile has its own response type, separate from getUserProfile's.
     */
    @GET("customer/api/get_business_profile")
    fun getBusinessUserProfile(@Query("id") mUserID: String): Call<BusinessUserProfileResponse>


    /**
     * The Kotlin parameter longitude is sent under the query key long, and the latitude under lat.
     */
    @GET("customer/api/get_paci_data")
    fun getPaciArea(
        @Query("lat") lat: String,
        @Query("long") longitude: String
    ): Call<PaciAreaResponse>

    /**
     * Both the user id and the language are sent as strings in the form body.
     */
    @FormUrlEncoded
    @POST("customer/api/change_language")
    fun changeUserLanguage(@Field("user_id") user_id: String, @Field("language") language: String): Call<UserLanguageChangeReponse>


    /**
     * The Int customer id is converted to text by Retrofit before being form-encoded.
     */
    @FormUrlEncoded
    @POST("customer/api/create_referral_code")
    fun create_referral_code(@Field("customer_id") customer_id: Int): Call<CreateReferalResponse>

}
