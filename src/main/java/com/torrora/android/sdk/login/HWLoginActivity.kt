package com.torrora.android.sdk.login

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.gs.account.ActionEvent
import com.gs.account.AuthPresenter
import com.gs.account.AutoLoginWaitingDialog
import com.gs.account.BaseFragment3
import com.gs.account.LastLoginManager
import com.gs.account.LoginFragment
import com.gs.account.RegisterFragment
import com.gs.account.RegisterListener
import com.gs.account.ToastHelper
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.android.sdk.user.BindEmailActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The login activity. With a stored token it shows the auto-login countdown, then logs in with that token ("switch
 * account" opens the login page instead); else it shows the login page. It is the login pages' callback, the register
 * page's RegisterListener and AuthPresenter's view, and finishes with RESULT_OK once logged in.
 */
class HWLoginActivity : FragmentActivity(), BaseFragment3.Callback, RegisterListener, AuthPresenter.AuthView,
    AutoLoginWaitingDialog.AutoLoginListener {

    private val presenter = AuthPresenter(this)
    private var autoLoginDialog: AutoLoginWaitingDialog? = null

    /** The referral code of a registration; it is activated for the new account once registered. */
    private var pendingReferral = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val last = LastLoginManager.getLastLoginInfo()
        if (last.lastAuthToken.isEmpty()) {
            showPage(LoginFragment(), false)
        } else {
            autoLoginDialog = AutoLoginWaitingDialog.create(last.lastUserName, last.lastAuthToken, this).also {
                it.show(supportFragmentManager.beginTransaction(), "auto_login")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        presenter.view = null
        super.onDestroy()
    }

    private fun showPage(page: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().replace(android.R.id.content, page)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun finishWithOK() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onBackPressed() {
        val page = supportFragmentManager.findFragmentById(android.R.id.content)
        if (page is BaseFragment3 && page.onBackPressed()) return
        super.onBackPressed()
    }

    /** Sign-in pages answer the activity; the login page's channel helpers read their answers from here. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EpicLoginAct.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            onLoginSuccess(data.getStringExtra("uid") ?: "", null, data.getStringExtra("token"), null, "33")
        }
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    // The login pages' callback

    override fun onLoginSuccess(uid: String, email: String?, accessToken: String?, appToken: String?, openType: String) {
        loginType = openType
        presenter.loginThirdParty(openType, uid, email, accessToken ?: "", appToken ?: "")
    }

    override fun onLoginCancel() {}

    override fun onLoginError(message: String) {
        ToastHelper.show(this, message)
    }

    override fun loginAsGuest() {
        loginType = "1"
        presenter.loginThirdParty("1", SdkCore.getInstance().getDeviceId(), null, "", "")
    }

    override fun closeLogin() {
        finish()
    }

    override fun openForgotPassword() {
        BindEmailActivity.start(this)
    }

    override fun openRegister() {
        showPage(RegisterFragment.newInstance(), true)
    }

    override fun loginByEmail(email: String, password: String) {
        loginType = "13"
        presenter.login(email, password)
    }

    // RegisterListener

    override fun register(email: String, pwd: String, code: String?, referralCode: String) {
        loginType = "13"
        pendingReferral = referralCode
        presenter.registerEmail(email, pwd, code, referralCode)
    }

    override fun sendCode(email: String, type: Int) {
        presenter.requestEmailCode(email, type)
    }

    // AuthView

    override fun onSuccess() {
        if (pendingReferral.isNotEmpty()) {
            presenter.activateInviteCode(pendingReferral)
            pendingReferral = ""
            return
        }
        LastLoginManager.refreshLoginInfo(loginType)
        val dialog = autoLoginDialog
        if (dialog != null) dialog.showLoginSuccess() else finishWithOK()
    }

    override fun onError(msg: String) {
        pendingReferral = ""
        ToastHelper.show(this, msg)
    }

    /** A referral code the server refused: the registration stands, the user is told. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActionEvent(event: ActionEvent) {
        if (event.action == "action.active_invite_code") {
            ToastHelper.show(this, event.message)
            onSuccess()
        }
    }

    override fun onTokenError(msg: String) {
        ToastHelper.show(this, msg)
        autoLoginDialog?.dismissAllowingStateLoss()
        autoLoginDialog = null
        showPage(LoginFragment(), false)
    }

    override fun onCodeSent(email: String, type: Int) {
        EventBus.getDefault().post(ActionEvent("send_code.success", email))
    }

    override fun onCodeError(email: String, type: Int, msg: String) {
        ToastHelper.show(this, msg)
        EventBus.getDefault().post(ActionEvent("send_code.failed", msg))
    }

    // AutoLoginListener

    override fun onDismissedEarly() {
        autoLoginDialog = null
        showPage(LoginFragment(), false)
    }

    override fun onCountdownFinished(token: String?) {
        loginType = ""
        presenter.loginWithAuthToken(token ?: "")
    }

    override fun onLoginSuccessDismissed() {
        finishWithOK()
    }

    companion object {
        /** The open type of the channel the user logged in with ("" for a token login). */
        @JvmStatic
        var loginType = ""
    }
}
