/*
 * Holds a country list response: a success flag, an untyped Errors payload and id-name pairs in
 * the inner CountriesList class, with fields spelled as the keys a field-name-based mapper would
 * use.
 */
package com.torremex.www.geox.items;

import java.util.ArrayList;
import java.util.List;

public class BranchCountriesItems {



    /**
     * Initialised to an empty list, so getCountriesList never returns null unless setCountriesList
     * is given null.
     */
    private List<CountriesList> CountriesList =  new ArrayList<>();
    private Boolean IsSucceeded;
    private Object Errors;


    public List<CountriesList> getCountriesList() {
        return CountriesList;
    }

    public void setCountriesList(List<CountriesList> countriesList) {
        this.CountriesList = countriesList;
    }

    public Boolean getIsSucceeded() {
        return IsSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.IsSucceeded = isSucceeded;
    }

    public Object getErrors() {
        return Errors;
    }

    public void setErrors(Object errors) {
        this.Errors = errors;
    }

    public class CountriesList {


        private Integer Id;
        private String Name;


        public Integer getId() {
            return Id;
        }

        public void setId(Integer id) {
            this.Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            this.Name = name;
        }
    }
}
