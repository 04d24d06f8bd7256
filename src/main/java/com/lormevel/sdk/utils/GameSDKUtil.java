/*
 * Thread helpers that run a VCallback on a new background thread or post it to the main looper,
 * plus a permission check.
 */
package com.lormevel.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class GameSDKUtil {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts a new, unpooled thread per call.
     */
    public static void subThread(VCallback callback){
        new Thread(()->{
            callback.callback();
        }).start();
    }
    public static void mainThread(VCallback callback){
        mainHandler.post(()->{
            callback.callback();
        });
    }


    /**
     * True only if granted; any exception, such as a null context, is logged and yields false.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        try {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
