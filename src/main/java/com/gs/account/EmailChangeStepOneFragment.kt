package com.gs.account

import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity

/**
 * Step one of changing the bound email: the current email and a code sent to it, handed on to
 * step two through EmailBindChangeActivity.switchStep(2, email, code).
 */
open class EmailChangeStepOneFragment :
    MvpFragment<EmailVerifyPresenter.EmailVerifyView, EmailVerifyPresenter>(),
    EmailVerifyPresenter.EmailVerifyView {

    protected var form: EmailLoginForm? = null

    override fun getLayoutId(): Int = R.layout.qg_fragment_email_change

    override fun createPresenter(): EmailVerifyPresenter = EmailVerifyPresenter(this)

    override fun initViews(view: View) {
        form = EmailLoginForm(requireActivity(), view).apply {
            sendCodeListener = View.OnClickListener {
                val email = getEmail()
                if (email.isNotEmpty()) {
                    showLoading()
                    presenter.sendVerifyCode(email, 2)
                }
            }
            submitListener = View.OnClickListener {
                val email = getEmail()
                val code = if (email.isEmpty()) "" else getCode()
                if (code.isNotEmpty()) onSubmit(email, code)
            }
        }
    }

    override fun loadData() {
    }

    protected open fun onSubmit(email: String, code: String) {
        (requireActivity() as EmailBindChangeActivity).switchStep(2, email, code)
    }

    override fun onCodeSent() {
        dismissLoading()
        form?.startCountdown(60)
    }

    override fun showError(message: String) {
        dismissLoading()
        ToastHelper.showToast(requireActivity(), message)
        form?.resetCodeButton()
    }

    override fun onResetSuccess() {
    }

    override fun onResetFailed(error: ApiError) {
    }
}
