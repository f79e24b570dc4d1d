/*
 * Gson model for a rewards reply: a total result count, a list of RewardModel entries, a success
 * flag and an error payload. Field names in JSON come from @SerializedName, and @Expose marks each
 * field for Gson setups that handle only annotated fields. Every value is boxed, so any key the
 * reply omits stays null rather than zero or false.
 */
package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardItems {


    /**
     * TotalNumberofResult is read separately from the list; nothing here checks that it equals the
     * size of rewardModel.
     */
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;
    /**
     * Starts null, not empty: a reply without RewardModel leaves getRewardModel() null, so callers
     * must check before iterating.
     */
    @SerializedName("RewardModel")
    @Expose
    private List<RewardModel> rewardModel = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Kept as Object so Gson accepts any JSON shape under Errors.
     */
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<RewardModel> getRewardModel() {
        return rewardModel;
    }

    public void setRewardModel(List<RewardModel> rewardModel) {
        this.rewardModel = rewardModel;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    public void setErrors(Object errors) {
        this.errors = errors;
    }

    public Integer getTotalNumberofResult() {
        return totalNumberofResult;
    }

    public void setTotalNumberofResult(Integer totalNumberofResult) {
        this.totalNumberofResult = totalNumberofResult;
    }

    public class RewardModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Title")
        @Expose
        private String title;
        @SerializedName("Description")
        @Expose
        private String description;
        /**
         * ExpiryDate stays a raw string and no date parsing happens here; IsExpired is a separate
         * flag taken from the reply rather than computed from the date.
         */
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        @SerializedName("IsExpired")
        @Expose
        private Boolean isExpired;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        /**
         * HasTaken is stored as sent; getHasTaken() returns null when the key is missing.
         */
        @SerializedName("HasTaken")
        @Expose
        private Boolean hasTaken;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public Boolean getIsExpired() {
            return isExpired;
        }

        public void setIsExpired(Boolean isExpired) {
            this.isExpired = isExpired;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Boolean getHasTaken() {
            return hasTaken;
        }

        public void setHasTaken(Boolean hasTaken) {
            this.hasTaken = hasTaken;
        }

    }
}
