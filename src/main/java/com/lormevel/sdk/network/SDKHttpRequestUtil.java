/*
 * Sends a signed JSON POST to a given URL and delivers the outcome to an SDKHttpRequestCallback on
 * the main thread. post moves sendPost onto a worker thread. sendPost takes headers from
 * buildHeaders, passes them with the URL and params to buildSignParams, and sends an HMAC of the
 * resulting string as X-Signature. A 200 body becomes an SDKHttpResponseModel, which its code
 * routes to onSuccess or onFail; other statuses and any exception report the client HTTP failure
 * code.
 */
package com.lormevel.sdk.network;

import android.util.Log;

import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.utils.GameSDKUtil;
import com.lormevel.sdk.utils.SDKConstant;
import com.lormevel.sdk.utils.SDKStringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SDKHttpRequestUtil {

    /**
     * Returns at once; the request runs on a fresh thread, and the callback fires later on the
     * main thread.
     */
    public static void post(final String path, Map<String, String> params, SDKHttpRequestCallback httpRequestCallback) {
        GameSDKUtil.subThread(() -> sendPost(path, params, httpRequestCallback));
    }

    public static void sendPost(final String path, Map<String, String> params, SDKHttpRequestCallback httpRequestCallback) {
        //SSL证书验证
        try {
            // Installs a TLS context with the default key and trust managers as the process-wide
            // HTTPS socket factory, affecting every later HttpsURLConnection; a failure is only
            // logged.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                    .getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }


        InputStream is = null;
        ByteArrayOutputStream buffer = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(path);

            // Headers and signature must be set before connect() below, since request properties
            // cannot change once connected.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(SDKConstant.GAME_SDK_HTTP_TIMEOUT_TIME_LONG);
            connection.setReadTimeout(SDKConstant.GAME_SDK_HTTP_TIMEOUT_TIME_LONG);

            //请求头
            Map<String, String> headerMap = buildHeaders();
            for(Map.Entry<String, String> entry : headerMap.entrySet()){
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            //签名
            Map<String, String> signMap = SDKHttpRequestUtil.buildSignParams(url, headerMap, params);
            // Comma-separated names of the signed X- headers, in their sorted signing order.
            connection.setRequestProperty("X-Signature-Headers", signMap.get("willSignKeys"));
            // HMAC-SHA256 of the signing string, keyed by the cached channel secret, then Base64;
            // requireNonNull cannot trip because buildSignParams always stores a string.
            connection.setRequestProperty("X-Signature", SDKStringUtil.hmacSha256AndBase64(Objects.requireNonNull(signMap.get("willSignStrings")), GameSDKCache.getInstance().getAppChannelSecret()));

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.connect();

            String jsonParams = SDKStringUtil.buildParamJsonString(params);
            OutputStreamWriter os = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            os.write(jsonParams);
            os.flush();
            os.close();

            int respCode = connection.getResponseCode();
            Log.d("ExampleGameSDK", "SDKHttpUtil, responseCode=" + respCode);


            // Any status but 200, including other 2xx codes, is reported as the client HTTP
            // failure code with no message, and the body is left unread.
            if (respCode != HttpURLConnection.HTTP_OK) {
                GameSDKUtil.mainThread(() -> httpRequestCallback.onFail(new SDKHttpErrorModel(SDKConstant.SDK_CLIENT_ERROR_CODE_HTTP_FAILURE)));

            } else {
                //读取数据
                is = connection.getInputStream();
                buffer = new ByteArrayOutputStream();


                byte[] inBuffer = new byte[1024];
                int len = 0;
                while ((len = is.read(inBuffer)) != - 1){
                    buffer.write(inBuffer, 0, len);
                }

                String jsonStr = buffer.toString();

                // Parsed on the worker thread; a 200 whose JSON code is not 0 still goes to onFail
                // with the server's code and msg.
                SDKHttpResponseModel respModel = new SDKHttpResponseModel(jsonStr);
                GameSDKUtil.mainThread(() -> {
                    if (respModel.isSuccess()) {
                        httpRequestCallback.onSuccess(respModel);
                    } else {
                        SDKHttpErrorModel errorModel = new SDKHttpErrorModel(respModel.getCode(), respModel.getServiceMsg());
                        httpRequestCallback.onFail(errorModel);
                    }
                });

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Covers bad URLs, timeouts and I/O errors; an exception thrown later inside a posted
            // callback is not caught here.
            GameSDKUtil.mainThread(() -> httpRequestCallback.onFail(new SDKHttpErrorModel(SDKConstant.SDK_CLIENT_ERROR_CODE_HTTP_FAILURE)));
        } finally {
            try {
                if (buffer != null)
                    buffer.close();
                if(is != null)
                    is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }


    public static Map<String, String> buildHeaders(){
        // Keys sort by case-sensitive String.compareTo, so the X- headers come out as
        // X-AccessToken, X-Channel-Key, X-Key, X-Nonce, X-Timestamp, X-Version.
        TreeMap<String, String> requestHeaderMap = new TreeMap<>((o1, o2) -> {
            return o1.compareTo(o2);
        });

        // A millisecond timestamp and a random UUID nonce make each request's signed values
        // differ.
        requestHeaderMap.put("X-Timestamp", String.valueOf(System.currentTimeMillis()));
        requestHeaderMap.put("X-Nonce", UUID.randomUUID().toString());
        requestHeaderMap.put("Sdk-Agent", "SDK-ANDROID-UA");
        requestHeaderMap.put("X-Key", GameSDKCache.getInstance().getAppKey());
        requestHeaderMap.put("X-Channel-Key", GameSDKCache.getInstance().getAppChannelKey());//appChannelKey
        requestHeaderMap.put("X-Version", "1");
        requestHeaderMap.put("Accept", "application/json; charset=utf-8");
        requestHeaderMap.put("Content-Type", "application/json");
        // X-AccessToken is added, and so signed, only when a non-empty token is cached.
        String accessToken = GameSDKCache.getInstance().getAccessToken();
        if(!SDKStringUtil.isNullOrEmpty(accessToken)) {
            requestHeaderMap.put("X-AccessToken", accessToken);
        }

        return requestHeaderMap;
    }


    /**
     * Builds POST&Accept&each X- header as key:value joined by &, then &path&query&Base64 of the
     * params JSON; for /api/login with no query the tail reads &/api/login&&<base64>. It also
     * returns the signed header names.
     */
    public static Map<String, String> buildSignParams(URL url, Map<String, String> requestHeaderMap, Map<String, String> params){
        Hashtable<String, String>  signParamsMap = new Hashtable<>();

        StringBuilder willSignHeaderKeys = new StringBuilder();
        StringBuilder willSignString = new StringBuilder();
        try {
            willSignString.append("POST").append("&");
            willSignString.append(requestHeaderMap.get("Accept")).append("&");
            for (String key : requestHeaderMap.keySet()) {
                // Only X- headers are signed; Accept enters by value above, and Content-Type and
                // Sdk-Agent are left out.
                if (key.startsWith("X-")) {
                    willSignHeaderKeys.append(key).append(",");
                    willSignString.append(String.format(Locale.CHINA, "%s:%s", key, requestHeaderMap.get(key))).append("&");
                }
            }
            // If the map had no X- keys, deleteCharAt(-1) would throw, and the catch below keeps
            // whatever was built so far.
            willSignHeaderKeys.deleteCharAt(willSignHeaderKeys.length() - 1);//除去最后一个逗号
            willSignString.deleteCharAt(willSignString.length() - 1);//除去最后一个&
            willSignString.append("&").append(url.getPath());
            // A missing query is signed as an empty field between two & separators.
            final String query = url.getQuery() != null ? url.getQuery() : "";
            willSignString.append("&").append(query);
            willSignString.append("&");
            willSignString.append(SDKStringUtil.buildParamJsonStringThenBase64(params));

        }catch (Exception ex){
            ex.printStackTrace();
        }

        signParamsMap.put("willSignKeys", willSignHeaderKeys.toString());
        signParamsMap.put("willSignStrings", willSignString.toString());

        return signParamsMap;
    }

}
