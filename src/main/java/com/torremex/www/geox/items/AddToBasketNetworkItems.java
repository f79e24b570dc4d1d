package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Full details of one product for the add-to-basket page: images, prices and the option groups
 * with their option items. The first image and the first price are read without a check, so the
 * server must send at least one of each.
 */
public class AddToBasketNetworkItems {

    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("CategoryId")
    @Expose
    private Integer categoryId;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Description")
    @Expose
    private String description;
    /**
     * Shown after "SKU: " when not null.
     */
    @SerializedName("Label")
    @Expose
    private String label;
    /**
     * Unboxed by every branch of the add-to-basket page, so the server must always send it.
     */
    @SerializedName("HasOptions")
    @Expose
    private Boolean hasOptions;
    /**
     * Whether this product counts toward OrderTotalPriceLimitation; must always be sent.
     */
    @SerializedName("IncludedInTotalPriceLimitation")
    @Expose
    private Boolean includedInTotalPriceLimitation;
    @SerializedName("OrderTotalPriceLimitation")
    @Expose
    private Double orderTotalPriceLimitation;
    @SerializedName("ProductItemImageModel")
    @Expose
    private List<ProductItemImageModel> productItemImageModel = null;
    @SerializedName("ProductItemPriceModel")
    @Expose
    private List<ProductItemPriceModel> productItemPriceModel = null;
    /**
     * Walked when the item is added even for a product without options, so it must be an array,
     * empty when there are none.
     */
    @SerializedName("ProductItemOptions")
    @Expose
    private List<ProductItemOptions> productItemOptions = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public Integer getId() {
        return id;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public Boolean getHasOptions() {
        return hasOptions;
    }

    public Boolean getIncludedInTotalPriceLimitation() {
        return includedInTotalPriceLimitation;
    }

    public Double getOrderTotalPriceLimitation() {
        return orderTotalPriceLimitation;
    }

    public List<ProductItemImageModel> getProductItemImageModel() {
        return productItemImageModel;
    }

    public List<ProductItemPriceModel> getProductItemPriceModel() {
        return productItemPriceModel;
    }

    public List<ProductItemOptions> getProductItemOptions() {
        return productItemOptions;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    public class ProductItemImageModel {

        @SerializedName("Url")
        @Expose
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * One price of the product; the page uses the first. The key keeps the spelling
     * "CurrancyDisplayName", as in ItemsDetails.
     */
    public class ProductItemPriceModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Price")
        @Expose
        private Double price;
        @SerializedName("CurrancyDisplayName")
        @Expose
        private String currancyDisplayName;

        public Integer getId() {
            return id;
        }

        public Double getPrice() {
            return price;
        }

        public String getCurrancyDisplayName() {
            return currancyDisplayName;
        }
    }

    /**
     * One option group. OptionType 1 is multi-choice (check boxes) and 2 is single-choice (radio
     * buttons). OptionId is stored in the basket as the parent id of each chosen option item.
     */
    public class ProductItemOptions {

        @SerializedName("OptionId")
        @Expose
        private Integer optionId;
        /**
         * Key "OptionLable" keeps the spelling of its getter.
         */
        @SerializedName("OptionLable")
        @Expose
        private String optionLable;
        @SerializedName("OptionType")
        @Expose
        private Integer optionType;
        @SerializedName("OptionItems")
        @Expose
        private List<OptionItems> optionItems = null;

        public Integer getOptionId() {
            return optionId;
        }

        public String getOptionLable() {
            return optionLable;
        }

        public Integer getOptionType() {
            return optionType;
        }

        public List<OptionItems> getOptionItems() {
            return optionItems;
        }
    }

    /**
     * One choice inside an option group. Also built in code by AddItemsToBasketWithOptionsAdapter
     * through an AddToBasketNetworkItems instance, hence the setters.
     */
    public class OptionItems {

        @SerializedName("ProductOptionItemId")
        @Expose
        private Integer productOptionItemId;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Unboxed when prices are summed and compared with 0, so the server must send it.
         */
        @SerializedName("Price")
        @Expose
        private Double price;
        /**
         * The user's choice on this page, not server data. A primitive, so it reads as false when
         * the server leaves the key out.
         */
        @SerializedName("IsSelected")
        @Expose
        private boolean isSelected;

        public Integer getProductOptionItemId() {
            return productOptionItemId;
        }

        public void setProductOptionItemId(Integer productOptionItemId) {
            this.productOptionItemId = productOptionItemId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public boolean getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
}
