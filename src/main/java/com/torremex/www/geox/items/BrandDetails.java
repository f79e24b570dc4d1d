package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One brand's page: cover image, description and its social links, answered flat beside
 * IsSucceeded. Brands caches this same JSON and reads it back with GlobalConstants.gson.
 */
public class BrandDetails {

    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("Description")
    @Expose
    private String description;
    /**
     * Each link row on the brand screen is shown only when its URL is not null.
     */
    @SerializedName("WebSiteUrl")
    @Expose
    private String webSiteUrl;
    @SerializedName("FaceBookUrl")
    @Expose
    private String faceBookUrl;
    @SerializedName("InstagramUrl")
    @Expose
    private String instagramUrl;
    /**
     * Key "TiwtterUrl" keeps the spelling of its getter.
     */
    @SerializedName("TiwtterUrl")
    @Expose
    private String tiwtterUrl;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public String getFaceBookUrl() {
        return faceBookUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getTiwtterUrl() {
        return tiwtterUrl;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

}
