/*
 * Forwards requests to send an email verification code and to reset a password on to AccountApi.
 * Each outcome is routed to the matching EmailVerifyView callback. The view is null-checked, so
 * results that arrive with no view attached are dropped.
 */
package com.gs.account

import org.json.JSONObject

class EmailVerifyPresenter(view: EmailVerifyView) :
    BasePresenter<EmailVerifyPresenter.EmailVerifyView>(view) {

    interface EmailVerifyView {
        fun onResetFailed(error: ApiError)
        fun onResetSuccess()
        fun onCodeSent()
        fun showError(message: String)
    }

    fun sendVerifyCode(email: String, type: Int) {
        AccountApi.sendVerifyCode(email, type, object : ResponseCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view?.onCodeSent()
            }

            override fun onFailed(error: ApiError) {
                // A failed code send passes only the error message on. A failed reset, further
                // down, hands over the whole ApiError.
                view?.showError(error.message)
            }
        })
    }

    fun resetPassword(email: String, code: String, newPassword: String) {
        AccountApi.resetPassword(email, code, newPassword, object : ResponseCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view?.onResetSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onResetFailed(error)
            }
        })
    }
}
