/*
 * Shows the email sign-in page. It inflates the layout, builds the input panel and binds the
 * links, the login button and the guest entry. Each of those actions is blocked while the
 * agreement checkbox is shown and unchecked. A successful login tap hands the email and password
 * to callback.loginByEmail and makes the button unclickable. It becomes clickable again only when
 * an "action.login_failed" ActionEvent arrives on the main thread.
 */
package com.gs.account

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.bean.InitData
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Email login page: email/password form, forgot/register links and the agreement checkbox.
 */
class EmailLoginFragment : BaseFragment3(), View.OnClickListener {

    private var titleText: TextView? = null
    private var logoImage: ImageView? = null
    private var forgotText: TextView? = null
    private var registerText: TextView? = null
    private var loginButton: TextView? = null
    private var loginForm: AccountInputPanel? = null

    // Agreement UI views — populated in initViews(), null when not yet inflated.
    private var emailPasswordLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var agreementLayout: LinearLayout? = null
    private var agreeCheckBox: CheckBox? = null
    private var clauseContentText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FragmentInitializer.init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("GSLoginFragment", "onCreateView")
        val view = inflater.inflate(R.layout.hw_fragment_email_login, container, false)
        // initViews has to run first because bindClickListeners and setupAgreement work on the
        // fields it fills.
        initViews(view)
        bindClickListeners()
        setupAgreement()
        return view
    }

    private fun initViews(view: View) {
        loginForm    = AccountInputPanel(requireActivity(), view)

        logoImage         = view.findViewById<ImageView?>(R.id.iv_login_logo)
        titleText         = view.findViewById<TextView>(R.id.tv_title)
        forgotText        = view.findViewById<TextView>(R.id.tv_forgot)
        registerText      = view.findViewById<TextView>(R.id.tv_register)
        loginButton       = view.findViewById<TextView>(R.id.btn_login)
        emailPasswordLayout  = view.findViewById<LinearLayout?>(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById<LinearLayout?>(R.id.ll_forgot_regist)
        clauseContentText    = view.findViewById<TextView?>(R.id.tv_clause_content)
        agreeCheckBox        = view.findViewById<CheckBox?>(R.id.cb_agree)
        agreementLayout      = view.findViewById<LinearLayout?>(R.id.ll_agreement)

        view.findViewById<View?>(R.id.ib_exit)?.setOnClickListener { onBackPressed() }
        view.findViewById<View?>(R.id.ll_guest_login_new)?.setOnClickListener(this)

        // Apply background drawable by resource name
        val bgId = resources.getIdentifier(
            "bg_login_hw", "drawable", requireActivity().packageName
        )
        // getIdentifier returns 0 when no drawable has that name, and in that case the layout's
        // own background stays.
        if (bgId != 0) {
            view.findViewById<FrameLayout?>(R.id.frame_login)
                ?.setBackgroundResource(bgId)
        }

        // When email login is off, the email fields, the links and the login button are hidden,
        // and a second background lookup by name replaces the first if it exists.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility  = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            loginButton?.visibility          = View.GONE

            val bgId = resources.getIdentifier(
                "bg_automatic_hw", "drawable", requireActivity().packageName
            )
            if (bgId != 0) {
                view.findViewById<FrameLayout?>(R.id.frame_login)
                    ?.setBackgroundResource(bgId)
            }
        }

        // The logo and the title are mutually exclusive: exactly one of them is VISIBLE.
        logoImage?.visibility  = if (LoginUiConfig.getInstance().showLoginLogo) View.VISIBLE else View.GONE
        titleText?.visibility  = if (LoginUiConfig.getInstance().showLoginLogo) View.GONE    else View.VISIBLE
    }

    private fun bindClickListeners() {
        forgotText?.setOnClickListener {
            if (blockIfNotAgreed()) return@setOnClickListener
            callback?.openForgotPassword()
        }

        registerText?.setOnClickListener {
            if (blockIfNotAgreed()) return@setOnClickListener
            callback?.openRegister()
        }

        loginButton?.setOnClickListener(ClickDelegate(View.OnClickListener {
            if (blockIfNotAgreed()) return@OnClickListener

            // Both getters show their own error toast and return "" on invalid input. isEmpty also
            // covers null, so loginByEmail is only reached with two non-empty values.
            val email    = loginForm?.getEmail()
            val password = loginForm?.getPassword()
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) return@OnClickListener
            callback?.loginByEmail(email!!, password!!)
            // This blocks repeat taps while a login is pending. onMessageEvent restores it after a
            // failure.
            loginButton?.setClickable(false)
        }))

        // Fade-on-press touch listener; not attached to any view
        val touch = View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN                 -> v.setAlpha(0.6f)
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL               -> v.setAlpha(1.0f)
            }
            false
        }
    }

    private fun setupAgreement() {
        AccountApi.initialize()
        if (com.torrora.android.sdk.SdkCore.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            AgreementTextHelper.setup(requireActivity(), clauseContentText)
            // The checkbox starts in the state stored by AgreementPrefs. When the policy row is
            // hidden it is forced checked instead, so blockIfNotAgreed never blocks.
            agreeCheckBox?.isChecked = AgreementPrefs.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        }
        // The listener is attached after the initial isChecked assignment, so setting that
        // starting value does not write back to the preferences.
        agreeCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            AgreementPrefs.setAgreed(requireContext(), isChecked)
        }
    }

    /** Returns true (and shows a toast) when the action is blocked because the user hasn't agreed. */
    private fun blockIfNotAgreed(): Boolean {
        // A missing checkbox never blocks an action.
        if (agreeCheckBox != null && !agreeCheckBox!!.isChecked) {
            ToastHelper.show(activity, getString(R.string.sdk_agreement_content3))
            return true
        }
        return false
    }

    /**
     * This returns true even when the back stack had nothing to pop.
     */
    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStack()
        return true
    }

    override fun onClick(v: View) {
        // The agreement check runs before the id is matched, so any click routed here is blocked
        // while the box is unchecked.
        if (blockIfNotAgreed()) return
        when (v.id) {
            R.id.ll_guest_login_new,
            R.id.ib_guest -> callback?.loginAsGuest()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ActionEvent) {
        // Only this action string is handled, and every other ActionEvent is ignored.
        if ("action.login_failed" == event.action) {
            // Re-enable login button on failure
            loginButton?.setClickable(true)
        }
    }

    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        loginForm?.dismissPopup()
        super.onStop()
    }
}
