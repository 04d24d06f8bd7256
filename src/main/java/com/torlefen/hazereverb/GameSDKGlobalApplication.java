/*
 * Sets up a lifecycle listener when the Application is created. Start, resume, pause, stop and
 * destroy events of every activity in the app are forwarded to the GameSDK singleton. Creation and
 * save-state events are only logged. The SDK therefore receives these calls once per activity
 * transition, not just for one main activity.
 */
package com.torlefen.hazereverb;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.lormevel.sdk.GameSDK;

/**
 * SDK 全局生命周期Application
 */
@Keep
public class GameSDKGlobalApplication extends Application {
    public static final String LOG_TAG = "GameSDKTAG";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "Demo GameSDKGlobalApplication Application创建");
        // Registering here in onCreate puts the callbacks in place before any activity is created.
        registerActivityLifecycleCallbacks(new GameSDKLifecycleCallbacks());
    }

    /**
     * 生命周期回调
     */
    @Keep
    private static final class GameSDKLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            Log.d(LOG_TAG, "Demo GameSDKGlobalApplication onActivityCreated");
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // Start is the only forwarded event that is not logged first.
            GameSDK.getInstance().onStart();
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            Log.d(LOG_TAG, "Demo GameSDKGlobalApplication onResume");
            GameSDK.getInstance().onResume();
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            Log.d(LOG_TAG, "Demo GameSDKGlobalApplication onActivityPaused");
            GameSDK.getInstance().onPause();
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            Log.d(LOG_TAG, "Demo GameSDKGlobalApplication onActivityStopped");
            GameSDK.getInstance().onStop();
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            Log.d(LOG_TAG, "Demo GameSDKGlobalApplication onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            Log.d(LOG_TAG, "Demo GameSDKGlobalApplication onActivityDestroyed");
            GameSDK.getInstance().onDestroy();
        }
    }
}
