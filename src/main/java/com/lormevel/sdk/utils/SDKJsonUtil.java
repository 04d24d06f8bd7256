/*
 * Wraps org.json reads so SDK code can take fields from responses without handling JSONException.
 * Most getters first check that the key exists and is not JSON null, or that the array is non-null
 * and non-empty, then catch parse and type errors and return a fallback instead of throwing. The
 * fallback depends on the method: an empty string, -1001, false, the HTTP failure code, null, or a
 * new empty object or array. Callers must therefore test for the fallback that their own getter
 * uses.
 */
package com.lormevel.sdk.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKJsonUtil {

    /**
     * A valid JSON array is not accepted here, only an object. Null returns false too.
     */
    public static boolean isJson(String data) {
        if (data == null) return false;
        try {
            new JSONObject(data);
        } catch (JSONException err) {
            Log.e("GameSDK", err.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Get String From JsonObject By Key
     */
    public static String getString(JSONObject dataJsonObj, String key) {
        // A key that is missing or holds JSON null gives "", so callers cannot tell an absent
        // field from an empty string.
        if(isExistAndNotNull(dataJsonObj, key)) {
            try {
                return dataJsonObj.getString(key);
            } catch (JSONException err) {
                Log.e("GameSDK", err.getMessage());
            }
        }
        return "";
    }

    /**
     * Get int From JsonObject By Key
     */
    public static int getInt(JSONObject dataJsonObj, String key) {
        // -1001 covers both a missing key and a value that cannot be read as an int, such as
        // {"n":"abc"}.
        if(isExistAndNotNull(dataJsonObj, key)) {
            try {
                return dataJsonObj.getInt(key);
            } catch (JSONException err) {
                Log.e("GameSDK", err.getMessage());
                return -1001;
            }
        }
        return -1001;
    }

    /**
     * Get Boolean From JsonObject By Key
     */
    public static boolean getBoolean(JSONObject dataJsonObj, String key) {
        // Missing, null and non-boolean values all give false, which looks the same as a stored
        // false.
        if(isExistAndNotNull(dataJsonObj, key)) {
            try {
                return dataJsonObj.getBoolean(key);
            } catch (JSONException err) {
                Log.e("GameSDK", err.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * Get Http Response Code
     */
    public static int getHttpRespCode(JSONObject respJsonObj) {
        // Example: {"code":0} returns 0, while {} or {"code":null} returns 3002.
        if(isExistAndNotNull(respJsonObj, SDKConstant.SDK_CLIENT_ERROR_CODE)) {
            try {
                return respJsonObj.getInt(SDKConstant.SDK_CLIENT_ERROR_CODE);
            } catch (JSONException err) {
                Log.e("GameSDK", "getHttpRespCodeErr=" + err.getMessage());
            }
        }
        return SDKConstant.SDK_CLIENT_ERROR_CODE_HTTP_FAILURE;
    }

    /**
     * Get JsonObject From JsonObject By Key
     */
    public static JSONObject getJSONObject(JSONObject dataJsonObj, String key) {
        // Unlike the array and string overloads, this one returns null rather than an empty object
        // on failure, so its result needs a null check.
        if(isExistAndNotNull(dataJsonObj, key)) {
            try {
                return dataJsonObj.getJSONObject(key);
            } catch (JSONException err) {
                Log.e("GameSDK", err.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Get JsonObject From JsonArray By Index
     */
    public static JSONObject getJSONObject(JSONArray dataArray, int index) {
        // Only null or empty arrays are screened here; an out-of-range index throws JSONException
        // inside the try and also yields a new empty object.
        if(dataArray != null && dataArray.length() > 0) {
            try {
                return dataArray.getJSONObject(index);
            } catch (JSONException err) {
                Log.e("GameSDK", err.getMessage());
            }
        }
        return new JSONObject();
    }

    public static JSONObject getJSONObject(String data) {
        try {
            // Null, empty and malformed text all give a new empty JSONObject, never null.
            if(SDKStringUtil.isNullOrEmpty(data)) {
                return new JSONObject();
            }
            return new JSONObject(data);
        } catch (JSONException err) {
            Log.e("GameSDK", err.getMessage());
        }
        return new JSONObject();
    }

    /**
     *  Get JsonArray From JsonObject By Key
     */
    public static JSONArray getJSONArray(JSONObject jsonObj, String key) {
        if(isExistAndNotNull(jsonObj, key)) {
            try {
                return jsonObj.getJSONArray(key);
            } catch (JSONException err) {
                Log.e("GameSDK", err.getMessage());
            }
        }
        return new JSONArray();
    }

    /**
     *  Get JsonArray From JsonArray By Index
     */
    public static JSONArray getJSONArray(JSONArray jsonArray, int index) {
        if(jsonArray != null && jsonArray.length() > 0) {
            try {
                return jsonArray.getJSONArray(index);
            } catch (JSONException err) {
                Log.e("GameSDK", err.getMessage());
            }
        }
        return new JSONArray();
    }

    public static JSONArray getJSONArray(String data) {
        // Null input returns null, but malformed text returns an empty array, and that exception
        // is not logged.
        if(data == null) {
            return null;
        } else {
            try {
                return new JSONArray(data);
            } catch (Exception e) {
                return new JSONArray();
            }
        }
    }

    public static String[] getStrings(JSONArray jsonArray) {
        if(jsonArray != null && jsonArray.length() > 0) {
            // The result has one slot per element, and a slot whose read fails stays null, so its
            // length always matches the input.
            String[] result = new String[jsonArray.length()];
            for(int i = 0; i < jsonArray.length(); ++i) {
                try {
                    result[i] = jsonArray.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        } else {
            return new String[0];
        }
    }

    public static String getString(JSONArray jsonArray, int index) {
        if(jsonArray != null && jsonArray.length() > 0) {
            try {
                return jsonArray.getString(index);
            } catch (JSONException err) {
                Log.e("GameSDK", err.getMessage());
            }
        }
        return "";
    }

    public static boolean isExistAndNotNull(JSONObject jsonObj, String key) {
        // A key present with JSON null counts as absent, which is why the getters above return
        // their fallback for {"k":null}.
        return jsonObj != null && jsonObj.has(key) && !jsonObj.isNull(key);
    }
}
