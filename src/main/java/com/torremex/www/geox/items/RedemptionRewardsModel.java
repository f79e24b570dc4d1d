package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Rewards the user can buy with points, listed in RewardWallet.
 */
public class RedemptionRewardsModel {

    @SerializedName("Data")
    @Expose
    private List<Datum> data = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<Datum> getData() {
        return data;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    /**
     * One reward. NumberOfPoints is its price in points and is compared with the user's points,
     * and Id is unboxed for the redeem call, so both must be sent.
     */
    public class Datum {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Title")
        @Expose
        private String title;
        @SerializedName("Description")
        @Expose
        private String description;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;

        public Integer getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }
    }
}
