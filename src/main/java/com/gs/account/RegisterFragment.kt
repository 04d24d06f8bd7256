/*
 * Builds and drives an email registration screen. onCreateView inflates the layout, then initViews
 * reads product and UI config to show or hide the code, referral, agreement and logo views, and
 * bindListeners wires the clicks. Submissions pass through onRegisterClick, which checks agreement
 * and form values before forwarding to the RegisterListener captured weakly in onAttach. Code
 * requests use the same listener, and EventBus action events start or reset the form's code
 * button. The agreement state is mirrored into AgreementPrefs, and pendingStart clears the form
 * inputs once on the next onStart.
 */
package com.gs.account

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkCore
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterFragment : BaseFragment2() {
    private lateinit var parentView: View
    /**
     * Held weakly and set only when the attached context implements RegisterListener; otherwise
     * register and send-code requests go nowhere.
     */
    private var listenerRef: WeakReference<RegisterListener>? = null

    private var referralCodeLayout: LinearLayout? = null
    private var agreeCheckBox: CheckBox? = null
    private var formController: EmailLoginForm? = null
    private var agreed = false
    private var referralCodeInput: EditText? = null

    /**
     * Starts true so the first onStart clears the inputs; setPendingStart(true) requests another
     * clear on a later start.
     */
    private var pendingStart = true

    // === Methods ===

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onAgreeChanged(button: CompoundButton, isChecked: Boolean) {
        // Writes to AgreementPrefs only when the value actually changes, so repeated identical
        // callbacks cost nothing.
        if (agreed != isChecked) {
            agreed = isChecked
            AgreementPrefs.setAgreed(requireContext(), agreed)
        }
    }

    private fun onRegisterClick(view: View) {
        // A missing checkbox counts as not agreed: the agreement toast is shown and nothing is
        // submitted.
        if (agreeCheckBox?.isChecked != true) {
            ToastHelper.show(activity, getString(R.string.sdk_agreement_content3))
            return
        }
        val email = formController?.getEmail()
        if (email.isNullOrEmpty()) return

        val pwd = formController?.getPassword()
        if (pwd.isNullOrEmpty()) return

        // With mail verification on, a missing or empty code returns early; with it off, code is
        // passed as null.
        val code = if (SdkManager.initData().productConfig.regMailVerify) {
            formController?.getCode()?.takeIf { it.isNotEmpty() } ?: return
        } else null

        val isReferralOpen = SdkManager.initData()?.productConfig?.regInvite?.isOpen == true
        // When the invite feature is closed, an empty string is sent; when open, the field's text
        // is sent even if empty.
        val referralCode = if (isReferralOpen) referralCodeInput?.text.toString() else ""
        listenerRef?.get()?.register(email, pwd, code, referralCode)
    }

    private fun onSendCodeClick(view: View) {
        val email = formController?.getEmail()
        // Missing or blank emails send nothing.
        if (!email.isNullOrBlank()) {
            listenerRef?.get()?.sendCode(email, 1)
        }
    }

    private fun bindListeners() {
        parentView.findViewById<View>(R.id.ib_exit)?.setOnClickListener { onBackClicked(it) }
        agreeCheckBox?.setOnCheckedChangeListener { button, checked -> onAgreeChanged(button, checked) }
    }

    private fun initViews() {
        agreeCheckBox = parentView.findViewById(R.id.cb_agree)
        referralCodeInput = parentView.findViewById(R.id.et_referral_code)
        referralCodeLayout = parentView.findViewById(R.id.ll_referral_code)
        val tvAgreement = parentView.findViewById<TextView>(R.id.tv_user_agreement)
        val llCode = parentView.findViewById<LinearLayout>(R.id.ll_code)

        // 验证码输入
        if (SdkManager.initData().productConfig.regMailVerify) {
            llCode?.visibility = View.VISIBLE
        } else {
            llCode?.visibility = View.GONE
        }

        // 同意协议
        agreed = AgreementPrefs.isAgreed(requireContext())
        // Listeners are bound only after initViews, so this programmatic check does not reach
        // onAgreeChanged or rewrite the preference.
        agreeCheckBox?.isChecked = agreed

        // 是否显示注册协议
        if (!SdkCore.getInstance().getConfig().showServicesAndPrivacyPolicy() && !SdkCore.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            AgreementTextHelper.setup(requireActivity(), tvAgreement)
        } else {
            agreeCheckBox?.visibility = View.GONE
            tvAgreement?.visibility = View.GONE
            // Forcing the hidden box checked lets onRegisterClick's agreement check pass when the
            // agreement UI is suppressed.
            agreeCheckBox?.isChecked = true
        }

        // The form's submit and send-code buttons route back into onRegisterClick and
        // onSendCodeClick.
        formController = EmailLoginForm(requireActivity(), parentView).apply {
            sendCodeListener = View.OnClickListener { onSendCodeClick(it) }
            submitListener = View.OnClickListener { onRegisterClick(it) }
        }

        val isReferralOpen = SdkManager.initData()?.productConfig?.regInvite?.isOpen == true
        if (isReferralOpen) {
            referralCodeLayout?.visibility = View.VISIBLE
        } else {
            referralCodeLayout?.visibility = View.GONE
        }

        val ivLogo: View? = parentView.findViewById(R.id.iv_login_logo)
        val tvTitle: View? = parentView.findViewById(R.id.tv_title)

        // Logo and title are mutually exclusive: exactly one of them is visible.
        if (LoginUiConfig.getInstance().showLoginLogo) {
            ivLogo?.visibility = View.VISIBLE
            tvTitle?.visibility = View.GONE
        } else {
            ivLogo?.visibility = View.GONE
            tvTitle?.visibility = View.VISIBLE
        }
    }

    // === Lifecycle ===

    fun setPendingStart(pendingStart: Boolean) {
        this.pendingStart = pendingStart
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RegisterListener) {
            listenerRef = WeakReference(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        parentView = inflater.inflate(R.layout.hw_fragment_register, container, false)
        AccountApi.prepare()
        initViews()
        // Must follow initViews, which assigns the agreeCheckBox that bindListeners attaches its
        // listener to.
        bindListeners()
        return parentView
    }

    // === EventBus ===

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(event: ActionEvent) {
        Log.d("GSRegisterFragment", "onSendEmailCodeResult: ${event.action}")
        // Success calls startCountdown(60) on the form, failure resets the code button, and any
        // other action is ignored.
        when (event.action) {
            "send_code.success" -> formController?.startCountdown(60)
            "send_code.failed" -> formController?.resetCodeButton()
        }
    }

    override fun onStart() {
        super.onStart()
        if (pendingStart) {
            formController?.clearInputs()
            // Clearing the flag means later restarts keep whatever the user has typed.
            pendingStart = false
        }
    }

    companion object {
        fun newInstance() = RegisterFragment()
    }
}
