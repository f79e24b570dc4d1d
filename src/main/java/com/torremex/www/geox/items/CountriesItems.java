package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Countries with their calling codes, for the country picker before sign-up.
 */
public class CountriesItems {

    @SerializedName("CountriesList")
    @Expose
    private List<CountriesList> countriesList = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<CountriesList> getCountriesList() {
        return countriesList;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    /**
     * One country. The calling code is a string without "+", because it travels as a String
     * intent extra and SignUp puts the "+" in front.
     */
    public class CountriesList {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("CallingCode")
        @Expose
        private String callingCode;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCallingCode() {
            return callingCode;
        }
    }
}
