package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply with no payload, only the outcome and the error list.
 */
public class DefaultResponse {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Typed as Errors so callers can read get(0).getErrorCode(); null when the server sends none.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

}
