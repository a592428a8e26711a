package com.peltatia.base.api.callbacklistener;

/**
 * Plain holder for an error code and a user-facing message.
 */
public class BaseSdkError {
    private int errorCode;
    private String errorMessage;
    
    /**
     * Leaves errorCode at 0 and errorMessage null.
     */
    public BaseSdkError() {
        
    }
    
    public BaseSdkError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return the errorMessage
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @param errorMessage the errorMessage to set
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    
    
    
}
