package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's profile, answered flat beside IsSucceeded. Dates stay raw ISO-like strings such as
 * "1990-05-01T00:00:00"; ProfileActivity cuts them at the "T".
 */
public class ProfileItems {

    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("BirthDate")
    @Expose
    private String birthDate;
    /**
     * 1 is male and 2 is female. Boxed, but compared with ints, so the server must send a number.
     */
    @SerializedName("GenderType")
    @Expose
    private Integer genderType;
    /**
     * 0 is unset, 1 single and 2 married; must be sent, like GenderType.
     */
    @SerializedName("MeritalStatusType")
    @Expose
    private Integer meritalStatusType;
    @SerializedName("WifeBirthdate")
    @Expose
    private String wifeBirthdate;
    @SerializedName("AnniversaryDate")
    @Expose
    private String anniversaryDate;
    @SerializedName("CountryId")
    @Expose
    private Integer countryId;
    @SerializedName("CountryName")
    @Expose
    private String countryName;
    /**
     * Boxed so a user without a city reads as null. ProfileActivity puts the value itself into the
     * intent, and EditProfile reads it back with getIntExtra.
     */
    @SerializedName("CityId")
    @Expose
    private Integer cityId;
    @SerializedName("CityName")
    @Expose
    private String cityName;
    @SerializedName("AreaId")
    @Expose
    private Integer areaId;
    @SerializedName("AreaName")
    @Expose
    private String areaName;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public Integer getGenderType() {
        return genderType;
    }

    public Integer getMeritalStatusType() {
        return meritalStatusType;
    }

    public String getWifeBirthdate() {
        return wifeBirthdate;
    }

    public String getAnniversaryDate() {
        return anniversaryDate;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public Integer getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

}
