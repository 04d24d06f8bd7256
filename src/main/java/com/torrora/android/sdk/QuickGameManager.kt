package com.torrora.android.sdk

import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder

/**
 * The callback types the game registers with the SDK.
 */
class QuickGameManager {

    interface SDKCallback {
        fun onInitFinished(initCode: Boolean, error: String)
        fun onLoginFinished(userData: QGUserData?, userHolder: QGUserHolder?)
        fun onLogout()
        fun onGooglePlaySub(orderId: String?, skuId: String?, isSuccess: Boolean, isPreRegister: Boolean)
    }

    interface QGPaymentCallback {
        fun onPaySuccess(orderId: String?, productId: String?, productName: String?, userId: String?)
        fun onPayFailed(orderId: String?, productId: String?, message: String?)
        fun onPayCancel(orderId: String?, productId: String?, message: String?)
    }

    open class QGUserBindCallback

    fun interface CustomerServiceCallback {
        fun onResult(message: String?)
    }
}
