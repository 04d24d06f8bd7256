package com.torrora.android.sdk.listener

import com.android.billingclient.api.Purchase

fun interface GooglePurchaseCallback {
    fun onPurchaseResult(orderNo: String?, productId: String?, result: Boolean, googlePurchase: Purchase?)
}
