package com.torrora.android.sdk.listener

import com.torrora.android.sdk.bean.QGUserData

interface SwitchAccountListener {
    fun onSwitchSuccess(userData: QGUserData)
    fun onSwitchCancelled()
    fun onSwitchFailure(code: Int, message: String)
}
