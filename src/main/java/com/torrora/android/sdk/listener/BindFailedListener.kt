package com.torrora.android.sdk.listener

fun interface BindFailedListener {
    fun onFailed(code: Int, message: String?)
}
