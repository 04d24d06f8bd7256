package com.torrora.android.sdk.utils.log

import android.util.Log

/**
 * Debug log of the account SDK.
 */
object QGLog {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
