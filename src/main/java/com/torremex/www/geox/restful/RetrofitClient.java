/*
 * Builds and holds the one APIWorker the app uses, with an OkHttp client whose interceptor
 * recovers from expired tokens. getInstance creates the client lazily, and buildRetrofit wires the
 * interceptor and timeouts into Retrofit with a Gson converter. On a 401 the interceptor calls
 * refreshAccessToken, stores the returned bearer token in GlobalConstants and preferences, and
 * replays the request once. Callers reach the service through getInstance(context).getAPIWorker().
 */
package com.torremex.www.geox.restful;

import android.content.Context;
import android.util.Log;

import com.torremex.www.geox.items.DataResponse;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Public and not final, but the shared client reads it only once, when first built, so a later
     * change reaches only refreshAccessToken, which reads it on every call.
     */
    public static String BASE_URL = "https://api.example/WebAPI/api/";

    /**
     * Stays null until the first getInstance call; after that every call returns the same client.
     */
    private static RetrofitClient instance = null;
    private APIWorker apiWorker;

    /**
     * Only the application context of the first call's Context is kept, inside the interceptor,
     * so no screen is held and logout runs whichever screen made the call.
     */
    public static RetrofitClient getInstance(Context context) {

        if (instance == null) {
            instance = new RetrofitClient(context);
        }
        return instance;
    }

    private RetrofitClient(final Context context) {
        buildRetrofit(context.getApplicationContext());
    }

    private void buildRetrofit(final Context context) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        // The request always runs first; a refresh is only attempted when the
                        // status is exactly 401.
                        Response originalResponse = chain.proceed(request);
                        // On 401, fetch a new access token and retry the request once; log out if that fails
                        if (originalResponse.code() == 401) {

                            retrofit2.Response<DataResponse> response;
                            try {
                                // Runs synchronously on the OkHttp thread of the failed call. On
                                // an IOException the 401 response is closed so its connection is
                                // freed before the error propagates.
                                response = refreshAccessToken();
                            } catch (IOException e) {
                                originalResponse.close();
                                throw e;
                            }
                            // Outcomes: refresh returns 401, or fails with another code, means
                            // logout. Refresh succeeds with an acceptable body means a retry.
                            // Refresh succeeds but IsSucceeded is false or the data is null means
                            // the original 401 is returned without logout.
                            if (response.code() != 401) {
                                if (response.isSuccessful()) {
                                    if (response.body() != null && response.body().getIsSucceeded() && response.body().getData() != null) {

                                        // The server gives the bare token; the "bearer " prefix is
                                        // added once here so callers can pass
                                        // GlobalConstants.AccessToken straight into the
                                        // Authorization header.
                                        GlobalConstants.AccessToken = "bearer " + response.body().getData();
                                        Log.e("NewAccessToken", "Access token refreshed");
                                        UtilityHelper.putPref("AccessToken", GlobalConstants.AccessToken, context);

                                        // header() replaces the Authorization the caller sent
                                        // instead of adding a second one.
                                        Request newRequest = request.newBuilder().header("Authorization", GlobalConstants.AccessToken)
                                                .build();

                                        originalResponse.close();
                                        // The retried response is returned as is, even if it is
                                        // another 401, so a single failure never loops.
                                        originalResponse = chain.proceed(newRequest);

                                    }
                                } else {
                                    try {
                                        // If logging out throws, the catch logs it and the 401
                                        // response is returned.
                                        UtilityHelper.Logout(context);
                                    } catch (Exception e) {
                                        Log.e("Logout", e.toString());
                                    }
                                }
                            } else {

                                try {
                                    UtilityHelper.Logout(context);
                                } catch (Exception e) {
                                    Log.e("Logout", e.toString());
                                }
                            }


                        }
                        return originalResponse;
                    }
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

        apiWorker = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(APIWorker.class);
    }

    /**
     * Builds a fresh Retrofit without the interceptor, so a 401 from the login call cannot start
     * another refresh. execute() blocks until the server answers.
     */
    private retrofit2.Response<DataResponse> refreshAccessToken() throws IOException {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIWorker.class)
                .getNewAccessToken(GlobalConstants.SessionToken)
                .execute();
    }

    public APIWorker getAPIWorker() {
        return apiWorker;
    }

}
