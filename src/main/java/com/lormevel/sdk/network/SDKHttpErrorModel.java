/*
 * Holds the error code and optional message passed to SDKHttpRequestCallback.onFail for HTTP,
 * network or server-reported failures.
 */
package com.lormevel.sdk.network;

public class SDKHttpErrorModel {

    public int errorCode;
    public String errorMsg;

    /**
     * Leaves errorMsg null, so getErrorMsg returns null.
     */
    public SDKHttpErrorModel(int code) {
        errorCode = code;
    }

    public SDKHttpErrorModel(int code, String msg) {
        errorCode = code;
        errorMsg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
