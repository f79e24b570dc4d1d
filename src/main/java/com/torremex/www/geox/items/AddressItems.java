package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's saved delivery addresses, listed in the checkout address spinner.
 */
public class AddressItems {

    @SerializedName("Addresses")
    @Expose
    private List<Addresses> addresses = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<Addresses> getAddresses() {
        return addresses;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    /**
     * One address. DeliveryFees is the fee for this address and is unboxed into a double by the
     * checkout, so it must not be null.
     */
    public class Addresses {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("CityName")
        @Expose
        private String cityName;
        @SerializedName("Address")
        @Expose
        private String address;
        @SerializedName("DeliveryFees")
        @Expose
        private Double deliveryFees;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCityName() {
            return cityName;
        }

        public String getAddress() {
            return address;
        }

        public Double getDeliveryFees() {
            return deliveryFees;
        }
    }
}
