package com.torrora.android.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.gs.account.AccountApi
import com.gs.account.AgreementPrefs
import com.gs.account.SdkManager
import com.gs.account.ThirdPartyLogoutHelper
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * The account SDK's core. init(activity), called by the game before any account screen, keeps the
 * application context, follows the current activity and loads the init data from the account
 * server.
 */
class SdkCore private constructor() {

    private var context: Context? = null
    private var activityRef: WeakReference<Activity>? = null
    private var config = SdkConfig()

    private val activityTracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityRef = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            activityRef = WeakReference(activity)
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    fun init(activity: Activity) {
        val app = activity.application
        if (context !== app) {
            (context as? Application)?.unregisterActivityLifecycleCallbacks(activityTracker)
            app.registerActivityLifecycleCallbacks(activityTracker)
            context = app
        }
        activityRef = WeakReference(activity)
        AccountApi.loadInitData()
    }

    fun getContext(): Context = context ?: throw IllegalStateException("SdkCore.init(activity) has not been called")

    fun getActivity(): Activity? = activityRef?.get()

    /** This installation's id (guest login): made once, then kept in the prefs. */
    fun getDeviceId(): String {
        val ctx = getContext()
        return AgreementPrefs.get(ctx, PREFS, KEY_DEVICE_ID)
            ?: UUID.randomUUID().toString().also { AgreementPrefs.put(ctx, PREFS, KEY_DEVICE_ID, it) }
    }

    fun getConfig(): SdkConfig = config

    fun setConfig(config: SdkConfig) {
        this.config = config
    }

    /** Signs out of the user's channel, ends the session here and on the server; the stored token is dropped. */
    fun logout(activity: Activity) {
        activityRef = WeakReference(activity)
        SdkManager.getUserData()?.openType?.let { ThirdPartyLogoutHelper.logout(activity, it) }
        AccountApi.logout(null)
    }

    companion object {
        private const val PREFS = "gs_common_prefs"
        private const val KEY_DEVICE_ID = "device_id"
        private val instance = SdkCore()

        @JvmStatic
        fun getInstance(): SdkCore = instance
    }
}
