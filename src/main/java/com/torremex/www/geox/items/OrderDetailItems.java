/*
 * Gson fills this object from the order-detail reply, and OrderDetails reads it once the request
 * succeeds. The head fields feed the header and the totals, each OrderItem becomes one inflated
 * row, and each row lists its OrderItemOption entries. Boxed types let a missing key read as null,
 * and OrderDetails puts a default in place of each such null instead of unboxing it.
 */
package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One order with its lines and their options, answered flat beside IsSucceeded. The head fields
 * use the same keys as OrderHistoryItems.UserOrderModel, and the line keys mirror the order body
 * that CheckOutOrder sends.
 */
public class OrderDetailItems {

    @SerializedName("Id")
    @Expose
    private Integer id;
    /**
     * Server time such as "2019-05-01T12:30:00"; OrderDetails swaps the T for a space and parses
     * it with the pattern yyyy-MM-dd kk:mm:ss.
     */
    @SerializedName("CreationDate")
    @Expose
    private String creationDate;
    /**
     * Same numeric status code as in the order history.
     */
    @SerializedName("StatusID")
    @Expose
    private Integer statusID;
    /**
     * 1 is delivery to ShippingAddress and 2 is pick-up at BranchName, as in the order body.
     */
    @SerializedName("OrderDeliveryMethod")
    @Expose
    private Integer orderDeliveryMethod;
    @SerializedName("ShippingAddress")
    @Expose
    private String shippingAddress;
    @SerializedName("BranchName")
    @Expose
    private String branchName;
    @SerializedName("SpecialInstructions")
    @Expose
    private String specialInstructions;
    /**
     * Put in front of every amount on the detail screen; null becomes an empty string there.
     */
    @SerializedName("CurrencyDisplayName")
    @Expose
    private String currencyDisplayName;
    /**
     * SubTotal, Tax, DeliveryFees and TotalPrice are shown as sent, not recomputed from the lines,
     * and a null one shows as 0.0.
     */
    @SerializedName("SubTotal")
    @Expose
    private Double subTotal;
    @SerializedName("Tax")
    @Expose
    private Double tax;
    /**
     * Null or 0 makes the detail screen show the free label in red instead of an amount.
     */
    @SerializedName("DeliveryFees")
    @Expose
    private Double deliveryFees;
    @SerializedName("TotalPrice")
    @Expose
    private Double totalPrice;
    /**
     * Null gives no line rows at all.
     */
    @SerializedName("OrderItems")
    @Expose
    private List<OrderItem> orderItems = null;
    /**
     * Null is treated as a failed request, the same as false.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public Integer getId() {
        return id;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public Integer getStatusID() {
        return statusID;
    }

    public Integer getOrderDeliveryMethod() {
        return orderDeliveryMethod;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public String getCurrencyDisplayName() {
        return currencyDisplayName;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public Double getTax() {
        return tax;
    }

    public Double getDeliveryFees() {
        return deliveryFees;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    /**
     * One order line. Price is the line total as charged, options included.
     */
    public class OrderItem {

        @SerializedName("ItemName")
        @Expose
        private String itemName;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        /**
         * Null is shown as "x 1".
         */
        @SerializedName("Quantity")
        @Expose
        private Integer quantity;
        @SerializedName("Price")
        @Expose
        private Double price;
        /**
         * Shown under the options, after a line break, when it holds more than whitespace.
         */
        @SerializedName("SpecialInstructions")
        @Expose
        private String specialInstructions;
        @SerializedName("OrderItemOptions")
        @Expose
        private List<OrderItemOption> orderItemOptions = null;

        public String getItemName() {
            return itemName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public Double getPrice() {
            return price;
        }

        public String getSpecialInstructions() {
            return specialInstructions;
        }

        public List<OrderItemOption> getOrderItemOptions() {
            return orderItemOptions;
        }
    }

    /**
     * One chosen option of a line, by name and its own price.
     */
    public class OrderItemOption {

        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Shown only when above 0: with unit USD, 1.5 gives "Bacon (USD 1.5)", while 0 or null
         * shows just the name.
         */
        @SerializedName("Price")
        @Expose
        private Double price;

        public String getName() {
            return name;
        }

        public Double getPrice() {
            return price;
        }
    }
}
