/*
 * Gson maps the contact reply onto these fields by their SerializedName keys, giving the call and
 * SMS numbers beside the outcome flag and the untyped error payload.
 */
package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The numbers shown on the contact screen, kept as text so leading "+" and zeros survive.
 */
public class ContactUsItems {

    @SerializedName("ContactCallNumber")
    @Expose
    private String contactCallNumber;
    @SerializedName("ContactSmsNumber")
    @Expose
    private String contactSmsNumber;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public String getContactCallNumber() {
        return contactCallNumber;
    }

    public String getContactSmsNumber() {
        return contactSmsNumber;
    }

    /**
     * Null when the reply has no IsSucceeded key, so check it before unboxing.
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

}
