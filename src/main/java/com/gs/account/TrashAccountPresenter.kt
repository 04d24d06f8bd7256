package com.gs.account

import org.json.JSONObject

/**
 * Sends the account-deletion request and reports success, or failure with the server code.
 */
class TrashAccountPresenter(view: TrashAccountView) :
    BasePresenter<TrashAccountPresenter.TrashAccountView>(view) {

    interface TrashAccountView {
        fun onTrashAccountSuccess()
        fun onTrashAccountFailed(code: Int, msg: String)
    }

    fun requestDeletion() {
        AccountApi.deleteAccount(object : ResponseCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view?.onTrashAccountSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onTrashAccountFailed(error.code, error.message)
            }
        })
    }
}
