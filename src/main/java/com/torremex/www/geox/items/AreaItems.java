/*
 * Maps an area list response: the outer object carries a success flag, an untyped Errors payload
 * and a list of id-name pairs held in the inner AreasList class.
 */
package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreaItems {


    /**
     * Starts null, not empty, so getAreasList returns null until Gson fills it or the setter runs;
     * iterate only after a null check.
     */
    @SerializedName("AreasList")
    @Expose
    private List<AreasList> areasList = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;


    public List<AreasList> getAreasList() {
        return areasList;
    }

    public void setAreasList(List<AreasList> areasList) {
        this.areasList = areasList;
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
     * Non-static inner class, so creating one in Java code needs an enclosing instance, as in
     * items.new AreasList().
     */
    public  class AreasList {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;


        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
