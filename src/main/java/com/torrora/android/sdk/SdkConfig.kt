package com.torrora.android.sdk

import org.json.JSONObject

/**
 * SDK display switches from the account server's init answer ("config").
 */
class SdkConfig(
    private val servicesAndPrivacyPolicy: Boolean = false,
    private val loginServicesAndPrivacyPolicy: Boolean = false,
    private val facebookLargeBtn: Boolean = false
) {
    fun showServicesAndPrivacyPolicy(): Boolean = servicesAndPrivacyPolicy

    fun showLoginServicesAndPrivacyPolicy(): Boolean = loginServicesAndPrivacyPolicy

    fun showFacebookLargeBtn(): Boolean = facebookLargeBtn

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject?): SdkConfig = SdkConfig(
            json?.optBoolean("showServicesAndPrivacyPolicy") ?: false,
            json?.optBoolean("showLoginServicesAndPrivacyPolicy") ?: false,
            json?.optBoolean("showFacebookLargeBtn") ?: false
        )
    }
}
