package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cities of a country, shown in the city spinners and in CitiesAdapter.
 */
public class CityItems {

    @SerializedName("CitiesList")
    @Expose
    private List<CitiesList> citiesList = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<CitiesList> getCitiesList() {
        return citiesList;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    /**
     * One city. The id is compared with an int intent extra, so it must be sent as a number.
     */
    public class CitiesList {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
