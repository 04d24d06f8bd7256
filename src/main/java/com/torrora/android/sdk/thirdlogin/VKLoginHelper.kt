package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import stub.signin.ProviderSignIn

/** VK, open type "14": its page answers with request code 1211 ("uid" Long, "token"). */
object VKLoginHelper {
    @JvmStatic
    fun loginBySilence(activity: Activity) = ProviderSignIn.startForResult(activity, "vk", 1211)
}
