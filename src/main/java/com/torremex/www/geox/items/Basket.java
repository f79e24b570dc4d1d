/*
 * Models a shopping basket as plain nested beans: Basket holds a list of BasketItem, and each
 * BasketItem holds its own list of ItemOption. Every value, including prices, quantities and
 * flags, is a String, so any total or comparison needs parsing by the caller. No annotations are
 * present, so a field-name-based mapper such as Gson reads and writes keys spelled exactly as the
 * capitalised field names. Getters return the stored references directly, so a caller that changes
 * a returned list changes the basket.
 */
package com.torremex.www.geox.items;

import java.util.List;

public class Basket {

    /**
     * Starts null, so getBasketItems returns null until setBasketItems runs; check before looping.
     */
    private List<BasketItem> BasketItems = null;




    public List<BasketItem> getBasketItems() {
        return BasketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        BasketItems = basketItems;
    }



    /**
     * Non-static inner class: each instance made in Java needs an enclosing Basket, as basket.new
     * BasketItem(), and adding it to that basket's list is still a separate step.
     */
    public class BasketItem {

        private String ItemId;
        private String ItemName;
        private String ItemURL;
        /**
         * Price and quantity are text, so a caller computing a line total must parse them first,
         * e.g. ItemPrice "2.5" and ItemQuantity "3" give 7.5 only after conversion, and unparsable
         * text fails in the caller, not here.
         */
        private String ItemPrice;
        private String ItemPriceId;
        private String ItemPriceUnit;
        private String ItemBrandId;
        private String ItemCategoryId;
        private String ItemBrandName;
        private String ItemInstructions;
        private String ItemQuantity;
        /**
         * Stored as given; nothing here recomputes it from ItemPrice and ItemQuantity, so the two
         * can disagree if only one is set.
         */
        private String ItemTotalPrice;
        /**
         * A String, not a boolean, so a check must compare text; its value is not tied to whether
         * itemOptions is filled.
         */
        private String HasOptions;
        private String ItemUniqueId;
        private String ItemIncludedInTotalPriceLimitation;

        public String getItemIncludedInTotalPriceLimitation() {
            return ItemIncludedInTotalPriceLimitation;
        }

        public void setItemIncludedInTotalPriceLimitation(String itemIncludedInTotalPriceLimitation) {
            this.ItemIncludedInTotalPriceLimitation = itemIncludedInTotalPriceLimitation;
        }

        public String getItemUniqueId() {
            return ItemUniqueId;
        }

        public void setItemUniqueId(String itemUniqueId) {
            ItemUniqueId = itemUniqueId;
        }

        public String getHasOptions() {
            return HasOptions;
        }

        public void setHasOptions(String hasOptions) {
            HasOptions = hasOptions;
        }

        public String getItemId() {
            return ItemId;
        }

        public void setItemId(String itemId) {
            ItemId = itemId;
        }

        public String getItemName() {
            return ItemName;
        }

        public void setItemName(String itemName) {
            ItemName = itemName;
        }

        public String getItemURL() {
            return ItemURL;
        }

        public void setItemURL(String itemURL) {
            ItemURL = itemURL;
        }


        public String getItemPrice() {
            return ItemPrice;
        }

        public void setItemPrice(String itemPrice) {
            ItemPrice = itemPrice;
        }


        public String getItemPriceId() {
            return ItemPriceId;
        }

        public void setItemPriceId(String itemPriceId) {
            ItemPriceId = itemPriceId;
        }

        public String getItemPriceUnit() {
            return ItemPriceUnit;
        }

        public void setItemPriceUnit(String itemPriceUnit) {
            ItemPriceUnit = itemPriceUnit;
        }

        public String getItemBrandId() {
            return ItemBrandId;
        }

        public void setItemBrandId(String itemBrandId) {
            ItemBrandId = itemBrandId;
        }

        public String getItemCategoryId() {
            return ItemCategoryId;
        }

        public void setItemCategoryId(String itemCategoryId) {
            ItemCategoryId = itemCategoryId;
        }

        public String getItemBrandName() {
            return ItemBrandName;
        }

        public void setItemBrandName(String itemBrandName) {
            ItemBrandName = itemBrandName;
        }

        public String getItemInstructions() {
            return ItemInstructions;
        }

        public void setItemInstructions(String itemInstructions) {
            ItemInstructions = itemInstructions;
        }

        public String getItemQuantity() {
            return ItemQuantity;
        }

        public void setItemQuantity(String itemQuantity) {
            ItemQuantity = itemQuantity;
        }


        public String getItemTotalPrice() {
            return ItemTotalPrice;
        }

        public void setItemTotalPrice(String itemTotalPrice) {
            ItemTotalPrice = itemTotalPrice;
        }

        /**
         * Declared after the accessors but behaves like any other field; it starts null, so an
         * item without options may return null rather than an empty list.
         */
        private List<ItemOption> itemOptions = null;


        public List<ItemOption> getItemOptions() {
            return itemOptions;
        }

        public void setItemOptions(List<ItemOption> itemOptions) {
            this.itemOptions = itemOptions;
        }

        /**
         * Nested two levels deep, so making one in Java needs a BasketItem, as item.new
         * ItemOption(); optionParentId is only stored, and nothing here links it to another
         * option.
         */
        public class ItemOption {

            private String optionId;
            private String optionParentId;
            private String optionPrice;
            private String optionName;


            public String getOptionId() {
                return optionId;
            }

            public void setOptionId(String optionId) {
                this.optionId = optionId;
            }

            public String getOptionParentId() {
                return optionParentId;
            }

            public void setOptionParentId(String optionParentId) {
                this.optionParentId = optionParentId;
            }

            public String getOptionPrice() {
                return optionPrice;
            }

            public void setOptionPrice(String optionPrice) {
                this.optionPrice = optionPrice;
            }

            public String getOptionName() {
                return optionName;
            }

            public void setOptionName(String optionName) {
                this.optionName = optionName;
            }
        }
    }






}
