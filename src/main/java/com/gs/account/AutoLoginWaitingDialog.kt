/*
 * Shows a waiting dialog during automatic login, with a switch-account button that counts down
 * from 3 seconds, and hands the stored token to the listener when the countdown runs out. show()
 * commits the fragment and starts a daemon Timer whose task only posts messages to a main-thread
 * Handler, which redraws the button text and ends the countdown. Pressing the button stops the
 * timer, dismisses the dialog and logs out of the enabled social providers. showLoginSuccess
 * switches to the success state and dismisses after 500 ms. onDismiss uses the remaining countdown
 * to decide whether a dismissal was early.
 */
package com.gs.account

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction

import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.http.bean.InitData

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.JvmStatic

class AutoLoginWaitingDialog : DialogFragment() {

    /**
     * Milliseconds left. Each handler tick subtracts 500, and onDismiss compares this value with
     * 500.
     */
    private var countdownMillis = 3_000

    private var accountText: TextView? = null
    private var loginStateText: TextView? = null
    private var cancelButton: TextView? = null
    private var progressBar: ProgressBar? = null
    private var successIcon: ImageView? = null

    private var userName: String? = null
    /**
     * Set only by create and not stored in the arguments, so an instance rebuilt from its
     * arguments has no listener and every listener call is skipped.
     */
    private var listener: WeakReference<AutoLoginListener>? = null
    private var lastToken: String? = null
    private var timer: Timer? = null

    interface AutoLoginListener {
        fun onDismissedEarly()
        fun onCountdownFinished(token: String?)
        fun onLoginSuccessDismissed()
    }

    // Ticks every 500 ms; once the countdown runs out, auto login goes on with the last token.
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Trace from 3000: ticks leave 2500 and 2000 (label 2s), then 1500 and 1000 (label 1s). At
        // 500 the button stops being clickable and the early return keeps 1s on screen. At 0 the
        // countdown ends. The first tick comes 1000 ms after show and then one every 500 ms, so
        // that last tick lands at about 3500 ms.
        override fun handleMessage(msg: Message) {
            countdownMillis -= 500

            if (countdownMillis < 1000) {
                cancelButton?.isClickable = false
            }

            // The button is hidden and the dialog made non-cancelable before the listener receives
            // the token.
            if (countdownMillis < 500) {
                timer?.cancel()
                timer = null

                cancelButton?.visibility = View.GONE
                dialog?.setCancelable(false)
                listener?.get()?.onCountdownFinished(lastToken)

            } else if (isAdded && dialog?.isShowing == true) {
                // Integer division gives 0 when 500 ms are left, and returning keeps the earlier
                // 1s label instead of showing 0s.
                if (countdownMillis / 1000 == 0) {
                    return
                }
                val originalText = getString(R.string.hw_autoLogin_switchAccount) + " ${countdownMillis / 1000}s"
                val clickableText = "${countdownMillis / 1000}s"
                cancelButton?.text = applyClickSpan(originalText, clickableText)
            }
        }
    }

    /**
     * Only recolours the seconds part of the button text, and onClick does nothing. Because
     * updateDrawState does not call super, the default link underline is not drawn.
     */
    private class CountdownClickSpan() : ClickableSpan() {
        override fun onClick(widget: View) {}

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(
                SdkCore.getInstance().getContext(),
                R.color.sdk_auto_login_countdown_tv
            )
        }
    }

    private fun applyClickSpan(originalText: String, clickableText: String): SpannableStringBuilder {
        // indexOf takes the first match, so for a label ending in 2s the span covers those two
        // characters. If the seconds are not found, the text comes back without a span.
        val startIndex = originalText.indexOf(clickableText)
        if (startIndex < 0) return SpannableStringBuilder(originalText)

        val endIndex = startIndex + clickableText.length
        val spannable = SpannableStringBuilder(originalText)
        spannable.clearSpans()
        spannable.replace(startIndex, endIndex, clickableText)
        spannable.setSpan(
            CountdownClickSpan(),
            startIndex,
            startIndex + clickableText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, theme)

        arguments?.let {
            userName = it.getString(ARG_USER_NAME)
            lastToken = it.getString(ARG_LAST_TOKEN)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.qg_view_waitting_auto, container, false).also {
        bindViews(it)
    }

    private fun bindViews(view: View) {
        accountText = view.findViewById(R.id.qg_txt_auto_account)
        loginStateText = view.findViewById(R.id.qg_txt_auto_login_state)
        cancelButton = view.findViewById(R.id.qg_btn_login_cancel_auto)
        progressBar = view.findViewById(R.id.qg_prog_login)
        successIcon = view.findViewById(R.id.qg_img_login_success_state)

        userName?.let {
            // Names longer than 15 characters are cut to their first 15 plus an ellipsis, so a
            // 20-character name shows as 18 characters. With no name, the account line is hidden.
            val displayName = if (it.length > 15) it.substring(0, 15) + "..." else it
            accountText?.text = displayName
        } ?: run { accountText?.visibility = View.GONE }

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Because the dialog is not cancelable, it closes only through the cancel button,
        // showLoginSuccess or onPause.
        isCancelable = false

        // The first label reads 3s because countdownMillis is still 3000 before any tick.
        val text = getString(R.string.hw_autoLogin_switchAccount) + " ${countdownMillis / 1000}s"
        cancelButton?.text = applyClickSpan(text, "${countdownMillis / 1000}s")

        // Stops the timer and drops queued ticks before dismissing, so pending ticks do not go on
        // to call onCountdownFinished. The dismissal itself reports onDismissedEarly through
        // onDismiss.
        cancelButton?.setOnClickListener {
            timer?.cancel()
            timer = null
            handler.removeMessages(SHOW_COUNTDOWN)
            dismissAllowingStateLoss()
            logoutSocialAccounts()
        }
    }

    /**
     * For each provider enabled in InitData, logs out through its helper with a callback whose onLogout() only
     * logs. Google gets no callback.
     */
    private fun logoutSocialAccounts() {
        if (InitData.showGoogleLogin) {
            // Google is logged out with requireActivity and a null callback, while Naver uses the
            // activity from SdkCore.
            GoogleLoginHelper.logout(requireActivity(), null)
        }
        if (InitData.showFBLogin) {
            val fb = FacebookHelper()
            fb.setCallback(FacebookLogoutAction())
            fb.logout()
        }
        if (InitData.showNaverLogin) {
            val naverHelper = NaverHelper()
            naverHelper.setCallback(NaverLogoutAction())
            naverHelper.logout(SdkCore.getInstance().getActivity())
        }
        if (InitData.showTwitterLogin) {
            val twitter = TwitterHelper()
            twitter.setCallback(TwitterLogoutAction())
            twitter.logout()
        }
        if (InitData.showLineLogin) {
            val line = LineHelper()
            line.setCallback(LineLogoutAction())
            line.logout()
        }
    }

    class FacebookLogoutAction : LoginCallback2(){
        override fun onLogout() {
           Log.d("GSAutoLoginWaitingFra","Facebook logout")
        }
    }

    class TwitterLogoutAction : LoginCallback2(){
        override fun onLogout() {
            Log.e("GSAutoLoginWaitingFra","twitter logout")
        }

    }

    class LineLogoutAction : LoginCallback2(){
        override fun onLogout() {
            Log.e("GSAutoLoginWaitingFra","line logout")
        }

    }
    class NaverLogoutAction : LoginCallback2(){
        override fun onLogout() {
            Log.e("GSAutoLoginWaitingFra","naver logout")
        }

    }

    fun showLoginSuccess() {
        // Guests get the guest name resource, read only while the fragment is added because
        // getString needs a context. The name is then cut to 15 characters plus an ellipsis, as in
        // bindViews.
        var username = SdkManager.getUserData()?.username ?: ""
        if (SdkManager.getUserData()?.isGuest == true && isAdded) {
            username = getString(R.string.hw_guest_username)
        }
        val displayName = if (username.length > 15) username.substring(0, 15) + "..." else username

        accountText?.text = displayName

        loginStateText?.text = getString(R.string.hw_login_success)
        progressBar?.visibility = View.GONE
        successIcon?.visibility = View.VISIBLE
        // Dismissal and onLoginSuccessDismissed run 500 ms later on the main looper, so the
        // success state stays visible until then. With no activity, neither happens.
        if (activity != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                dismissAllowingStateLoss()
                listener?.get()?.onLoginSuccessDismissed()
            }, 500)
        }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        timer?.cancel()
        timer = null
        // Any dismissal with 500 ms or more left counts as early, including one from
        // showLoginSuccess or onPause, so onDismissedEarly can precede onLoginSuccessDismissed.
        if (countdownMillis >= 500) {
            listener?.get()?.onDismissedEarly()
        }
        super.onDismiss(dialog)
    }

    /**
     * Any pause dismisses the dialog, which runs onDismiss and its early-dismissal check.
     */
    override fun onPause() {
        super.onPause()
        dismissAllowingStateLoss()
    }

    /**
     * Commits with state loss allowed, then starts a daemon Timer whose task only sends a message,
     * leaving all view work to the main-thread handler. The countdown therefore starts only when
     * the dialog is shown through this method.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        transaction.add(this, tag)
        val commit = transaction.commitAllowingStateLoss()

        timer = Timer(true)
        val task = object : TimerTask() {
            override fun run() {
                handler.sendEmptyMessage(SHOW_COUNTDOWN)
            }
        }
        // The first tick comes after 1000 ms, so the 3s label stays up for a full second before it
        // changes to 2s.
        timer?.scheduleAtFixedRate(
            task,
            1000L,
            500L
        )

        return commit
    }

    companion object {
        private const val ARG_USER_NAME = "user_name"
        private const val ARG_LAST_TOKEN = "last_token"
        private const val SHOW_COUNTDOWN = 1

        /**
         * Puts the name and token in the arguments and keeps the listener only through a weak
         * reference, so the caller must hold the listener strongly for callbacks to arrive.
         */
        @JvmStatic
        fun create(userName: String, userToken: String, listener: AutoLoginListener) =
            AutoLoginWaitingDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_USER_NAME, userName)
                    putString(ARG_LAST_TOKEN, userToken)
                }
                this.listener = WeakReference(listener)
            }
    }
}
