/*
 * Lets the user bind an email to the account: it asks for a verification code for the entered
 * address, then submits the email, code and password through EmailVerifyPresenter. The
 * EmailLoginForm wrapper over the window's views holds the input fields and the code button. Click
 * handlers in the companion read the form and call the presenter, and the presenter's answers
 * arrive through the view callbacks onCodeSent, onResetSuccess, onResetFailed and showError. Each
 * callback first dismisses the loading indicator that the click handler showed. The screen is
 * opened for a result and leaves through finishWithOK on success or through finishWithFail from
 * the exit button.
 */
package com.torrora.android.sdk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.gs.account.ApiError
import com.gs.account.ClickDelegate
import com.gs.account.DialogHelper
import com.gs.account.EmailLoginForm
import com.gs.account.EmailVerifyPresenter
import com.gs.account.MessageDialog
import com.gs.account.QuickGameCallbackHolder
import com.gs.account.SdkManager
import com.gs.account.ToastHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity

class BindEmailActivity : MvpBaseActivity<EmailVerifyPresenter>(), EmailVerifyPresenter.EmailVerifyView {

    /**
     * Stays null until initViews runs in onCreate, so every later use goes through a safe call.
     */
    private var emailBindView: EmailLoginForm? = null

    private fun initViews() {
        emailBindView = EmailLoginForm(this, window.decorView)
        // When the product config turns email verification off, the code row is hidden and focus
        // moves from the email field straight to the password field, so it skips the hidden code
        // input.
        if(SdkManager.initData().productConfig.closeBdMailVerify){
            findViewById<View>(R.id.ll_code).visibility = View.GONE
            findViewById<View>(R.id.et_email).nextFocusForwardId = R.id.et_password
        }

        // Both form buttons are wrapped in ClickDelegate and forward to the static companion
        // handlers, which receive this activity as an argument.
        emailBindView?.sendCodeListener = ClickDelegate(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onResendClick(this@BindEmailActivity, v)
            }
        })
        emailBindView?.submitListener = ClickDelegate(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onSubmitClick(this@BindEmailActivity, v)
            }
        })
        val exitButton = findViewById<View>(R.id.ib_exit)
        exitButton.setOnClickListener { v -> onExitClick(this@BindEmailActivity, v) }
    }

    override fun createPresenter(): EmailVerifyPresenter {
        return EmailVerifyPresenter(this)
    }

    /**
     * The form's code button is reset after the toast, and any exception from either step is
     * printed and swallowed.
     */
    override fun showError(error: String) {
        dismissLoading()
        try {
            ToastHelper.showToast(this, error)
            emailBindView?.let {
                it.resetCodeButton()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_bind_email)
        initViews()
    }

    override fun onResetSuccess() {
        dismissLoading()
        ToastHelper.showToast(this, getString(R.string.sdk_bind_success))
        try {
            // finishWithOK sits in the finally block, so the screen still closes after a
            // successful bind even if recording the bound state throws.
            SdkManager.setEmailBound(true)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            finishWithOK()
        }
    }

    override fun onCodeSent() {
        dismissLoading()
        // Starts the form's countdown with 60, then confirms the sent code in a dialog that has no
        // confirm listener.
        emailBindView?.startCountdown(60)
        MessageDialog.newInstance().show(supportFragmentManager, getString(R.string.hw_msg_send_code_successful), null)
    }


    /**
     * A null or empty email ends the call silently. Otherwise loading is shown and the email goes
     * to sendVerifyCode with the fixed value 2. The !! cannot throw, because isEmpty has already
     * turned away null.
     */
    private fun resendCode() {
        val email = emailBindView?.getEmail()
        if (TextUtils.isEmpty(email)) return
        showLoading("")
        presenter.sendVerifyCode(email!!, 2)
    }

    override fun onResetFailed(error: ApiError) {
        dismissLoading()
        try {
            // The optional bind-failure listener receives the raw code and message first. Error
            // code 40045 is then shown in a dialog built from the hw_dialog_warm and
            // hw_accountCenter_email_band strings, and any other code gets a toast of the message.
            QuickGameCallbackHolder.getBindFailedListener()?.let {
                it.onFailed(error.code, error.message)
            }
            if (error.code == 40045) {
                DialogHelper
                        .showDialog(this, getString(R.string.hw_dialog_warm), getString(R.string.hw_accountCenter_email_band), null)
            } else {
                ToastHelper.showToast(this, error.message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // 507：绑定邮箱页面的请求码
            activity.startActivityForResult(
                    Intent(activity, BindEmailActivity::class.java)
                    , 507)
        }

        @JvmStatic
        private fun onExitClick(activity: BindEmailActivity, v: View?) {
            activity.finishWithFail()
        }

        @JvmStatic
        private fun onResendClick(activity: BindEmailActivity, v: View?) {
            activity.resendCode()
        }

        @JvmStatic
        private fun onSubmitClick(activity: BindEmailActivity, v: View?) {
            // The fields are checked in order, and the first null or empty one ends the click with
            // no message. Only when email, code and password are all present is the committing
            // indicator shown and resetPassword called with the three values.
            val email = activity.emailBindView?.getEmail()
            if (TextUtils.isEmpty(email)) return
            val code = activity.emailBindView?.getCode()
            if (TextUtils.isEmpty(code)) return
            val password = activity.emailBindView?.getPassword()
            if (TextUtils.isEmpty(password)) return
            activity.showLoading(activity.getString(R.string.qg_msg_committing))
            activity.presenter.resetPassword(email!!, code!!, password!!)
        }
    }
}
