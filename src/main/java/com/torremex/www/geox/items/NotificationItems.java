/*
 * Maps a notifications response through Gson, binding each field to a capitalised JSON key with
 * @SerializedName. The outer object carries an unread count, a list of NotificationList entries, a
 * success flag and an untyped Errors payload. Each entry holds an id, subject, message, trigger
 * ids, a read flag and a creation date as text. The unread count is stored apart from the entries
 * and is not recomputed from their read flags.
 */
package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationItems {

    /**
     * Not derived from notificationList: marking an entry read with setIsReaded leaves this count
     * unchanged, so a caller updating one must update the other.
     */
    @SerializedName("NumberofUnreadNotification")
    @Expose
    private Integer numberofUnreadNotification;
    /**
     * Starts null, so getNotificationList returns null when the key is absent; check before
     * iterating.
     */
    @SerializedName("NotificationList")
    @Expose
    private List<NotificationList> notificationList = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public Integer getNumberofUnreadNotification() {
        return numberofUnreadNotification;
    }

    public void setNumberofUnreadNotification(Integer numberofUnreadNotification) {
        this.numberofUnreadNotification = numberofUnreadNotification;
    }

    public List<NotificationList> getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(List<NotificationList> notificationList) {
        this.notificationList = notificationList;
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
     * Each instance holds one notification; it is a non-static inner class, made in Java as
     * items.new NotificationList().
     */
    public class NotificationList {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Subject")
        @Expose
        private String subject;
        @SerializedName("Message")
        @Expose
        private String message;
        @SerializedName("TriggerTypeId")
        @Expose
        private Integer triggerTypeId;
        @SerializedName("TriggerId")
        @Expose
        private Integer triggerId;
        /**
         * Boolean wrapper, so it is null when the key is absent, and unboxing it in a condition
         * then throws NullPointerException.
         */
        @SerializedName("IsReaded")
        @Expose
        private Boolean isReaded;
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Integer getTriggerTypeId() {
            return triggerTypeId;
        }

        public void setTriggerTypeId(Integer triggerTypeId) {
            this.triggerTypeId = triggerTypeId;
        }

        public Integer getTriggerId() {
            return triggerId;
        }

        public void setTriggerId(Integer triggerId) {
            this.triggerId = triggerId;
        }

        public Boolean getIsReaded() {
            return isReaded;
        }

        public void setIsReaded(Boolean isReaded) {
            this.isReaded = isReaded;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

    }
}
