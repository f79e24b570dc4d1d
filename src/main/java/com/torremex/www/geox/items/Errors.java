/*
 * Holds one error code with its message.
 */
package com.torremex.www.geox.items;

public class Errors {

    private int ErrorCode;
    private String ErrorMessage;


    /**
     * The field is an int, so this getter never returns null, and setErrorCode(null) throws
     * NullPointerException on unboxing.
     */
    public Integer getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.ErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.ErrorMessage = errorMessage;
    }
}
