package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user data that Master encodes into the QR code; the values sit in the nested Data object.
 */
public class UserDataModel {

    @SerializedName("Data")
    @Expose
    private Data data;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public Data getData() {
        return data;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    /**
     * Master copies these four values into the QR JSON under Id, FullName, MobileNumber and
     * Balance.
     */
    public class Data {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("FullName")
        @Expose
        private String fullName;
        @SerializedName("MobileNumber")
        @Expose
        private String mobileNumber;
        @SerializedName("CashBalance")
        @Expose
        private Double cashBalance;

        public Integer getId() {
            return id;
        }

        public String getFullName() {
            return fullName;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public Double getCashBalance() {
            return cashBalance;
        }
    }
}
