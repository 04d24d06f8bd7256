package com.gs.account

import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.utils.log.QGLog
import org.greenrobot.eventbus.EventBus

/**
 * Loading indicator and start/success/error hooks of the auth flows. Every error ends the loading
 * and posts "action.login_failed", which re-enables the login buttons.
 */
object FragmentInitializer {
    private const val TAG = "GSAuthFlow"

    /** A page that opens starts with no loading left from an earlier flow. */
    fun init() = hideLoading()

    fun showLoading() {
        SdkCore.getInstance().getActivity()?.let { LoadingHelper.showLoading(it, null) }
    }

    fun hideLoading() {
        SdkCore.getInstance().getActivity()?.let { LoadingHelper.dismissLoading(it) }
    }

    private fun start(flow: String) {
        QGLog.d(TAG, "$flow start")
        showLoading()
    }

    private fun success(flow: String) {
        QGLog.d(TAG, "$flow success")
        hideLoading()
    }

    private fun failed(flow: String, msg: String) {
        QGLog.d(TAG, "$flow failed: $msg")
        hideLoading()
        EventBus.getDefault().post(ActionEvent("action.login_failed", msg))
    }

    fun onLoginError(msg: String) = failed("login", msg)
    fun startRegister() = start("register")
    fun onRegisterSuccess() = success("register")
    fun onRegisterError(msg: String) = failed("register", msg)
    fun startThirdPartyLogin(openType: String) = start("login $openType")
    fun onThirdPartyLoginSuccess(openType: String) = success("login $openType")
    fun onThirdPartyLoginError(openType: String, msg: String) = failed("login $openType", msg)
    fun startLogout() = start("logout")
    fun onLogoutSuccess() = success("logout")
    fun onLogoutError(msg: String) = failed("logout", msg)
    fun startTokenLogin() = start("token login")
    fun onTokenLoginSuccess() = success("token login")
    fun onTokenLoginError(msg: String) = failed("token login", msg)
}
