package com.torrora.android.sdk.listener

fun interface LoginEventTraceListener {
    fun onEvent(event: LoginEvent?, openType: String?)

    class LoginEvent
}
