/*
 * Carries the result of an app version check as a Gson-mapped bean. Each private field is bound by
 * @SerializedName to a capitalised JSON key, and plain getters and setters expose it with no
 * checks or derived values.
 */
package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplicationVersion {

    @SerializedName("VersionNumber")
    @Expose
    private String versionNumber;
    @SerializedName("DownLoadUrl")
    @Expose
    private String downLoadUrl;
    /**
     * This is a Boolean wrapper, not a boolean, so it stays null when the key is absent, and
     * unboxing it in a condition then throws NullPointerException.
     */
    @SerializedName("ForceUpdate")
    @Expose
    private Boolean forceUpdate;
    @SerializedName("LastDateToUpdate")
    @Expose
    private String lastDateToUpdate;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(Boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getLastDateToUpdate() {
        return lastDateToUpdate;
    }

    public void setLastDateToUpdate(String lastDateToUpdate) {
        this.lastDateToUpdate = lastDateToUpdate;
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

}
