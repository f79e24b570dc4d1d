package com.torremex.www.geox.branches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Details of one branch, answered flat beside IsSucceeded like the brand details. Every field is
 * boxed or a string, so a key the server leaves out reads as null.
 */
public class BranchesDetailsItems {

    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("BrandName")
    @Expose
    private String brandName;
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("PhoneNumber")
    @Expose
    private String phoneNumber;
    /**
     * Free text as the server words it, e.g. "10:00 - 23:00"; no time parsing happens here.
     */
    @SerializedName("WorkingHours")
    @Expose
    private String workingHours;
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("Latitude")
    @Expose
    private Double latitude;
    @SerializedName("Longitude")
    @Expose
    private Double longitude;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }
}
