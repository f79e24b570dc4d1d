/*
 * Maps an order history response through Gson. The outer object holds a list of UserOrderModel
 * entries, a result count, a success flag and an untyped Errors payload. Each entry holds an id, a
 * creation date as text, a status id and a sales order number. Values are stored as received;
 * nothing here interprets the status or the dates.
 */
package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderHistoryItems {

    /**
     * Starts null, so getUserOrderModel returns null when the key is absent.
     */
    @SerializedName("UserOrderModel")
    @Expose
    private List<UserOrderModel> userOrderModel = null;
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<UserOrderModel> getUserOrderModel() {
        return userOrderModel;
    }

    public void setUserOrderModel(List<UserOrderModel> userOrderModel) {
        this.userOrderModel = userOrderModel;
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

    public  class UserOrderModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        /**
         * An Integer status code with no meaning defined here; null when absent.
         */
        @SerializedName("StatusID")
        @Expose
        private Integer statusID;
        /**
         * Kept as text, so it is compared as a String, not as a number, and may hold any
         * characters.
         */
        @SerializedName("SalesOrderNumber")
        @Expose
        private String salesOrderNumber;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public Integer getStatusID() {
            return statusID;
        }

        public void setStatusID(Integer statusID) {
            this.statusID = statusID;
        }

        public String getSalesOrderNumber() {
            return salesOrderNumber;
        }

        public void setSalesOrderNumber(String salesOrderNumber) {
            this.salesOrderNumber = salesOrderNumber;
        }
    }

    /**
     * These count accessors sit after the inner class but belong to OrderHistoryItems; the count
     * is stored apart from the list and is not checked against its size.
     */
    public Integer getTotalNumberofResult() {
        return totalNumberofResult;
    }

    public void setTotalNumberofResult(Integer totalNumberofResult) {
        this.totalNumberofResult = totalNumberofResult;
    }
}
