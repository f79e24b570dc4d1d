package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply that carries one value as text in Data: a token, a count or a resource string, depending
 * on the call. Callers that need a number parse it themselves.
 */
public class DataResponse {

    @SerializedName("Data")
    @Expose
    private String data;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Typed as Errors so callers can read get(0).getErrorCode(); null when the server sends none.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;

    public String getData() {
        return data;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

}
