/*
 * Gson model for a user's loyalty summary: balance, counts of orders and visits, redeemed and
 * expired points, the currency label and two conversion blocks, plus a success flag and errors.
 * Each JSON key comes from its @SerializedName, and the nested objects under AddConvertionData and
 * RedeemConvertionData are read into the inner classes of the same names. All numbers are Integer,
 * so a missing key gives null and a fractional number under one of these keys makes Gson parsing
 * fail.
 */
package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLoyaltyItems {


    @SerializedName("CurrencyDisplayName")
    @Expose
    private String currencyDisplayName;
    /**
     * The add and redeem blocks share the same two keys, yet Gson reads each into its own class
     * according to the declared field type.
     */
    @SerializedName("AddConvertionData")
    @Expose
    private AddConvertionData addConvertionData;
    @SerializedName("RedeemConvertionData")
    @Expose
    private RedeemConvertionData redeemConvertionData;
    @SerializedName("ExpiredPoints")
    @Expose
    private Integer expiredPoints;
    @SerializedName("RedeemedPoints")
    @Expose
    private Integer redeemedPoints;
    @SerializedName("NumberOfOrders")
    @Expose
    private Integer numberOfOrders;
    @SerializedName("NumberOfVisits")
    @Expose
    private Integer numberOfVisits;
    /**
     * Balance is stored as sent; nothing here derives it from RedeemedPoints or ExpiredPoints.
     */
    @SerializedName("Balance")
    @Expose
    private Integer balance;
    /**
     * getIsSucceeded() returns null when the key is absent, so unboxing it in an if statement
     * throws NullPointerException.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Errors is an Object so any JSON shape is accepted; its content has to be inspected at run
     * time.
     */
    @SerializedName("Errors")
    @Expose
    private Object errors;


    public Integer getBalance() {
        return balance;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public Integer getNumberOfVisits() {
        return numberOfVisits;
    }

    public void setNumberOfVisits(Integer numberOfVisits) {
        this.numberOfVisits = numberOfVisits;
    }

    public Integer getNumberOfOrders() {
        return numberOfOrders;
    }

    public void setNumberOfOrders(Integer numberOfOrders) {
        this.numberOfOrders = numberOfOrders;
    }

    public Integer getRedeemedPoints() {
        return redeemedPoints;
    }

    public void setRedeemedPoints(Integer redeemedPoints) {
        this.redeemedPoints = redeemedPoints;
    }

    public Integer getExpiredPoints() {
        return expiredPoints;
    }

    public void setExpiredPoints(Integer expiredPoints) {
        this.expiredPoints = expiredPoints;
    }

    public RedeemConvertionData getRedeemConvertionData() {
        return redeemConvertionData;
    }

    public void setRedeemConvertionData(RedeemConvertionData redeemConvertionData) {
        this.redeemConvertionData = redeemConvertionData;
    }

    public AddConvertionData getAddConvertionData() {
        return addConvertionData;
    }

    public void setAddConvertionData(AddConvertionData addConvertionData) {
        this.addConvertionData = addConvertionData;
    }

    public String getCurrencyDisplayName() {
        return currencyDisplayName;
    }

    public void setCurrencyDisplayName(String currencyDisplayName) {
        this.currencyDisplayName = currencyDisplayName;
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

    /**
     * Both inner classes are non-static, so creating one in code needs an enclosing
     * UserLoyaltyItems instance.
     */
    public class AddConvertionData {

        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;
        /**
         * Both values are whole numbers as sent; no conversion rate is computed here, so callers
         * combine NumberOfPoints and EquivalentCashAmountPerUnit themselves.
         */
        @SerializedName("EquivalentCashAmountPerUnit")
        @Expose
        private Integer equivalentCashAmountPerUnit;

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public void setNumberOfPoints(Integer numberOfPoints) {
            this.numberOfPoints = numberOfPoints;
        }

        public Integer getEquivalentCashAmountPerUnit() {
            return equivalentCashAmountPerUnit;
        }

        public void setEquivalentCashAmountPerUnit(Integer equivalentCashAmountPerUnit) {
            this.equivalentCashAmountPerUnit = equivalentCashAmountPerUnit;
        }

    }

    public class RedeemConvertionData {

        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;
        @SerializedName("EquivalentCashAmountPerUnit")
        @Expose
        private Integer equivalentCashAmountPerUnit;

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public void setNumberOfPoints(Integer numberOfPoints) {
            this.numberOfPoints = numberOfPoints;
        }

        public Integer getEquivalentCashAmountPerUnit() {
            return equivalentCashAmountPerUnit;
        }

        public void setEquivalentCashAmountPerUnit(Integer equivalentCashAmountPerUnit) {
            this.equivalentCashAmountPerUnit = equivalentCashAmountPerUnit;
        }

    }
}
