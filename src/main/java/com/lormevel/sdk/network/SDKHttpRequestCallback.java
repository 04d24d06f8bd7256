/*
 * Receives a request's outcome: the parsed response, or an error.
 */
package com.lormevel.sdk.network;

public interface SDKHttpRequestCallback {
    void onSuccess(SDKHttpResponseModel responseModel);
    void onFail(SDKHttpErrorModel httpErrorModel);
}
