package com.torrora.android.sdk.bean

import org.json.JSONObject

/**
 * The logged-in user, as the account server answers it.
 */
class QGUserData(
    val uid: String,
    val username: String?,
    val openType: String?,
    val isGuest: Boolean,
    var isBindEmail: Boolean
) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): QGUserData = QGUserData(
            json.optString("uid"),
            json.optString("username"),
            json.optString("openType"),
            json.optBoolean("isGuest"),
            json.optBoolean("emailBound")
        )
    }
}
