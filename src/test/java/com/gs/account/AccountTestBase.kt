package com.gs.account

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.http.SDKHttpUtils
import com.torrora.android.sdk.http.bean.InitData
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.accountserver.AccountServer

/**
 * Account fixture: the account server stand-in runs once per JVM and starts empty for each test;
 * the session, the last login, the init data and the game's SDKCallback are reset; [activity] is started and
 * SdkCore.init(activity) has loaded the init data. The account part doesn't call the game, so a
 * plain Application hosts it (the game's application forwards lifecycles to an uninitialised GameSDK).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class AccountTestBase {
    lateinit var activity: FragmentActivity

    @Before
    fun startAccountSdk() {
        AccountServer.start()
        AccountServer.reset()
        SdkManager.clearSession()
        QuickGameCallbackHolder.setSdkCallback(null)
        SdkManager.setInitData(InitData())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        initSdk()
        LastLoginManager.getLastLoginInfo().apply {
            lastAuthToken = ""; lastUserName = ""; lastOpenType = ""; authLogin = false; historyAccount.clear()
        }
    }

    /** SdkCore.init on [activity], waiting for the init answer (call again after changing AccountServer.initAnswer). */
    fun initSdk() {
        SdkCore.getInstance().init(activity)
        settle()
    }

    /** Lets pending account requests finish and their callbacks run on the main thread. */
    fun settle() {
        repeat(4) {
            SDKHttpUtils.executor.submit {}.get()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Runs an AccountApi call and returns its result: the answer's data or the ApiError. */
    fun call(request: (ResponseCallback<JSONObject>) -> Unit): Any? {
        var result: Any? = null
        request(object : ResponseCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) { result = data }
            override fun onFailed(error: ApiError) { result = error }
        })
        settle()
        return result
    }

    /** Registers (with the emailed code) and logs in an email account. */
    fun registerUser(email: String = "player@example.com", password: String = "secret12"): JSONObject {
        call { AccountApi.sendEmailCode(email, 1, it) }
        return call { AccountApi.registerEmail(email, password, AccountServer.lastCode(email), it) } as JSONObject
    }
}
