package com.gs.account

import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.bean.InitData

/**
 * The account session: the logged-in user and auth token, and the init data loaded by SdkCore.
 */
object SdkManager {

    private var userData: QGUserData? = null
    private var authToken: String? = null
    private var initData = InitData()

    fun isLogin(): Boolean = userData != null && !authToken.isNullOrEmpty()

    fun getUserData(): QGUserData? = userData

    fun getAuthToken(): String? = authToken

    fun initData(): InitData = initData

    fun getLoginConfig(): InitData = initData

    fun setInitData(data: InitData) {
        initData = data
    }

    fun setSession(user: QGUserData, token: String) {
        userData = user
        authToken = token
    }

    fun clearSession() {
        userData = null
        authToken = null
    }

    fun setEmailBound(bound: Boolean) {
        userData?.isBindEmail = bound
    }

    /** Leaves the SDK: the session and the stored last login are cleared. */
    fun exitSdk() {
        clearSession()
        LastLoginManager.clearLoginInfo()
    }

    /** Closes the account SDK's dialog (the loading dialog) on the current activity. */
    fun dismissAccountDialog() {
        SdkCore.getInstance().getActivity()?.let { LoadingHelper.dismissLoading(it) }
    }
}
