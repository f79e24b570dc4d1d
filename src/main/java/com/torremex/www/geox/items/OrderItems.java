/*
 * Holds a basket as a list of BasketItem records, each carrying an item's id, name, price,
 * quantity, link, price unit and price id as plain strings. BasketItem is a non-static inner
 * class, so each one must be created through an OrderItems instance, as in outer.new BasketItem().
 */
package com.torremex.www.geox.items;

import java.util.ArrayList;
import java.util.List;

public class OrderItems {

    /**
     * Starts as an empty list, so getBasketItems is non-null until setBasketItems is given null;
     * the getter hands out this list itself, so changes made through it change the basket.
     */
    private List<BasketItem> BasketItems = new ArrayList<BasketItem>();

    public List<BasketItem> getBasketItems() {
        return BasketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.BasketItems = basketItems;
    }
    public class BasketItem {

        private String Id;
        private String Name;
        /**
         * Price and Quantity are strings, so any arithmetic needs parsing by the caller.
         */
        private String Price;
        private String Quantity;


        private String URL;


        private String PriceUnit;
        private String PriceId;



        public String getPriceUnit() {
            return PriceUnit;
        }

        public void setPriceUnit(String priceUnit) {
            PriceUnit = priceUnit;
        }


        public String getPriceId() {
            return PriceId;
        }

        public void setPriceId(String priceId) {
            PriceId = priceId;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getPrice() {
            return Price;
        }

        public void setPrice(String price) {
            Price = price;
        }

        public String getQuantity() {
            return Quantity;
        }

        public void setQuantity(String quantity) {
            Quantity = quantity;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }
    }
}
