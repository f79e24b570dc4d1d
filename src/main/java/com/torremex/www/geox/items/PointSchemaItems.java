/*
 * Gson model for a points-schema reply: a list of per-brand entries plus a success flag and an
 * error payload. Each @SerializedName gives the exact JSON key read and written, and @Expose keeps
 * the field when Gson is built to require that annotation.
 */
package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PointSchemaItems {


    @SerializedName("PointsSchemaModel")
    @Expose
    private List<PointsSchemaModel> pointsSchemaModel = null;
    /**
     * Boxed types leave missing keys as null; unboxing getIsSucceeded() in a condition throws
     * NullPointerException when IsSucceeded was absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Errors is kept as Object, so Gson fills it with whatever shape the JSON has, such as a map,
     * list or string.
     */
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<PointsSchemaModel> getPointsSchemaModel() {
        return pointsSchemaModel;
    }

    public void setPointsSchemaModel(List<PointsSchemaModel> pointsSchemaModel) {
        this.pointsSchemaModel = pointsSchemaModel;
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


    public class PointsSchemaModel {

        @SerializedName("BrandName")
        @Expose
        private String brandName;
        @SerializedName("PersentValue")
        @Expose
        private Double persentValue;

        @SerializedName("Discount")
        @Expose
        private Double discount;

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public Double getPersentValue() {
            return persentValue;
        }

        public void setPersentValue(Double persentValue) {
            this.persentValue = persentValue;
        }

        public Double getDiscount() {
            return discount;
        }

        public void setDiscount(Double discount) {
            this.discount = discount;
        }

    }
}
