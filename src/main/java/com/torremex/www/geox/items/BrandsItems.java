package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A merchant's brands; BrandsAdapter shows each one as its image.
 */
public class BrandsItems {

    @SerializedName("BrandModel")
    @Expose
    private List<BrandModel> brandModel = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<BrandModel> getBrandModel() {
        return brandModel;
    }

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
