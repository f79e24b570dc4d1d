/*
 * Gson fills these fields from the brands reply by their SerializedName keys; the top level holds
 * only the outcome flag and the untyped errors, and BrandModel holds one brand's image URL.
 */
package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A merchant's brands; BrandsAdapter shows each one as its image.
 */
public class BrandsItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    public class BrandModel {

        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
