package com.gs.account

import com.torrora.android.sdk.utils.log.QGLog

/**
 * Reports the login page's events (page and the Google/Facebook funnels) to the SDK log.
 */
object LoginEventReporter {
    private const val TAG = "GSLoginEvent"

    private fun report(event: String) = QGLog.d(TAG, event)

    fun loginPageOpened() = report("login_page_open")
    fun loginPageClosed() = report("login_page_close")
    fun googleLoginClicked() = report("google_login_click")
    fun facebookLoginClicked() = report("facebook_login_click")
    fun googleLoginSucceeded() = report("google_login_success")
    fun facebookLoginSucceeded() = report("facebook_login_success")
    fun googleLoginCanceled() = report("google_login_cancel")
    fun facebookLoginCanceled() = report("facebook_login_cancel")
    fun googleLoginFailed(message: String) = report("google_login_fail: $message")
    fun facebookLoginFailed(message: String) = report("facebook_login_fail: $message")
}
