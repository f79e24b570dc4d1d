package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to the SMS code check: the permanent tokens plus the flags that pick the next screen.
 */
public class CheckValidationCode {

    @SerializedName("SessionToken")
    @Expose
    private String sessionToken;
    /**
     * Sent without the "bearer " prefix; VerifyActivity adds it.
     */
    @SerializedName("AccessToken")
    @Expose
    private String accessToken;
    /**
     * Boxed, and unboxed by the caller on success, so the server must send both flags then.
     */
    @SerializedName("IsCompleted")
    @Expose
    private Boolean isCompleted;
    @SerializedName("HasReferral")
    @Expose
    private Boolean hasReferral;
    @SerializedName("UserCode")
    @Expose
    private String userCode;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public String getSessionToken() {
        return sessionToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Boolean getIsCompleted() {
        return isCompleted;
    }

    public Boolean getHasReferral() {
        return hasReferral;
    }

    public String getUserCode() {
        return userCode;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

}
