/*
 * Wraps a response body string, parsing it once into a JSONObject whose code field decides success
 * (0) and whose msg and data fields are read through SDKJsonUtil.
 */
package com.lormevel.sdk.network;

import com.lormevel.sdk.utils.SDKJsonUtil;

import org.json.JSONObject;

public class SDKHttpResponseModel {

    public String originalJson;
    public JSONObject responseJson;

    public SDKHttpResponseModel(String json) {
        originalJson = json;
        try {
            // On invalid JSON the error is only logged and responseJson stays null, and later
            // getters pass that null to SDKJsonUtil.
            responseJson = new JSONObject(originalJson);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }


    public boolean isSuccess(){
        return getCode() == 0;
    }

    public int getCode(){
        return SDKJsonUtil.getHttpRespCode(responseJson);
    }

    /**
     * Returns null unless code is 0.
     */
    public JSONObject getDataObject(){
        if(!isSuccess()){
            return null;
        }else{
            return SDKJsonUtil.getJSONObject(responseJson, "data");
        }
    }

    public String getServiceMsg(){
        return SDKJsonUtil.getString(responseJson, "msg");
    }

}
