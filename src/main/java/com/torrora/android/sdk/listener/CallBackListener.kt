package com.torrora.android.sdk.listener

interface CallBackListener {
    fun onFinish()
}
