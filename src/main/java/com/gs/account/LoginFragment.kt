/*
 * Builds the account login screen: an email and password form plus one entry per third-party
 * provider, each shown only when its InitData flag is on, with portrait and landscape passes that
 * swap small icons for large buttons. Every click first passes the agreement-checkbox gate, then
 * stores a provider code in HWLoginActivity.loginType and starts that provider's flow. Results
 * come back through the shared loginCallback, either directly from a helper or through
 * onActivityResult, which forwards each result to the enabled helpers and handles the VK (1211)
 * and TikTok (1024) request codes itself. loginCallback reports analytics for codes "8" and "6"
 * and then forwards to the host callback. The email button is disabled after each submission until
 * an EventBus "action.login_failed" event enables it again.
 */
package com.gs.account

import android.app.Activity
import android.content.Intent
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
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.android.sdk.thirdlogin.TGLoginActivity
import com.torrora.android.sdk.thirdlogin.VKLoginHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 登录页：邮箱登录与各第三方登录入口。
 */
class LoginFragment : BaseFragment3(), View.OnClickListener {

    /**
     * initViews fills every view field during onCreateView, and they are null before that; each
     * use goes through ?., so a layout without one of these ids just skips that step.
     */
    private var titleText: TextView? = null
    private var loginLogo: ImageView? = null
    private var emailPasswordLayout: LinearLayout? = null
    /**
     * Built from the activity and the root view; it supplies the email and password for the login
     * button, and onStop dismisses its popup.
     */
    private var emailLoginHelper: AccountInputPanel? = null
    private var loginButton: TextView? = null
    private var clauseText: TextView? = null
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null
    private var forgotText: TextView? = null
    private var registerText: TextView? = null

    /**
     * Small icon buttons in the provider row; initViews shows each one only when its InitData flag
     * is set.
     */
    private var googleLoginButton: View? = null
    private var facebookLoginButton: View? = null
    private var naverLoginButton: View? = null
    private var xLoginButton: View? = null
    private var lineLoginButton: View? = null
    private var vkLoginButton: View? = null
    private var appleLoginButton: View? = null
    private var playGameLoginButton: View? = null
    private var taptapLoginButton: View? = null
    private var qooLoginButton: View? = null
    private var tiktokLoginButton: View? = null
    private var kakaoLoginButton: View? = null
    private var telegramLoginButton: View? = null
    private var epicLoginButton: View? = null
    private var guestLoginButton: View? = null
    /**
     * Large full-width entries and their containers, which updatePortraitLayout and
     * updateLandscapeLayout show in place of the small icons.
     */
    private var googleLoginLayout: LinearLayout? = null
    private var fbLoginLayout: LinearLayout? = null
    private var guestLoginLayout: LinearLayout? = null
    private var guestAndFbLayout: LinearLayout? = null
    private var fbLoginNewLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    /**
     * Separator between the large guest and Facebook entries; it is visible only when both of them
     * are.
     */
    private var intervalText: TextView? = null
    private var loginIbLayout: LinearLayout? = null

    /**
     * Single result sink for every provider; the openType string names the provider, for example
     * "14" for VK and "27" for TikTok as set in onActivityResult.
     */
    private val loginCallback: LoginCallback2 = object : LoginCallback2() {
        override fun onLoginSuccess(
            uid: String, email: String?, accessToken: String?, appToken: String?, openType: String
        ) {
            Log.d("GSLoginFragment", "loginSuccessful $openType")
            // Only Google ("8") and Facebook ("6") get a dedicated success event; any other code
            // just logs and forwards.
            if ("8" == openType) LoginEventReporter.googleLoginSucceeded() else if ("6" == openType) LoginEventReporter.facebookLoginSucceeded()
            callback?.onLoginSuccess(uid, email, accessToken, appToken, openType)
        }

        override fun onLoginCancel(openType: String) {
            Log.d("GSLoginFragment", "loginCancel")
            if ("8" == openType) LoginEventReporter.googleLoginCanceled() else if ("6" == openType) LoginEventReporter.facebookLoginCanceled()
            // Cancel and error clear the loading state before notifying the host; success leaves
            // that to the host callback.
            hideLoading()
            callback?.onLoginCancel()
        }

        override fun onLoginError(openType: String, message: String) {
            Log.d("GSLoginFragment", "loginError $message")
            if ("8" == openType) LoginEventReporter.googleLoginFailed(message) else if ("6" == openType) LoginEventReporter.facebookLoginFailed(message)
            hideLoading()
            callback?.onLoginError(message)
        }
    }

    /**
     * Lazy, so requireActivity runs only on first use while attached, and a helper for a disabled
     * provider is never built, because onActivityResult touches each helper only when its flag is
     * on.
     */
    private val facebookHelper: FacebookHelper by lazy { FacebookHelper().apply { setLoginCallback(loginCallback) } }
    private val naverHelper: NaverHelper by lazy { NaverHelper().apply { setLoginCallback(requireActivity(), loginCallback) } }
    private val twitterHelper: TwitterHelper by lazy { TwitterHelper().apply { setLoginCallback(requireActivity(), loginCallback) } }
    private val lineHelper: LineHelper by lazy { LineHelper().apply { setLoginCallback(requireActivity(), loginCallback) } }
    /**
     * No callback is attached at construction; the TapTap click passes loginCallback to login
     * instead.
     */
    private val taptapHelper: TaptapHelper by lazy { TaptapHelper() }
    private val appleHelper: AppleHelper by lazy { AppleHelper().apply { setLoginCallback(loginCallback) } }

    /**
     * Every enabled provider's helper receives every result, whatever its request code, so the
     * forwarding calls do not exclude one another; only the VK and TikTok branches below return
     * early.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (InitData.showFBLogin) facebookHelper.onActivityResult(requestCode, resultCode, data)
        if (InitData.showGoogleLogin) GoogleLoginHelper.onActivityResult(requireActivity(), requestCode, resultCode, data)
        if (InitData.showTwitterLogin) twitterHelper.onActivityResult(requestCode, resultCode, data)
        if (InitData.showLineLogin) lineHelper.onActivityResult(requestCode, resultCode, data)
        if (InitData.showTelegramLogin) TGLoginActivity.onActivityResult(requestCode, resultCode, data, loginCallback)

        // VK result: RESULT_OK reads uid as a Long that defaults to -1, so a missing extra gives
        // uid "-1"; email and app token are passed as empty strings.
        if (InitData.showVKLogin && requestCode == 1211) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val uid = data?.getLongExtra("uid", -1L)
                    val token = data?.getStringExtra("token")
                    Log.d("GSLoginFragment", "vk login success uid=$uid")
                    loginCallback.onLoginSuccess(uid.toString(), "", token, "", "14")
                }
                // Any result code other than OK or CANCELED counts as an error, and a missing
                // "error" extra gives an empty message.
                Activity.RESULT_CANCELED -> loginCallback.onLoginCancel("14")
                else -> {
                    val desc = data?.getStringExtra("error") ?: ""
                    loginCallback.onLoginError("14", desc)
                }
            }
            return
        }
        // TikTok result: uid is the fixed text "null", and the code verifier travels in the
        // appToken slot, so the receiver has to read it from there.
        if (InitData.showTiktok && requestCode == 1024) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val accessToken = data?.getStringExtra("Access_Token")
                    val codeVerifier = data?.getStringExtra("Code_Verifier")
                    Log.d("GSLoginFragment", "tiktok login success")
                    loginCallback.onLoginSuccess("null", "", accessToken, codeVerifier, "27")
                }
                Activity.RESULT_CANCELED -> loginCallback.onLoginCancel("27")
                else -> {
                    val desc = data?.getStringExtra("error") ?: ""
                    loginCallback.onLoginError("27", desc)
                }
            }
            return
        }
    }

    /**
     * Only the guest, Facebook and Google views are registered with this listener; the other
     * providers use their own lambdas in bindClickListeners. The agreement gate runs first, so a
     * blocked click leaves loginType unchanged.
     */
    override fun onClick(v: View) {
        if (isAgreementBlocked()) return

        when (v.id) {
            R.id.ll_guest_login_new, R.id.bottom_login_guest -> {
                // loginType is shared static state that is set before each flow starts; "1" marks
                // guest and "13" marks email in this file.
                HWLoginActivity.loginType = "1"; callback?.loginAsGuest()
            }
            R.id.ll_fb_login_new, R.id.ll_fb_login, R.id.bottom_login_facebook -> {
                HWLoginActivity.loginType = "6"; LoginEventReporter.facebookLoginClicked(); facebookHelper.login(activity)
            }
            R.id.bottom_login_google, R.id.ll_google_login -> {
                // The login error is cleared before Google sign-in starts.
                HWLoginActivity.loginType = "8"; LoginEventReporter.googleLoginClicked(); clearLoginError(""); GoogleLoginHelper.login(requireActivity(), loginCallback)
            }
        }
    }

    /**
     * 协议勾选校验：[CheckBox] 存在且未勾选时给出提示，
     * 并返回 true（通知调用方直接 return，不再继续走自身分发逻辑）。
     */
    private fun isAgreementBlocked(): Boolean {
        // If the layout has no checkbox, the field is null and login is never blocked.
        if (agreeCheckBox != null && !agreeCheckBox!!.isChecked) {
            ToastHelper.show(activity, getString(R.string.sdk_agreement_content3))
            return true
        }
        return false
    }

    /** 根据全局配置决定协议勾选区域的展示与默认勾选状态 */
    private fun setupAgreement() {
        AgreementSetup.prepare()
        // When the config hides the policy row, the checkbox is forced on, so isAgreementBlocked
        // never blocks.
        if (SdkCore.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            AgreementTextHelper.setup(requireActivity(), clauseText)
            // Restores the consent saved earlier, so a returning user need not tick the box again.
            agreeCheckBox?.isChecked = AgreementPrefs.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        }
        // The listener is attached after the initial isChecked assignment, so that programmatic
        // set is not written back to AgreementPrefs.
        agreeCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            AgreementPrefs.setAgreed(requireContext(), isChecked)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reported once per fragment creation, not on every view rebuild.
        LoginEventReporter.loginPageOpened()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        Log.d("GSLoginFragment", "onCreateView")
        // Order matters: initViews binds the fields and sets visibility, the click and agreement
        // setup then use those fields, and the last-login badge is looked up in the inflated view.
        val view = inflater.inflate(R.layout.hw_fragment_login, container, false)
        initViews(view)
        bindClickListeners()
        setupAgreement()
        highlightLastLogin(view)
        return view
    }

    /** 在上次登录方式的图标上显示角标，帮助用户快速回到上次登录方式 */
    private fun highlightLastLogin(view: View) {
        // The "ShowLastLogin" flag read through MetaDataReader turns the badge on; when it is
        // false nothing is marked.
        if (!MetaDataReader.getBoolean(requireContext(), "ShowLastLogin")) return
        val last = LastLoginManager.getLastLoginInfo()
        val type = last.lastOpenType
        // An empty type, email ("13") and guest ("1") have no badge. Example: type "27" maps to
        // flag_last_login_tk, and an unknown code maps to null and returns.
        if (type.isEmpty() || type == "13" || type == "1") return
        val badgeId = when (type) {
            "8" -> R.id.flag_last_login_google
            "6" -> R.id.flag_last_login_fb
            "9" -> R.id.flag_last_login_naver
            "10" -> R.id.flag_last_login_x
            "11" -> R.id.flag_last_login_line
            "14" -> R.id.flag_last_login_vk
            "16" -> R.id.flag_last_login_apple
            "17" -> R.id.flag_last_login_playgame
            "21" -> R.id.flag_last_login_taptap
            "24" -> R.id.flag_last_login_qoo
            "27" -> R.id.flag_last_login_tk
            "31" -> R.id.flag_last_login_kakao
            "32" -> R.id.flag_last_login_telegram
            "33" -> R.id.flag_last_login_epic
            else -> null
        } ?: return
        // The badge view may be absent from the layout, in which case nothing is shown.
        view.findViewById<View?>(badgeId)?.visibility = View.VISIBLE
    }

    private fun initViews(view: View) {
        emailLoginHelper = AccountInputPanel(requireActivity(), view)
        loginLogo = view.findViewById(R.id.iv_login_logo)
        titleText = view.findViewById(R.id.tv_title)
        forgotText = view.findViewById(R.id.tv_forgot)
        registerText = view.findViewById(R.id.tv_register)
        loginButton = view.findViewById(R.id.btn_login)
        googleLoginButton = view.findViewById(R.id.bottom_login_google)
        facebookLoginButton = view.findViewById(R.id.bottom_login_facebook)
        naverLoginButton = view.findViewById(R.id.bottom_login_naver)
        xLoginButton = view.findViewById(R.id.bottom_login_x)
        lineLoginButton = view.findViewById(R.id.bottom_login_line)
        vkLoginButton = view.findViewById(R.id.bottom_login_vk)
        appleLoginButton = view.findViewById(R.id.bottom_login_apple)
        playGameLoginButton = view.findViewById(R.id.bottom_login_playgame)
        taptapLoginButton = view.findViewById(R.id.bottom_login_taptap)
        qooLoginButton = view.findViewById(R.id.bottom_login_qoo)
        tiktokLoginButton = view.findViewById(R.id.bottom_login_tiktok)
        guestLoginButton = view.findViewById(R.id.bottom_login_guest)
        kakaoLoginButton = view.findViewById(R.id.bottom_login_kakao)
        telegramLoginButton = view.findViewById(R.id.bottom_login_telegram)
        epicLoginButton = view.findViewById(R.id.bottom_login_epic)
        googleLoginLayout = view.findViewById(R.id.ll_google_login)
        fbLoginLayout = view.findViewById(R.id.ll_fb_login)
        guestLoginLayout = view.findViewById(R.id.ll_guest_login_new)
        guestAndFbLayout = view.findViewById(R.id.ll_guest_and_fb)
        fbLoginNewLayout = view.findViewById(R.id.ll_fb_login_new)
        intervalText = view.findViewById(R.id.interval_tv)
        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById(R.id.ll_forgot_regist)
        loginIbLayout = view.findViewById(R.id.layout_login_ib)
        clauseText = view.findViewById(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById(R.id.cb_agree)
        agreementLayout = view.findViewById(R.id.ll_agreement)

        // The exit button goes through onBackPressed, so closing it behaves exactly like back.
        view.findViewById<View?>(R.id.ib_exit)?.setOnClickListener { onBackPressed() }

        // The drawable is looked up by name in the host package, so the app can supply its own
        // background; getIdentifier returns 0 when it is absent, and the layout default stays.
        val bgResId = resources.getIdentifier(
            "bg_login_hw", "drawable", requireActivity().packageName
        )
        if (bgResId != 0) {
            view.findViewById<FrameLayout?>(R.id.frame_login)?.setBackgroundResource(bgResId)
        }

        // With email login off, the form, the forgot/register row and the button are hidden, and
        // bg_automatic_hw, when present, replaces the background set above.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            loginButton?.visibility = View.GONE

            val bgAutoResId = resources.getIdentifier(
                "bg_automatic_hw", "drawable", requireActivity().packageName
            )
            if (bgAutoResId != 0) {
                view.findViewById<FrameLayout?>(R.id.frame_login)?.setBackgroundResource(bgAutoResId)
            }
        }

        // 根据游戏配置决定展示通用文字 Logo 还是渠道 Logo
        loginLogo?.visibility = if (LoginUiConfig.getInstance().showLoginLogo) View.VISIBLE else View.GONE
        // The text title is the inverse of the logo, so exactly one of them shows.
        titleText?.visibility = if (LoginUiConfig.getInstance().showLoginLogo) View.GONE else View.VISIBLE
        // Only the large Google entry is toggled here; the small Google icon keeps its layout
        // default unless updateLandscapeLayout shows it.
        googleLoginLayout?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        guestLoginButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        xLoginButton?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        facebookLoginButton?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        naverLoginButton?.visibility = if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        lineLoginButton?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        vkLoginButton?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
        appleLoginButton?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        playGameLoginButton?.visibility = if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        taptapLoginButton?.visibility = if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        qooLoginButton?.visibility = if (InitData.showQooLogin) View.VISIBLE else View.GONE
        tiktokLoginButton?.visibility = if (InitData.showTiktok) View.VISIBLE else View.GONE
        kakaoLoginButton?.visibility = if (InitData.showKaKaoLogin) View.VISIBLE else View.GONE
        telegramLoginButton?.visibility = if (InitData.showTelegramLogin) View.VISIBLE else View.GONE
        epicLoginButton?.visibility = if (InitData.showEpicLogin) View.VISIBLE else View.GONE

        // Both are called, but each returns early for the other orientation, so only one takes
        // effect.
        updatePortraitLayout()
        updateLandscapeLayout()
    }

    /**
     * Returns true to mark back as handled; it reports the close, dismisses the account dialog and
     * tells the host.
     */
    public override fun onBackPressed(): Boolean {
        LoginEventReporter.loginPageClosed()
        SdkManager.dismissAccountDialog()
        callback?.closeLogin()
        return true
    }

    private fun updatePortraitLayout() {
        if (AgreementTextHelper.isLandscape(requireContext())) {
            Log.d("GSLoginFragment", "Landscape")
            return
        }

        val showFbLogin = InitData.showFBLogin
        val showGuestLogin = InitData.showGuestLogin

        /**
         * Facebook大按钮显示
         */
        if (showFbLogin && SdkCore.getInstance().getConfig().showFacebookLargeBtn()) {
            // The config can promote Facebook to the large button, which replaces the small icon.
            fbLoginLayout?.visibility = View.VISIBLE
            facebookLoginButton?.visibility = View.GONE
        }

        // Once the large Facebook entry is visible, whether from config or from the layout
        // default, the combined guest and Facebook row is skipped.
        if (fbLoginLayout?.visibility == View.VISIBLE) {
            return
        }

        // Counts come from the login config's type list, and "13" marks email login as part of it.
        val loginTypeCount = SdkManager.getLoginConfig().loginTypes.size
        val hasAccountLogin = SdkManager.getLoginConfig().loginTypes.contains("13")

        // Example: types ["13","1","6"] give count 3 with Facebook or guest on, so the combined
        // row shows; four types with "13" and both on also qualify; five types hide the row.
        if (loginTypeCount <= 3 && (showFbLogin || showGuestLogin) ||
            (loginTypeCount == 4 && hasAccountLogin && showFbLogin && showGuestLogin)
        ) {
            guestAndFbLayout?.visibility = View.VISIBLE

            // An enabled provider uses its large entry and hides its small icon; a disabled one
            // hides the large entry.
            if (showGuestLogin) {
                guestLoginButton?.visibility = View.GONE
            } else {
                guestLoginLayout?.visibility = View.GONE
            }

            if (showFbLogin) {
                facebookLoginButton?.visibility = View.GONE
            } else {
                fbLoginNewLayout?.visibility = View.GONE
            }

            if (guestLoginLayout?.visibility == View.VISIBLE && fbLoginNewLayout?.visibility == View.VISIBLE) {
                intervalText?.visibility = View.VISIBLE
            } else {
                intervalText?.visibility = View.GONE
            }

            // When only Facebook is left in the row, the row is replaced by the standalone large
            // Facebook entry.
            if (guestLoginLayout?.visibility == View.GONE) {
                if (fbLoginNewLayout?.visibility == View.VISIBLE) {
                    guestAndFbLayout?.visibility = View.GONE
                    fbLoginLayout?.visibility = View.VISIBLE
                }
            }
        } else {
            guestAndFbLayout?.visibility = View.GONE
        }
    }

    private fun updateLandscapeLayout() {
        if (!AgreementTextHelper.isLandscape(requireContext())) {
            Log.d("GSLoginFragment", "not Landscape")
            return
        }

        // Landscape changes apply only with email login on and when the UI config does not ask to
        // keep the layout.
        if (!InitData.showEmailLogin || LoginUiConfig.getInstance().keepLandscapeLayout) return

        titleText?.visibility = View.GONE
        // With more than two configured types, Google falls back to the small icon so the form
        // keeps its room.
        if (SdkManager.getLoginConfig().loginTypes.size > 2 && InitData.showGoogleLogin) {
            googleLoginButton?.visibility = View.VISIBLE
            googleLoginLayout?.visibility = View.GONE
        }

        val landscapeLargeBtn = MetaDataReader.getString(requireContext(), "LandscapeLargeBtn")!!
        // A blank "LandscapeLargeBtn" value leaves the icon row as it is.
        if (landscapeLargeBtn.isBlank()) return

        // The value uses provider codes: "1" guest, "6" Facebook, "8" Google. Example: "6" with
        // Facebook on shows only the large Facebook entry in the combined row. Any other value
        // changes nothing.
        when (landscapeLargeBtn) {
            "1" -> {
                if (InitData.showGuestLogin) {
                    guestLoginButton?.visibility = View.GONE
                    guestAndFbLayout?.visibility = View.VISIBLE
                    guestLoginLayout?.visibility = View.VISIBLE
                    intervalText?.visibility = View.GONE
                    fbLoginNewLayout?.visibility = View.GONE
                }
            }
            "6" -> {
                if (InitData.showFBLogin) {
                    facebookLoginButton?.visibility = View.GONE
                    guestAndFbLayout?.visibility = View.VISIBLE
                    fbLoginNewLayout?.visibility = View.VISIBLE
                    guestLoginLayout?.visibility = View.GONE
                    intervalText?.visibility = View.GONE
                }
            }
            "8" -> {
                if (InitData.showGoogleLogin) {
                    googleLoginButton?.visibility = View.GONE
                    googleLoginLayout?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        // The input panel's popup is dismissed before the fragment stops.
        emailLoginHelper?.dismissPopup()
        super.onStop()
    }

    /**
     * 绑定各登录入口的点击事件与按压效果
     */
    private fun bindClickListeners() {
        googleLoginLayout?.setOnClickListener(this)
        googleLoginButton?.setOnClickListener(this)
        guestLoginButton?.setOnClickListener(this)
        guestLoginLayout?.setOnClickListener(this)
        facebookLoginButton?.setOnClickListener(this)
        fbLoginLayout?.setOnClickListener(this)
        fbLoginNewLayout?.setOnClickListener(this)
        // Forgot-password and register go through the same agreement gate as the login entries.
        forgotText?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            callback?.openForgotPassword()
        }
        registerText?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            callback?.openRegister()
        }
        loginButton?.setOnClickListener(ClickDelegate { v ->
            if (isAgreementBlocked()) return@ClickDelegate
            val email = emailLoginHelper?.getEmail()
            val password = emailLoginHelper?.getPassword()
            // If the email or password is empty, the click does nothing and shows no message.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                HWLoginActivity.loginType = "13"
                callback?.loginByEmail(email!!, password!!)
                // Disabled after submitting to prevent repeat requests; onMessageEvent enables it
                // again when login fails.
                loginButton?.isClickable = false
            }
        })

        playGameLoginButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            HWLoginActivity.loginType = "17"
            PlayGamesLoginHelper.loginBySilence(requireActivity(), loginCallback)
        }

        naverLoginButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            HWLoginActivity.loginType = "9"
            naverHelper.login(activity)
        }

        xLoginButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            HWLoginActivity.loginType = "10"
            twitterHelper.login(activity)
        }

        lineLoginButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            HWLoginActivity.loginType = "11"
            lineHelper.login(activity)
        }

        vkLoginButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            HWLoginActivity.loginType = "14"
            // No callback is passed here; the outcome comes back through onActivityResult under
            // request code 1211.
            VKLoginHelper.loginBySilence(requireActivity())
        }

        appleLoginButton?.setOnClickListener {
            Log.d("GSLoginFragment", "appleLogin")
            if (isAgreementBlocked()) return@setOnClickListener
            HWLoginActivity.loginType = "16"
            appleHelper.login(activity)
        }

        taptapLoginButton?.setOnClickListener {
            HWLoginActivity.loginType = "21"
            taptapHelper.login(requireActivity(), loginCallback)
        }

        qooLoginButton?.setOnClickListener {
            clearLoginError("")
            HWLoginActivity.loginType = "24"
            QooLoginHelper.login(requireActivity(), loginCallback)
        }

        tiktokLoginButton?.setOnClickListener {
            HWLoginActivity.loginType = "27"
            // The outcome is handled in onActivityResult under request code 1024.
            TiktokLoginHelper.login(requireActivity())
        }

        kakaoLoginButton?.setOnClickListener {
            KakaoLoginHelper.login(requireContext(), loginCallback)
        }

        telegramLoginButton?.setOnClickListener {
            // The outcome is forwarded by TGLoginActivity.onActivityResult in this fragment's
            // onActivityResult.
            TGLoginActivity.loginBySilence(requireActivity())
        }

        epicLoginButton?.setOnClickListener {
            EpicLoginAct.doLogin(requireActivity())
        }

        // Dims the view while pressed and restores it on up or cancel; it returns false so the
        // click listener still receives the event.
        val pressEffect = View.OnTouchListener { v, event ->
            val DOWN_ALPHA = 0.6f
            when (event.action) {
                MotionEvent.ACTION_DOWN -> { v.alpha = DOWN_ALPHA; false }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { v.alpha = 1.0f; false }
                else -> false
            }
        }
        googleLoginButton?.setOnTouchListener(pressEffect)
        guestLoginButton?.setOnTouchListener(pressEffect)
        facebookLoginButton?.setOnTouchListener(pressEffect)
        naverLoginButton?.setOnTouchListener(pressEffect)
        lineLoginButton?.setOnTouchListener(pressEffect)
        xLoginButton?.setOnTouchListener(pressEffect)
        vkLoginButton?.setOnTouchListener(pressEffect)
        appleLoginButton?.setOnTouchListener(pressEffect)
        playGameLoginButton?.setOnTouchListener(pressEffect)
        taptapLoginButton?.setOnTouchListener(pressEffect)
        qooLoginButton?.setOnTouchListener(pressEffect)
        telegramLoginButton?.setOnTouchListener(pressEffect)
        epicLoginButton?.setOnTouchListener(pressEffect)
    }

    /**
     * 处理登录失败事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ActionEvent) {
        // Only the login-failed action enables the button again; every other event is ignored, and
        // the handler runs on the main thread as its annotation requests.
        if ("action.login_failed" == event.action) {
            loginButton?.isClickable = true
        }
    }
}
