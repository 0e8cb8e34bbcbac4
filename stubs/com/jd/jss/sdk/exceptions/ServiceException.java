// Stand-in for the cloud file store SDK's error: the store's error code and its JSON reply.
package com.jd.jss.sdk.exceptions;

public class ServiceException extends Exception {

    private final String errorCode;
    private final String errorJson;

    public ServiceException(String message, String errorCode, String errorJson) {
        super(message);
        this.errorCode = errorCode;
        this.errorJson = errorJson;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorJson() {
        return errorJson;
    }
}
