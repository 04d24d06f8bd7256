package com.gs.account

import android.content.Context

/**
 * Base of the login pages. The user's choices go to [callback]: the host activity when it
 * implements [Callback], else what the caller sets.
 */
open class BaseFragment3 : BaseFragment2() {

    interface Callback {
        fun onLoginSuccess(uid: String, email: String?, accessToken: String?, appToken: String?, openType: String)
        fun onLoginCancel()
        fun onLoginError(message: String)
        fun loginAsGuest()
        fun closeLogin()
        fun openForgotPassword()
        fun openRegister()
        fun loginByEmail(email: String, password: String)
    }

    var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (callback == null && context is Callback) callback = context
    }

    /** True when the page handled the back press. */
    open fun onBackPressed(): Boolean = false

    fun hideLoading() {
        activity?.let { LoadingHelper.dismissLoading(it) }
    }

    /** A new login attempt starts: what the last one left on screen goes. */
    fun clearLoginError(msg: String) {
        hideLoading()
    }
}
