/*
 * Holds the order-setup values that Gson fills from a response using the SerializedName keys:
 * single charges, a limit on the order total, ranged delivery fees, the call's success flag and
 * its raw errors. @Expose only matters if the Gson instance is built to exclude fields without it.
 */
package com.torremex.www.geox.ordering;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderSetupItems {

    @SerializedName("Tax")
    @Expose
    private Double tax;
    @SerializedName("DeliveryFees")
    @Expose
    private Double deliveryFees;
    @SerializedName("DeliveryFeesPrices")
    @Expose
    private List<DeliveryFeesPrice> deliveryFeesPrices = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("OrderTotalPriceLimitation")
    @Expose
    private Double orderTotalPriceLimitation;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Double getDeliveryFees() {
        return deliveryFees;
    }

    public void setDeliveryFees(Double deliveryFees) {
        this.deliveryFees = deliveryFees;
    }

    public List<DeliveryFeesPrice> getDeliveryFeesPrices() {
        return deliveryFeesPrices;
    }

    public void setDeliveryFeesPrices(List<DeliveryFeesPrice> deliveryFeesPrices) {
        this.deliveryFeesPrices = deliveryFeesPrices;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public Double getOrderTotalPriceLimitation() {
        return orderTotalPriceLimitation;
    }

    public void setOrderTotalPriceLimitation(Double orderTotalPriceLimitation) {
        this.orderTotalPriceLimitation = orderTotalPriceLimitation;
    }

    public Object getErrors() {
        return errors;
    }

    public void setErrors(Object errors) {
        this.errors = errors;
    }

    /**
     * One delivery fee band: the price applies between FromValue and ToValue. This class does not
     * check the bounds or whether bands overlap.
     */
    public class DeliveryFeesPrice {

        /**
         * Both bounds may be null if the server omits them.
         */
        @SerializedName("FromValue")
        @Expose
        private Double fromValue;
        @SerializedName("ToValue")
        @Expose
        private Double toValue;
        @SerializedName("Price")
        @Expose
        private Double price;

        public Double getFromValue() {
            return fromValue;
        }

        public void setFromValue(Double fromValue) {
            this.fromValue = fromValue;
        }

        public Double getToValue() {
            return toValue;
        }

        public void setToValue(Double toValue) {
            this.toValue = toValue;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

    }

}
