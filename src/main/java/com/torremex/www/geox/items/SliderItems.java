/*
 * Gson maps the slider reply onto this object: the outcome flag, the untyped errors and a Data
 * list whose entries each hold one image URL.
 */
package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Images for the main screen's slider, one page each.
 */
public class SliderItems {

    @SerializedName("Data")
    @Expose
    private List<Datum> data = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    /**
     * Null when the reply has no Data key, so callers check it before reading its size.
     */
    public List<Datum> getData() {
        return data;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    public class Datum {

        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
