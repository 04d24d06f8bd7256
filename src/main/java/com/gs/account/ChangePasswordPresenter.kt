package com.gs.account

import org.json.JSONObject

/**
 * Sends the password change and reports the result to the view.
 */
class ChangePasswordPresenter(view: ChangePasswordView) :
    BasePresenter<ChangePasswordPresenter.ChangePasswordView>(view) {

    interface ChangePasswordView {
        fun onChangeSuccess()
        fun showError(msg: String)
    }

    fun changePassword(oldPassword: String, newPassword: String) {
        AccountApi.changePassword(oldPassword, newPassword, object : ResponseCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view?.onChangeSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.showError(error.message)
            }
        })
    }
}
