package com.gs.account

/**
 * Result of a channel sign-in or sign-out. Each listener overrides only what it needs.
 */
open class LoginCallback2 {
    open fun onLoginSuccess(uid: String, email: String?, accessToken: String?, appToken: String?, openType: String) {}
    open fun onLoginCancel(openType: String) {}
    open fun onLoginError(openType: String, message: String) {}
    open fun onLogout() {}
}
