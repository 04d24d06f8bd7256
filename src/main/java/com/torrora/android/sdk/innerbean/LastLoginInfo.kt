package com.torrora.android.sdk.innerbean

import com.google.gson.Gson

/**
 * The stored "last login" record. toString() is its JSON, which LastLoginManager saves and reads
 * back with Gson.
 */
class LastLoginInfo {
    var lastAuthToken: String = ""
    var lastUserName: String = ""
    var lastOpenType: String = ""
    var authLogin: Boolean = false
    var historyAccount: MutableList<String> = ArrayList()

    override fun toString(): String = Gson().toJson(this)
}
