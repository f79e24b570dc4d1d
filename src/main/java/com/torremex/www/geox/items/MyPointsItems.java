/*
 * Maps a points history response through Gson, with each field bound by @SerializedName to a
 * capitalised JSON key. The outer object carries a list of history entries, a result count, a
 * success flag and an untyped Errors payload. Each UserBalanceHistoryModel entry carries points,
 * dates, a trigger type, a source and a status. Nothing here sums points or relates the count to
 * the list size; both are kept exactly as received or set.
 */
package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyPointsItems {

    /**
     * Starts null, so getUserBalanceHistoryModel returns null when the response has no such key;
     * check before iterating.
     */
    @SerializedName("UserBalanceHistoryModel")
    @Expose
    private List<UserBalanceHistoryModel> userBalanceHistoryModel = null;
    /**
     * Stored apart from the list, so it need not equal getUserBalanceHistoryModel().size();
     * nothing here compares them.
     */
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<UserBalanceHistoryModel> getUserBalanceHistoryModel() {
        return userBalanceHistoryModel;
    }

    public void setUserBalanceHistoryModel(List<UserBalanceHistoryModel> userBalanceHistoryModel) {
        this.userBalanceHistoryModel = userBalanceHistoryModel;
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



    /**
     * Non-static inner class; Java code makes one as items.new UserBalanceHistoryModel().
     */
    public  class UserBalanceHistoryModel {

        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;
        /**
         * Dates are plain Strings with no parsing here, so comparing expiry with activation needs
         * the caller to parse whatever text format it receives.
         */
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        /**
         * An Integer code with no named constants here; like all the wrapper fields, it stays null
         * when its key is missing.
         */
        @SerializedName("TriggerType")
        @Expose
        private Integer triggerType;
        @SerializedName("Source")
        @Expose
        private String source;
        @SerializedName("CurrentStatus")
        @Expose
        private Integer currentStatus;
        @SerializedName("ActivationDate")
        @Expose
        private String activationDate;

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public void setNumberOfPoints(Integer numberOfPoints) {
            this.numberOfPoints = numberOfPoints;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public Integer getTriggerType() {
            return triggerType;
        }

        public void setTriggerType(Integer triggerType) {
            this.triggerType = triggerType;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public Integer getCurrentStatus() {
            return currentStatus;
        }

        public void setCurrentStatus(Integer currentStatus) {
            this.currentStatus = currentStatus;
        }

        public String getActivationDate() {
            return activationDate;
        }

        public void setActivationDate(String activationDate) {
            this.activationDate = activationDate;
        }
    }
}
