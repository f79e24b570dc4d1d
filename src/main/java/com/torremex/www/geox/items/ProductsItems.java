package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of products. ProductsFragment appends later pages to the first page's list and hands
 * the whole object to AddToBasketPager as JSON, so these keys are also the intent format.
 */
public class ProductsItems {

    @SerializedName("ProductItems")
    @Expose
    private List<ProductItems> productItems = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<ProductItems> getProductItems() {
        return productItems;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    /**
     * One product row. HasOnlineOrdering is unboxed when the detail page is built, so the server
     * must send it.
     */
    public class ProductItems {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Url")
        @Expose
        private String url;
        @SerializedName("HasOnlineOrdering")
        @Expose
        private Boolean hasOnlineOrdering;
        @SerializedName("ProductItemPrices")
        @Expose
        private List<ProductItemPrices> productItemPrices = null;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public Boolean getHasOnlineOrdering() {
            return hasOnlineOrdering;
        }

        public List<ProductItemPrices> getProductItemPrices() {
            return productItemPrices;
        }
    }

    /**
     * One price of a product; only the first is shown. The key keeps the spelling
     * "CurrancyDisplayName", as in ItemsDetails.
     */
    public class ProductItemPrices {

        @SerializedName("Price")
        @Expose
        private Double price;
        @SerializedName("CurrancyDisplayName")
        @Expose
        private String currancyDisplayName;

        public Double getPrice() {
            return price;
        }

        public String getCurrancyDisplayName() {
            return currancyDisplayName;
        }
    }
}
