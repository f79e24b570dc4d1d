/*
 * Holds one product's details: description, id and name, a list of image entries with URLs, and a
 * list of price entries, each with an amount, currency text and size, plus a success flag and an
 * untyped Errors payload. Both lists start empty, and the getters return them directly, so callers
 * share the same list objects.
 */
package com.torremex.www.geox.items;

import java.util.ArrayList;
import java.util.List;

public class ItemsDetails {



    private String Description;
    private int Id;
    private String Name;
    private List<ProductItemImageModel> ProductItemImageModel = new ArrayList<>();
    private List<ProductItemPriceModel> ProductItemPriceModel = new ArrayList<>();
    /**
     * Primitive boolean, so an unset value reads false, the same as a reported failure.
     */
    private boolean IsSucceeded;
    private Object Errors;


    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public List<ProductItemImageModel> getProductItemImageModel() {
        return ProductItemImageModel;
    }

    public void setProductItemImageModel(List<ProductItemImageModel> ProductItemImageModel) {
        this.ProductItemImageModel = ProductItemImageModel;
    }

    public List<ProductItemPriceModel> getProductItemPriceModel() {
        return ProductItemPriceModel;
    }

    public void setProductItemPriceModel(List<ProductItemPriceModel> ProductItemPriceModel) {
        this.ProductItemPriceModel = ProductItemPriceModel;
    }

    public boolean getIsSucceeded() {
        return IsSucceeded;
    }

    public void setIsSucceeded(boolean IsSucceeded) {
        this.IsSucceeded = IsSucceeded;
    }

    public Object getErrors() {
        return Errors;
    }

    public void setErrors(Object Errors) {
        this.Errors = Errors;
    }


    /**
     * Non-static inner class; made in Java as details.new ProductItemImageModel(), and it must be
     * added to the list separately.
     */
    public class ProductItemImageModel {

        private int Id;
        private String Url;



        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String Url) {
            this.Url = Url;
        }}


    public class ProductItemPriceModel {

        /**
         * A double, so amounts like 0.1 are binary approximations and sums can show rounding
         * error, e.g. 0.1 + 0.2 gives 0.30000000000000004.
         */
        private double Price;
        private String CurrancyDisplayName;
        /**
         * Free text; price entries are not keyed by it, so two entries with the same Size can sit
         * in the list together.
         */
        private String Size;


        public double getPrice() {
            return Price;
        }

        public void setPrice(double Price) {
            this.Price = Price;
        }

        public String getCurrancyDisplayName() {
            return CurrancyDisplayName;
        }

        public void setCurrancyDisplayName(String CurrancyDisplayName) {
            this.CurrancyDisplayName = CurrancyDisplayName;
        }



        public String getSize() {
            return Size;
        }

        public void setSize(String size) {
            this.Size = size;
        }

    }
}
