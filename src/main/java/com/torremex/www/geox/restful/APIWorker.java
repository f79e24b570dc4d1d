/*
 * Declares the Retrofit service that RetrofitClient turns into a working client, with one method
 * per server endpoint, each giving a path relative to the base URL and the Gson-parsed response
 * type. Calls return an unexecuted Call that the caller must execute or enqueue. Every method
 * sends the fixed UserDevicePlatform header from its annotation. Per-call values come from
 * parameters: the Authorization token, the UserLanguage header and query values, all passed as
 * Strings, so the caller formats numbers, ids and page numbers itself. Any response with status
 * 401 goes through the RetrofitClient interceptor, which refreshes the token through
 * getNewAccessToken and retries the call once.
 */
package com.torremex.www.geox.restful;

import com.torremex.www.geox.branches.BranchesDetailsItems;
import com.torremex.www.geox.branches.BranchesListItems;
import com.torremex.www.geox.items.AddToBasketNetworkItems;
import com.torremex.www.geox.items.AddressItems;
import com.torremex.www.geox.items.ApplicationVersion;
import com.torremex.www.geox.items.AreaItems;
import com.torremex.www.geox.items.BranchesLocation;
import com.torremex.www.geox.items.BrandDetails;
import com.torremex.www.geox.items.BrandsItems;
import com.torremex.www.geox.items.CategoriesItems;
import com.torremex.www.geox.items.CheckValidationCode;
import com.torremex.www.geox.items.CityItems;
import com.torremex.www.geox.items.ContactUsItems;
import com.torremex.www.geox.items.CountriesItems;
import com.torremex.www.geox.items.DataResponse;
import com.torremex.www.geox.items.DefaultResponse;
import com.torremex.www.geox.items.MyPointsItems;
import com.torremex.www.geox.items.NotificationItems;
import com.torremex.www.geox.items.OrderDetailItems;
import com.torremex.www.geox.items.OrderHistoryItems;
import com.torremex.www.geox.items.PointSchemaItems;
import com.torremex.www.geox.items.ProductsItems;
import com.torremex.www.geox.items.ProfileItems;
import com.torremex.www.geox.items.PromoCodeModel;
import com.torremex.www.geox.items.RedemptionRewardsModel;
import com.torremex.www.geox.items.RewardItems;
import com.torremex.www.geox.items.SliderItems;
import com.torremex.www.geox.items.UserDataModel;
import com.torremex.www.geox.items.UserLoyaltyItems;
import com.torremex.www.geox.ordering.OrderSetupItems;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface APIWorker {

    /**
     * The body is an OkHttp RequestBody, which Retrofit sends without passing it through the Gson
     * converter, so the caller builds the JSON and sets its media type. The order result comes
     * back as a DataResponse.
     */
    @POST("Order/AddOrderWithItemOptions")
    @Headers("UserDevicePlatform: 2")
    Call<DataResponse> addOrderWithOptions(@Body RequestBody body,
                                           @Header("Authorization") String AccessToken,
                                           @Header("UserLanguage") String UserLanguage);

    /**
     * Needs no Authorization header, so it can run before the user has an access token. The
     * country id is sent as a query value.
     */
    @GET("Order/GetAddressCities")
    @Headers("UserDevicePlatform: 2")
    Call<CityItems> getAddressCities(@Query("countryId") String countryId,
                                     @Header("UserLanguage") String UserLanguage);

    /**
     * Sends only the Authorization and language headers, with no query parameters. The result is
     * parsed into a UserDataModel.
     */
    @GET("Profile/GetBarcodeUserData")
    @Headers("UserDevicePlatform: 2")
    Call<UserDataModel> getBarcodeUserData(@Header("Authorization") String AccessToken,
                                           @Header("UserLanguage") String UserLanguage);

    /**
     * Fetches one branch by id; the id is a String, so a numeric id must be converted by the
     * caller.
     */
    @GET("Branch/GetBranchDetails")
    @Headers("UserDevicePlatform: 2")
    Call<BranchesDetailsItems> getBranchDetails(@Query("branchId") String branchId,
                                                @Header("Authorization") String AccessToken,
                                                @Header("UserLanguage") String UserLanguage);

    /**
     * Paged list: pageNumber is a String query value, and a null page number leaves the parameter
     * out of the request.
     */
    @GET("Branch/GetBranchesByBrandId")
    @Headers("UserDevicePlatform: 2")
    Call<BranchesListItems> getBranchesByBrandId(@Query("brandId") String brandId,
                                                 @Query("pageNumber") String pageNumber,
                                                 @Header("Authorization") String AccessToken,
                                                 @Header("UserLanguage") String UserLanguage);

    /**
     * Same parameters and result type as getBranchesByBrandId but a different path, so both lists
     * can be loaded with the same paging code.
     */
    @GET("Branch/GetBranchesThatHasOrdering")
    @Headers("UserDevicePlatform: 2")
    Call<BranchesListItems> getBranchesThatHasOrdering(@Query("brandId") String brandId,
                                                       @Query("pageNumber") String pageNumber,
                                                       @Header("Authorization") String AccessToken,
                                                       @Header("UserLanguage") String UserLanguage);

    /**
     * Brand-level categories; getSubCategories uses the same CategoriesItems type for the level
     * below.
     */
    @GET("Category/GetBrandCategories")
    @Headers("UserDevicePlatform: 2")
    Call<CategoriesItems> getBrandCategories(@Query("brandId") String brandId,
                                             @Query("pageNumber") String pageNumber,
                                             @Header("Authorization") String AccessToken,
                                             @Header("UserLanguage") String UserLanguage);

    /**
     * Sends the brand id as a query value and returns a single BrandDetails.
     */
    @GET("Brand/GetBrandDetails")
    @Headers("UserDevicePlatform: 2")
    Call<BrandDetails> getBrandDetails(@Query("brandId") String brandId,
                                       @Header("Authorization") String AccessToken,
                                       @Header("UserLanguage") String UserLanguage);

    /**
     * Lists brands for the merchant id given, page by page.
     */
    @GET("Brand/GetMerchantBrands")
    @Headers("UserDevicePlatform: 2")
    Call<BrandsItems> getBrands(@Query("merchantId") String merchantId,
                                @Query("pageNumber") String pageNumber,
                                @Header("Authorization") String AccessToken,
                                @Header("UserLanguage") String UserLanguage);

    @GET("Product/GetCategoryItemsByCity")
    @Headers({"UserDevicePlatform: 2", "UserCity: 1"})
    Call<ProductsItems> getCategoryItemsByCity(@Query("categoryId") String categoryId,
                                               @Query("pageNumber") String pageNumber,
                                               @Header("Authorization") String AccessToken,
                                               @Header("UserLanguage") String UserLanguage);

    /**
     * Uses the same path as getCitiesByCountryId but sends no countryId query and does send the
     * Authorization header. The two methods are interchangeable only where the server treats those
     * requests the same way.
     */
    @GET("Common/GetCitiesByCountryId")
    @Headers("UserDevicePlatform: 2")
    Call<CityItems> getCitiesByCountry(@Header("Authorization") String AccessToken,
                                       @Header("UserLanguage") String UserLanguage);

    /**
     * Same path as getCitiesByCountry, here with a countryId query value and no Authorization
     * header.
     */
    @GET("Common/GetCitiesByCountryId")
    @Headers("UserDevicePlatform: 2")
    Call<CityItems> getCitiesByCountryId(@Query("countryId") String countryId,
                                         @Header("UserLanguage") String UserLanguage);

    /**
     * Latitude and longitude go as Strings, so the decimal separator is whatever the caller's
     * conversion produced. String.valueOf on a double always gives a dot, while a locale-aware
     * format may not.
     */
    @GET("Branch/GetClosestBranches")
    @Headers("UserDevicePlatform: 2")
    Call<BranchesLocation> getClosestBranches(@Query("latitude") String latitude,
                                              @Query("longitude") String longitude,
                                              @Header("Authorization") String AccessToken,
                                              @Header("UserLanguage") String UserLanguage);

    /**
     * Contact details read with the access token; the send side is sendContactMessage.
     */
    @GET("Common/GetContactInfo")
    @Headers("UserDevicePlatform: 2")
    Call<ContactUsItems> getContactInfo(@Header("Authorization") String AccessToken,
                                        @Header("UserLanguage") String UserLanguage);

    /**
     * Takes only the language header, so it works with no access token, for example when picking a
     * calling code before login.
     */
    @GET("Common/GetAllCountriesWithCallingCode")
    @Headers("UserDevicePlatform: 2")
    Call<CountriesItems> getCountries(@Header("UserLanguage") String UserLanguage);

    /**
     * Paged products by brand id, and one of the four methods that send the fixed UserCity header.
     */
    @GET("Product/GetDailyDishItems")
    @Headers({"UserDevicePlatform: 2", "UserCity: 1"})
    Call<ProductsItems> getDailyDishItems(@Query("brandId") String brandId,
                                          @Query("pageNumber") String pageNumber,
                                          @Header("Authorization") String AccessToken,
                                          @Header("UserLanguage") String UserLanguage);

    /**
     * Delivery areas for one city, parsed into the same AreaItems type that getAreasByCityId
     * returns.
     */
    @GET("Common/GetDeliveryAreas")
    @Headers("UserDevicePlatform: 2")
    Call<AreaItems> getDeliveryAreasByCityId(@Query("cityId") String cityId,
                                             @Header("Authorization") String AccessToken,
                                             @Header("UserLanguage") String UserLanguage);

    /**
     * Paged by brand id like getDailyDishItems, and sends the same fixed UserCity header.
     */
    @GET("Product/GetMostPopularItems")
    @Headers({"UserDevicePlatform: 2", "UserCity: 1"})
    Call<ProductsItems> getGetMostPopularItems(@Query("brandId") String brandId,
                                               @Query("pageNumber") String pageNumber,
                                               @Header("Authorization") String AccessToken,
                                               @Header("UserLanguage") String UserLanguage);

    /**
     * Exchanges the SessionToken header for a new access token and sends the extra fixed UserType
     * header. It takes no Authorization or UserLanguage. RetrofitClient.refreshAccessToken calls
     * it through a separate client without the retry interceptor, and reads the raw token from
     * getData, which it then prefixes with "bearer ".
     */
    @GET("Security/Login")
    @Headers({"UserType: 1", "UserDevicePlatform: 2"})
    Call<DataResponse> getNewAccessToken(@Header("SessionToken") String SessionToken);

    /**
     * Reads the order whose id is given in the "id" query value; OrderDetailItems holds the
     * item-option details.
     */
    @GET("Order/GetOrderWithItemOptionsDetails")
    @Headers("UserDevicePlatform: 2")
    Call<OrderDetailItems> getOrderDetails(@Query("id") String id,
                                           @Header("Authorization") String AccessToken,
                                           @Header("UserLanguage") String UserLanguage);

    /**
     * The user's past orders, one page per call.
     */
    @GET("Order/GetUserOrders")
    @Headers("UserDevicePlatform: 2")
    Call<OrderHistoryItems> getOrderHistory(@Query("pageNumber") String pageNumber,
                                            @Header("Authorization") String AccessToken,
                                            @Header("UserLanguage") String UserLanguage);

    /**
     * Takes no parameters besides the two headers; the returned OrderSetupItems comes from the
     * ordering package.
     */
    @GET("Order/GetOrderSetupData")
    @Headers("UserDevicePlatform: 2")
    Call<OrderSetupItems> getOrderSetupData(@Header("Authorization") String AccessToken,
                                            @Header("UserLanguage") String UserLanguage);

    /**
     * Returns AddToBasketNetworkItems, so a product's full details arrive in the shape the basket
     * flow reads.
     */
    @GET("Product/GetProductFullDetails")
    @Headers({"UserDevicePlatform: 2", "UserCity: 1"})
    Call<AddToBasketNetworkItems> getProductFullDetails(@Query("productId") String productId,
                                                        @Header("Authorization") String AccessToken,
                                                        @Header("UserLanguage") String UserLanguage);

    /**
     * The tier comes back in the generic DataResponse, so the caller reads it from the data field
     * instead of a typed model.
     */
    @GET("Profile/GetProfileCurrentTier")
    @Headers("UserDevicePlatform: 2")
    Call<DataResponse> getProfileCurrentTier(@Header("Authorization") String AccessToken,
                                             @Header("UserLanguage") String UserLanguage);

    /**
     * Profile read; updateProfile writes changes back with a PUT.
     */
    @GET("Profile/GetProfileData")
    @Headers("UserDevicePlatform: 2")
    Call<ProfileItems> getProfileData(@Header("Authorization") String AccessToken,
                                      @Header("UserLanguage") String UserLanguage);

    /**
     * Both the code and the order amount are sent as query Strings, so the amount's number format
     * is decided by the caller.
     */
    @GET("Order/CheckPromotionCode")
    @Headers("UserDevicePlatform: 2")
    Call<PromoCodeModel> getPromoValidity(@Query("promotionCode") String promotionCode,
                                          @Query("orderAmount") String orderAmount,
                                          @Header("Authorization") String AccessToken,
                                          @Header("UserLanguage") String UserLanguage);

    /**
     * Unlike getRewards, this takes no page number and returns a RedemptionRewardsModel.
     */
    @GET("Reward/GetRedemptionRewards")
    @Headers("UserDevicePlatform: 2")
    Call<RedemptionRewardsModel> getRedemptionRewards(@Header("Authorization") String AccessToken,
                                                      @Header("UserLanguage") String UserLanguage);

    /**
     * Same parameters and result type as getClosestBranches, under a different path.
     */
    @GET("Branch/GetRestaurantClosestBranches")
    @Headers("UserDevicePlatform: 2")
    Call<BranchesLocation> getRestaurantClosestBranches(@Query("latitude") String latitude,
                                                        @Query("longitude") String longitude,
                                                        @Header("Authorization") String AccessToken,
                                                        @Header("UserLanguage") String UserLanguage);

    /**
     * Paged rewards list; redeeming one goes through redeemReward with its id.
     */
    @GET("Reward/GetRewards")
    @Headers("UserDevicePlatform: 2")
    Call<RewardItems> getRewards(@Query("pageNumber") String pageNumber,
                                 @Header("Authorization") String AccessToken,
                                 @Header("UserLanguage") String UserLanguage);

    /**
     * Takes only the language header, so it works with no access token.
     */
    @GET("Product/GetSliderItems")
    @Headers("UserDevicePlatform: 2")
    Call<SliderItems> getSliderItems(@Header("UserLanguage") String UserLanguage);

    /**
     * Sub-categories under the parent category id, paged, in the same CategoriesItems type as
     * getBrandCategories.
     */
    @GET("Category/GetSubCategories")
    @Headers("UserDevicePlatform: 2")
    Call<CategoriesItems> getSubCategories(@Query("parentCategoryId") String parentCategoryId,
                                           @Query("pageNumber") String pageNumber,
                                           @Header("Authorization") String AccessToken,
                                           @Header("UserLanguage") String UserLanguage);

    /**
     * The Java parameter name differs from the query key; the server sees only the key
     * resourceGroup.
     */
    @GET("Common/GetSystemResource")
    @Headers("UserDevicePlatform: 2")
    Call<DataResponse> getSystemResource(@Query("resourceGroup") String resourceGroupString,
                                         @Header("Authorization") String AccessToken,
                                         @Header("UserLanguage") String UserLanguage);

    /**
     * Takes no Authorization header, so tier values can be read without an access token.
     */
    @GET("PointsSchema/GetTierConversionValues")
    @Headers("UserDevicePlatform: 2")
    Call<PointSchemaItems> getTierConversionValues(@Header("UserLanguage") String UserLanguage);

    /**
     * The unread count arrives in DataResponse, so the caller reads it from the data field.
     */
    @GET("Notification/GetNumberofUnreadNotification")
    @Headers("UserDevicePlatform: 2")
    Call<DataResponse> getUnreadNotificationNumber(@Header("Authorization") String AccessToken,
                                                   @Header("UserLanguage") String UserLanguage);

    /**
     * Saved addresses; addNewAddress adds one through a POST body.
     */
    @GET("Order/GetUserAddresses")
    @Headers("UserDevicePlatform: 2")
    Call<AddressItems> getUserAddresses(@Header("Authorization") String AccessToken,
                                        @Header("UserLanguage") String UserLanguage);

    /**
     * Paged point balance history, parsed into MyPointsItems.
     */
    @GET("Profile/GetUserBalanceHistory")
    @Headers("UserDevicePlatform: 2")
    Call<MyPointsItems> getUserBalanceHistory(@Query("pageNumber") String pageNumber,
                                              @Header("Authorization") String AccessToken,
                                              @Header("UserLanguage") String UserLanguage);

    /**
     * The user code comes back in a generic DataResponse; getBarcodeUserData returns a typed model
     * instead.
     */
    @GET("Profile/GetUserCode")
    @Headers("UserDevicePlatform: 2")
    Call<DataResponse> getUserCode(@Header("Authorization") String AccessToken,
                                   @Header("UserLanguage") String UserLanguage);

    /**
     * Returns the loyalty data as UserLoyaltyItems; only the two headers are sent.
     */
    @GET("Profile/GetUserLoyaltyData")
    @Headers("UserDevicePlatform: 2")
    Call<UserLoyaltyItems> getUserLoyaltyData(@Header("Authorization") String AccessToken,
                                              @Header("UserLanguage") String UserLanguage);

    /**
     * Paged notifications; updateNotificationStatus changes their status by id.
     */
    @GET("Notification/GetUserNotifications")
    @Headers("UserDevicePlatform: 2")
    Call<NotificationItems> getUserNotifications(@Query("pageNumber") String pageNumber,
                                                 @Header("Authorization") String AccessToken,
                                                 @Header("UserLanguage") String UserLanguage);

    /**
     * Although the name starts with "get", this is a POST. It authenticates with the
     * TempSessionToken header and not with the access token.
     */
    @POST("Profile/CheckValidationCode")
    @Headers("UserDevicePlatform: 2")
    Call<CheckValidationCode> getValidationCode(@Query("verificationCode") String verificationCode,
                                                @Header("TempSessionToken") String TempSessionToken,
                                                @Header("UserLanguage") String UserLanguage);

    /**
     * Check-in whose details go in a caller-built body, unlike postCheckInUser, which passes only
     * a branch id.
     */
    @POST("Branch/CheckInResturantCustomer")
    @Headers("UserDevicePlatform: 2")
    Call<DefaultResponse> postCheckInResturantCustomer(@Body RequestBody body,
                                                       @Header("Authorization") String AccessToken,
                                                       @Header("UserLanguage") String UserLanguage);

    @POST("Branch/CheckInUser")
    @Headers("UserDevicePlatform: 2")
    Call<DefaultResponse> postCheckInUser(@Query("branchId") String branchId,
                                          @Header("Authorization") String AccessToken,
                                          @Header("UserLanguage") String UserLanguage);

    /**
     * Sends no Authorization header, so a failure can be reported when no valid token exists.
     */
    @POST("Common/ApplicationLogException")
    @Headers("UserDevicePlatform: 2")
    Call<DefaultResponse> postException(@Body RequestBody body,
                                        @Header("UserLanguage") String UserLanguage);

    /**
     * Sends no token at all, so it is usable before login. The caller builds the request body.
     */
    @POST("Profile/VerifyMobileNumber")
    @Headers("UserDevicePlatform: 2")
    Call<DataResponse> postVerifyMobileNumber(@Body RequestBody body,
                                              @Header("UserLanguage") String UserLanguage);

    /**
     * A PUT with no body; the referral id goes in the query string.
     */
    @PUT("Profile/AddReferralCode")
    @Headers("UserDevicePlatform: 2")
    Call<DefaultResponse> putReferralCode(@Query("referralId") String referralId,
                                          @Header("Authorization") String AccessToken,
                                          @Header("UserLanguage") String UserLanguage);

    /**
     * The notification token goes in the query string, not in a body.
     */
    @PUT("Notification/UpdateNotificationToken")
    @Headers("UserDevicePlatform: 2")
    Call<DataResponse> putUpdateNotiToken(@Query("updateNotificationToken") String updateNotificationToken,
                                          @Header("Authorization") String AccessToken,
                                          @Header("UserLanguage") String UserLanguage);

    /**
     * The rating goes in a caller-built body; the result is a DataResponse.
     */
    @POST("Branch/RateUs")
    @Headers("UserDevicePlatform: 2")
    Call<DataResponse> rateBranch(@Body RequestBody body,
                                  @Header("Authorization") String AccessToken,
                                  @Header("UserLanguage") String UserLanguage);

    /**
     * Redeems by the reward id in the query string, with an empty POST body.
     */
    @POST("Reward/RedeemReward")
    @Headers("UserDevicePlatform: 2")
    Call<DefaultResponse> redeemReward(@Query("id") String id,
                                       @Header("Authorization") String AccessToken,
                                       @Header("UserLanguage") String UserLanguage);

    /**
     * Uses TempSessionToken instead of Authorization, like getValidationCode, and sends no body.
     */
    @PUT("Profile/ResendVerificationCode")
    @Headers("UserDevicePlatform: 2")
    Call<DefaultResponse> resendSMS(@Header("TempSessionToken") String TempSessionToken,
                                    @Header("UserLanguage") String UserLanguage);

    /**
     * Sends the caller-built message body; getContactInfo is the read side.
     */
    @POST("Common/SendContactMessage")
    @Headers("UserDevicePlatform: 2")
    Call<DataResponse> sendContactMessage(@Body RequestBody body,
                                          @Header("Authorization") String AccessToken,
                                          @Header("UserLanguage") String UserLanguage);

    /**
     * The language id goes in the query string, while the UserLanguage header still carries the
     * current language of the request.
     */
    @PUT("Profile/UpdateLanguage")
    @Headers("UserDevicePlatform: 2")
    Call<DefaultResponse> updateLanguage(@Query("languageId") String languageId,
                                         @Header("Authorization") String AccessToken,
                                         @Header("UserLanguage") String UserLanguage);

    /**
     * Several ids must be joined by the caller into one query String, since the parameter is a
     * single value.
     */
    @PUT("Notification/UpdateSubscriberNotificationStatus")
    @Headers("UserDevicePlatform: 2")
    Call<DefaultResponse> updateNotificationStatus(@Query("notificationIds") String notificationIds,
                                                   @Header("Authorization") String AccessToken,
                                                   @Header("UserLanguage") String UserLanguage);

    /**
     * Profile changes go in a caller-built body sent with PUT.
     */
    @PUT("Profile/UpdateProfile")
    @Headers("UserDevicePlatform: 2")
    Call<DefaultResponse> updateProfile(@Body RequestBody body,
                                        @Header("Authorization") String AccessToken,
                                        @Header("UserLanguage") String UserLanguage);

    /**
     * Adds an address from a caller-built body; the saved list comes from getUserAddresses.
     */
    @POST("Order/AddNewCustomerAddress")
    @Headers("UserDevicePlatform: 2")
    Call<DataResponse> addNewAddress(@Body RequestBody body,
                                     @Header("Authorization") String AccessToken,
                                     @Header("UserLanguage") String UserLanguage);

    /**
     * Sends the same cityId query as getDeliveryAreasByCityId and parses into the same AreaItems
     * type, but calls a different path.
     */
    @GET("Common/GetAreasByCityId")
    @Headers("UserDevicePlatform: 2")
    Call<AreaItems> getAreasByCityId(@Query("cityId") String cityId,
                                     @Header("Authorization") String AccessToken,
                                     @Header("UserLanguage") String UserLanguage);

    /**
     * Sends the application id and the current version number with no Authorization header, so it
     * can be checked before login.
     */
    @GET("Common/GetApplicationVersion")
    @Headers("UserDevicePlatform: 2")
    Call<ApplicationVersion> getApplicationVersion(@Query("applicationId") String applicationId,
                                                   @Query("currentVersionNumber") String currentVersionNumber,
                                                   @Header("UserLanguage") String UserLanguage);

}
