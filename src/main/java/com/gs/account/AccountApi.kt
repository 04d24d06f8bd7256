package com.gs.account

import com.torrora.android.sdk.SdkConfig
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.SDKHttpUtils
import com.torrora.android.sdk.http.bean.InitData
import org.json.JSONObject

/**
 * The account server's API. Every answer comes back through a ResponseCallback on the main thread;
 * an answer that carries a user (login, register, token login) starts the session first. The game's
 * SDKCallback (QuickGameCallbackHolder) hears init, login and logout.
 */
object AccountApi {

    private var initLoaded = false
    private var initLoading = false

    /** Makes sure the init data (login types, product config, SDK config) are loaded. */
    fun initialize() {
        if (!initLoaded && !initLoading) loadInitData()
    }

    /** Loads the init data again (SdkCore.init). */
    internal fun loadInitData() {
        initLoading = true
        SDKHttpUtils.request("/v1/init", HashMap(), object : ResponseCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                initLoading = false
                initLoaded = true
                SdkManager.setInitData(InitData.fromJson(data))
                SdkCore.getInstance().setConfig(SdkConfig.fromJson(data.optJSONObject("config")))
                QuickGameCallbackHolder.getSdkCallback().onInitFinished(true, "")
            }

            override fun onFailed(error: ApiError) {
                initLoading = false
                QuickGameCallbackHolder.getSdkCallback().onInitFinished(false, error.message)
            }
        })
    }

    fun prepare() = initialize()

    private fun withToken(vararg pairs: Pair<String, Any?>): MutableMap<String, Any> {
        val params = HashMap<String, Any>()
        SdkManager.getAuthToken()?.let { params["authToken"] = it }
        for ((k, v) in pairs) if (v != null) params[k] = v
        return params
    }

    /** Starts the session from an answer carrying {user, authToken}, tells the game, then hands the answer on. */
    private fun session(cb: ResponseCallback<JSONObject>) = object : ResponseCallback<JSONObject> {
        override fun onSuccess(data: JSONObject) {
            val user = QGUserData.fromJson(data.getJSONObject("user"))
            SdkManager.setSession(user, data.getString("authToken"))
            QuickGameCallbackHolder.getSdkCallback().onLoginFinished(user, null)
            cb.onSuccess(data)
        }

        override fun onFailed(error: ApiError) = cb.onFailed(error)
    }

    /** codeType 1: register, 2: bind email / reset password, 3: change bound email. */
    fun sendEmailCode(email: String, codeType: Int, cb: ResponseCallback<JSONObject>) =
        SDKHttpUtils.request("/v1/email/sendCode", withToken("email" to email, "type" to codeType), cb)

    fun sendVerifyCode(email: String, type: Int, cb: ResponseCallback<JSONObject>) = sendEmailCode(email, type, cb)

    fun login(account: String, password: String, cb: ResponseCallback<JSONObject>) =
        SDKHttpUtils.request("/v1/auth/login", withToken("account" to account, "password" to password), session(cb))

    /** The code is the one sent to the email (type 1); null when registration needs none (regMailVerify off). */
    fun registerEmail(email: String, password: String, code: String?, cb: ResponseCallback<JSONObject>) =
        SDKHttpUtils.request("/v1/auth/register", withToken("email" to email, "password" to password, "code" to code), session(cb))

    fun thirdPartyLogin(
        openType: String, userOpenId: String, userName: String?, accessToken: String, appToken: String,
        cb: ResponseCallback<JSONObject>
    ) = SDKHttpUtils.request(
        "/v1/auth/thirdLogin",
        withToken("openType" to openType, "userOpenId" to userOpenId, "userName" to userName,
            "accessToken" to accessToken, "appToken" to appToken),
        session(cb)
    )

    fun loginWithToken(authToken: String, cb: ResponseCallback<JSONObject>) =
        SDKHttpUtils.request("/v1/auth/tokenLogin", hashMapOf<String, Any>("authToken" to authToken), session(cb))

    /** Ends the session here at once (the game is told) and on the server. */
    fun logout(cb: ResponseCallback<JSONObject>?) {
        val params = withToken()
        SdkManager.clearSession()
        LastLoginManager.clearLoginInfo()
        QuickGameCallbackHolder.getSdkCallback().onLogout()
        SDKHttpUtils.request("/v1/auth/logout", params, cb ?: IGNORE)
    }

    /** Sets a new password with an email code; a logged-in user also binds that email. */
    fun resetPassword(email: String, code: String, newPassword: String, cb: ResponseCallback<JSONObject>) =
        SDKHttpUtils.request("/v1/user/resetPassword", withToken("email" to email, "code" to code, "password" to newPassword), cb)

    fun changePassword(oldPassword: String, newPassword: String, cb: ResponseCallback<JSONObject>) =
        SDKHttpUtils.request("/v1/user/changePassword", withToken("oldPassword" to oldPassword, "newPassword" to newPassword), cb)

    /** Moves the bound email: the current one and its code, the new one and its code. */
    fun changeEmail(email: String, code: String, newEmail: String, newCode: String, cb: ResponseCallback<JSONObject>) =
        SDKHttpUtils.request(
            "/v1/user/changeEmail",
            withToken("email" to email, "code" to code, "newEmail" to newEmail, "newCode" to newCode), cb
        )

    /** Asks for the account's deletion; the answer's data has the "trashTime" in days. */
    fun deleteAccount(cb: ResponseCallback<JSONObject>) =
        SDKHttpUtils.request("/v1/user/trash", withToken(), cb)

    private val IGNORE = object : ResponseCallback<JSONObject> {
        override fun onSuccess(data: JSONObject) {}
        override fun onFailed(error: ApiError) {}
    }
}
