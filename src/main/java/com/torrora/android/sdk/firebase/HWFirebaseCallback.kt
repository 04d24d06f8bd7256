package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.RemoteMessage

interface HWFirebaseCallback {
    fun onMessageReceived(message: RemoteMessage?)
    fun onNewToken(token: String?)
    fun onGetToken(isManual: Boolean, token: String?)
}
