package com.gs.account

import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import org.json.JSONObject

/**
 * Step two of changing the bound email: the new email and its code. Together with the current
 * email and code from step one (arguments "email" and "code") it binds the new email; the
 * activity then finishes with an OK result.
 */
class EmailChangeStepTwoFragment : EmailChangeStepOneFragment() {

    override fun onSubmit(email: String, code: String) {
        showLoading()
        AccountApi.changeEmail(
            arguments?.getString("email") ?: "", arguments?.getString("code") ?: "", email, code,
            object : ResponseCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    onResetSuccess()
                }

                override fun onFailed(error: ApiError) {
                    onResetFailed(error)
                }
            })
    }

    override fun onResetSuccess() {
        dismissLoading()
        val activity = activity as? BaseActivity ?: return
        ToastHelper.showToast(activity, getString(R.string.sdk_bind_success))
        SdkManager.setEmailBound(true)
        activity.finishWithOK()
    }

    override fun onResetFailed(error: ApiError) {
        dismissLoading()
        ToastHelper.showToast(requireActivity(), error.message)
    }
}
