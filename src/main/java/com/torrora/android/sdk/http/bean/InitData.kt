package com.torrora.android.sdk.http.bean

import org.json.JSONObject

/**
 * The account server's init answer: the enabled login types (open-type codes) and the product
 * config. The show* flags are derived from the login types of the last loaded answer.
 */
class InitData(val loginTypes: List<String> = emptyList(), val productConfig: ProductConfig = ProductConfig()) {

    class ProductConfig(
        val regMailVerify: Boolean = false,
        val regInvite: RegInvite? = null,
        val closeBdMailVerify: Boolean = false,
        val trashTime: Int = 0
    )

    class RegInvite(val isOpen: Boolean)

    companion object {
        var showGuestLogin = false
        var showFBLogin = false
        var showGoogleLogin = false
        var showNaverLogin = false
        var showTwitterLogin = false
        var showLineLogin = false
        var showEmailLogin = false
        var showVKLogin = false
        var showAppleLogin = false
        var showPlayGameLogin = false
        var showTapTapLogin = false
        var showQooLogin = false
        var showTiktok = false
        var showKaKaoLogin = false
        var showTelegramLogin = false
        var showEpicLogin = false

        /** Parses the server answer and sets the show* flags from its login types. */
        @JvmStatic
        fun fromJson(json: JSONObject): InitData {
            val types = ArrayList<String>()
            val array = json.optJSONArray("loginTypes")
            for (i in 0 until (array?.length() ?: 0)) types.add(array!!.getString(i))
            val pc = json.optJSONObject("productConfig") ?: JSONObject()
            val invite = pc.optJSONObject("regInvite")
            val data = InitData(
                types, ProductConfig(
                    pc.optBoolean("regMailVerify"),
                    invite?.let { RegInvite(it.optBoolean("isOpen")) },
                    pc.optBoolean("closeBdMailVerify"),
                    pc.optInt("trashTime")
                )
            )
            showGuestLogin = "1" in types
            showFBLogin = "6" in types
            showGoogleLogin = "8" in types
            showNaverLogin = "9" in types
            showTwitterLogin = "10" in types
            showLineLogin = "11" in types
            showEmailLogin = "13" in types
            showVKLogin = "14" in types
            showAppleLogin = "16" in types
            showPlayGameLogin = "17" in types
            showTapTapLogin = "21" in types
            showQooLogin = "24" in types
            showTiktok = "27" in types
            showKaKaoLogin = "31" in types
            showTelegramLogin = "32" in types
            showEpicLogin = "33" in types
            return data
        }
    }
}
