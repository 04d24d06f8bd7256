/*
 * Process-wide registry of the host's SDK callbacks. Each setter stores one listener in a field,
 * replacing any earlier one, and the matching getter hands it back. When nothing is set, most
 * getters build a new no-op object on each call instead of returning null. That object is either
 * one of the private Empty classes, QGUserBindCallback, or a lambda forwarding to an empty private
 * function, so callers can invoke it without checks. The third-login, Google pre-register and
 * network getters instead return null when unset, so their callers must check.
 */
package com.gs.account

import com.android.billingclient.api.Purchase
import com.google.firebase.messaging.RemoteMessage
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.firebase.HWFirebaseCallback
import com.torrora.android.sdk.listener.BindFailedListener
import com.torrora.android.sdk.listener.CheckThirdLoginListener
import com.torrora.android.sdk.listener.GooglePreRegisterListener
import com.torrora.android.sdk.listener.GooglePurchaseCallback
import com.torrora.android.sdk.listener.LoginEventTraceListener
import com.torrora.android.sdk.listener.NetworkConnectListener
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.model.QGUserHolder

/**
 * SDK回调管理类，负责缓存和提供各种回调接口
 */
object QuickGameCallbackHolder {

    // 第三方登录回调
    private var thirdLoginListener: CheckThirdLoginListener? = null

    // 支付回调
    private var paymentCallback: QuickGameManager.QGPaymentCallback? = null

    // SDK初始化回调
    private var sdkCallback: QuickGameManager.SDKCallback? = null

    // Firebase回调
    private var firebaseCallback: HWFirebaseCallback? = null

    // 网络连接监听
    private var networkConnectListener: NetworkConnectListener? = null

    // 登录事件跟踪监听
    private var loginEventTraceListener: LoginEventTraceListener? = null

    // 切换账号事件跟踪监听
    private var switchAccountEventTraceListener: SwitchAccountEventTraceListener? = null

    // 用户绑定回调
    private var userBindCallback: QuickGameManager.QGUserBindCallback? = null

    // 客服回调
    private var customerServiceCallback: QuickGameManager.CustomerServiceCallback? = null

    // 切换账号监听
    private var switchAccountListener: SwitchAccountListener? = null

    // 账号绑定失败监听
    private var bindFailedListener: BindFailedListener? = null

    // Google预注册监听
    private var googlePreRegisterListener: GooglePreRegisterListener? = null

    // Google购买回调
    private var googlePurchaseCallback: GooglePurchaseCallback? = null

    // 获取账号绑定失败监听，若未设置返回空实现
    fun getBindFailedListener(): BindFailedListener {
        // The fallback is not cached, so a listener set later is returned from then on.
        return bindFailedListener ?: BindFailedListener { code, message ->
            reportCode(code, message)
        }
    }

    // 设置账号绑定失败监听
    fun setBindFailedListener(callback: BindFailedListener?) {
        // Passing null clears the listener and brings the fallback back.
        bindFailedListener = callback
    }

    // 设置客服回调
    fun setCustomerServiceCallback(callback: QuickGameManager.CustomerServiceCallback) {
        // This setter, like the other setters with a non-null parameter, cannot clear a stored
        // callback. Only the setters taking a nullable argument can.
        customerServiceCallback = callback
    }

    // 设置支付回调
    fun setPaymentCallback(callback: QuickGameManager.QGPaymentCallback) {
        paymentCallback = callback
    }

    // 设置用户绑定回调
    fun setUserBindCallback(callback: QuickGameManager.QGUserBindCallback) {
        userBindCallback = callback
    }

    // 设置SDK初始化回调
    fun setSdkCallback(callback: QuickGameManager.SDKCallback?) {
        // Null clears it, after which getSdkCallback hands out an EmptySdkCallback.
        sdkCallback = callback
    }

    // 设置Firebase回调
    fun setFirebaseCallback(callback: HWFirebaseCallback) {
        firebaseCallback = callback
    }

    // 设置第三方登录回调
    fun setThirdLoginListener(callback: CheckThirdLoginListener) {
        thirdLoginListener = callback
    }

    // 设置Google预注册监听
    fun setGooglePreRegisterListener(callback: GooglePreRegisterListener) {
        googlePreRegisterListener = callback
    }

    // 设置Google购买回调
    fun setGooglePurchaseCallback(callback: GooglePurchaseCallback) {
        googlePurchaseCallback = callback
    }

    // 设置登录事件跟踪监听
    fun setLoginEventTraceListener(listener: LoginEventTraceListener) {
        loginEventTraceListener = listener
    }

    // 设置网络连接监听
    fun setNetworkConnectListener(callback: NetworkConnectListener?) {
        // Null clears it, and getNetworkConnectListener then returns null.
        networkConnectListener = callback
    }

    // 设置切换账号事件跟踪监听
    fun setSwitchAccountEventTraceListener(callback: SwitchAccountEventTraceListener?) {
        switchAccountEventTraceListener = callback
    }

    // 设置切换账号监听
    fun setSwitchAccountListener(callback: SwitchAccountListener?) {
        switchAccountListener = callback
    }

    // 获取支付回调，若未设置返回空实现
    fun getPaymentCallback(): QuickGameManager.QGPaymentCallback {
        // A new EmptyPaymentCallback is created on every call while no callback is set.
        return paymentCallback ?: EmptyPaymentCallback()
    }

    // 获取Google预注册监听
    fun getGooglePreRegisterListener(): GooglePreRegisterListener? {
        // Returns null when unset, unlike most getters here.
        return googlePreRegisterListener
    }

    // 获取网络连接监听
    fun getNetworkConnectListener(): NetworkConnectListener? {
        return networkConnectListener
    }

    // 获取客服回调，若未设置返回空实现
    fun getCustomerServiceCallback(): QuickGameManager.CustomerServiceCallback {
        return customerServiceCallback ?: QuickGameManager.CustomerServiceCallback {
            // 空实现，不做处理
        }
    }

    // 获取切换账号监听，若未设置返回空实现
    fun getSwitchAccountListener(): SwitchAccountListener {
        return switchAccountListener ?: EmptySwitchAccountListener()
    }

    // 获取SDK初始化回调，若未设置返回空实现
    fun getSdkCallback(): QuickGameManager.SDKCallback {
        return sdkCallback ?: EmptySdkCallback()
    }

    // 获取登录事件跟踪监听，若未设置返回默认实现
    fun getLoginEventTraceListener(): LoginEventTraceListener {
        // The lambda's event parameter is LoginEventTraceListener.LoginEvent, so overload
        // resolution picks the first private traceLoginEvent. Both overloads have empty bodies.
        return loginEventTraceListener ?: LoginEventTraceListener { event, openType ->
            // 默认实现：不做处理
            traceLoginEvent(event, openType)
        }
    }

    // 获取第三方登录回调
    fun getThirdLoginListener(): CheckThirdLoginListener? {
        // Returns null when unset, so the caller decides what happens without a host listener.
        return thirdLoginListener
    }

    // 获取切换账号事件跟踪监听，若未设置返回默认实现
    fun getSwitchAccountEventTraceListener(): SwitchAccountEventTraceListener {
        // Here the event type is SwitchAccountEventTraceListener.LoginEvent, which selects the
        // second traceLoginEvent overload.
        return switchAccountEventTraceListener ?: SwitchAccountEventTraceListener { event, openType ->
            // 默认实现：不做处理
            traceLoginEvent(event, openType)
        }
    }

    // 获取Firebase回调，若未设置返回空实现
    fun getFirebaseCallback(): HWFirebaseCallback {
        return firebaseCallback ?: EmptyFirebaseCallback()
    }

    // 获取用户绑定回调，若未设置返回默认实现
    fun getUserBindCallback(): QuickGameManager.QGUserBindCallback {
        // Unlike the other fallbacks, this constructs QuickGameManager.QGUserBindCallback itself
        // rather than a private Empty class, so its behaviour comes from that class.
        return userBindCallback ?: QuickGameManager.QGUserBindCallback()
    }

    // 获取Google购买回调
    // 若未设置返回默认实现
    fun getGooglePurchaseCallback(): GooglePurchaseCallback {
        // The fallback forwards all four purchase values to reportGooglePurchase, whose body is
        // empty.
        return googlePurchaseCallback ?: GooglePurchaseCallback { orderNo, productId, result, googlePurchase ->
            reportGooglePurchase(orderNo, productId, result, googlePurchase)
        }

    }

    // SDK初始化空实现
    private class EmptySdkCallback : QuickGameManager.SDKCallback {
        /**
         * Every override in the Empty classes does nothing, so an event reaching a missing host
         * callback is silently dropped.
         */
        override fun onInitFinished(initCode: Boolean, error: String) {
            // 空实现：初始化完成
        }

        override fun onLoginFinished(userData: QGUserData?, userHolder: QGUserHolder?) {
            // 空实现：登录完成
        }

        override fun onLogout() {
            // 空实现：登出
        }

        override fun onGooglePlaySub(orderId: String?, skuId: String?, isSuccess: Boolean, isPreRegister: Boolean) {
            // 空实现：Google订阅处理
        }
    }


    // 切换账号空实现
    private class EmptySwitchAccountListener : SwitchAccountListener {
        /**
         * Success, cancel and failure are all ignored alike.
         */
        override fun onSwitchSuccess(userData: QGUserData) {
            // 空实现：切换成功
        }

        override fun onSwitchCancelled() {
            // 空实现：取消切换
        }

        override fun onSwitchFailure(code: Int, message: String) {
            // 空实现：切换失败
        }
    }

    // 支付回调空实现
    private class EmptyPaymentCallback : QuickGameManager.QGPaymentCallback {
        /**
         * Parameters are nullable here, so calls with null order or product ids reach an empty
         * body.
         */
        override fun onPaySuccess(orderId: String?, productId: String?, productName: String?, userId: String?) {
            // 空实现：支付成功
        }

        override fun onPayFailed(orderId: String?, productId: String?, message: String?) {
            // 空实现：支付失败
        }

        override fun onPayCancel(orderId: String?, productId: String?, message: String?) {
            // 空实现：支付取消
        }
    }

    // Firebase回调空实现
    private class EmptyFirebaseCallback : HWFirebaseCallback {
        /**
         * Messages and tokens are discarded when the host has set no Firebase callback.
         */
        override fun onMessageReceived(message: RemoteMessage?) {
            // 空实现：消息接收
        }

        override fun onNewToken(token: String?) {
            // 空实现：新TOKEN
        }

        override fun onGetToken(isManual: Boolean, token: String?) {
            // 空实现：获取TOKEN
        }
    }

    // 登录事件默认处理：空实现
    private fun traceLoginEvent(event: LoginEventTraceListener.LoginEvent?, openType: String?) {
    }

    // Google购买默认处理：空实现
    private fun reportGooglePurchase(
        orderNo: String?,
        productId: String?,
        result: Boolean,
        googlePurchase: Purchase?
    ) {
    }

    // 切换账号事件默认处理：空实现
    private fun traceLoginEvent(
        event: SwitchAccountEventTraceListener.LoginEvent?,
        openType: String?
    ) {
    }

    // 绑定失败默认处理：空实现
    private fun reportCode(code: Int, errorMsg: String?) {}
}
