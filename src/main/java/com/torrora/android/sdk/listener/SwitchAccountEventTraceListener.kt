package com.torrora.android.sdk.listener

fun interface SwitchAccountEventTraceListener {
    fun onEvent(event: LoginEvent?, openType: String?)

    class LoginEvent
}
