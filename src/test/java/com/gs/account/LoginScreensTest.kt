/*
 * Robolectric tests of the login screens: guest, email and every channel button, the agreement
 * box, the history dropdown, exit, auto-login with a stored token, registration, the email page,
 * channel logout and the ten-entry history. Each test opens HWLoginActivity with open(), drives it
 * with click() and type(), and answers pages started for a result with answerSignInPage() or
 * answerGoogle(); waitFor() covers steps that run in real time. Most logins end in
 * assertLoggedIn(): page finished with RESULT_OK, session and loginType on the expected open type.
 */
package com.gs.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.user.BindEmailActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stub.accountserver.AccountServer
import java.time.Duration

/** The login screens as the game opens them: SdkCore.init (fixture), then HWLoginActivity. */
class LoginScreensTest : AccountTestBase() {
    /**
     * The login activity of the current test, replaced by each open().
     */
    private lateinit var login: HWLoginActivity

    /** Opens the login activity; [agree] ticks the agreement box as the user does. */
    private fun open(agree: Boolean = true) {
        // setup() drives it to resumed, and settle lets the requests it sends on opening finish.
        login = Robolectric.buildActivity(HWLoginActivity::class.java).setup().get()
        settle()
        // Without the tick, guest and channel logins stop at the agreement toast.
        if (agree) view<CheckBox>(R.id.cb_agree).isChecked = true
    }

    /**
     * A missing id fails here at once instead of later with a null.
     */
    private fun <T : View> view(id: Int): T = login.findViewById<T>(id)!!

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    /** Taps a view; the clock moves on first, so a tap is never taken for a repeated tap. */
    private fun click(id: Int) {
        later(600)
        view<View>(id).performClick()
        settle()
    }

    /** Waits (at most 8 s) for work on other threads, running what they post to the main thread. */
    private fun waitFor(done: () -> Boolean) {
        // Polls every 50 ms of real time, settling in between; after 8 s it gives up without
        // failing, so callers assert the outcome afterwards.
        val end = System.currentTimeMillis() + 8000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            settle()
        }
    }

    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Ends the session and forgets its token, as a logout does. */
    private fun signOut() {
        // Clearing the session alone would leave the stored token that openWithStoredToken() uses
        // to reach auto-login.
        SdkManager.clearSession()
        LastLoginManager.clearLoginInfo()
    }

    /**
     * loginType is kept on HWLoginActivity's companion, so it must agree with the session's
     * openType.
     */
    private fun assertLoggedIn(openType: String) {
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals(openType, SdkManager.getUserData()!!.openType)
        assertEquals(openType, HWLoginActivity.loginType)
    }

    /** Runs the sign-in page the login page started, as the system would, and hands its answer back. */
    private fun answerSignInPage() {
        // The login page's own request intent is reused to build the sign-in page and to deliver
        // its result, so the request code matches what the login page waits for.
        val started = shadowOf(login).nextStartedActivityForResult
        val page = Robolectric.buildActivity(
            Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java), started.intent
        ).setup().get()
        settle()
        shadowOf(login).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        settle()
    }

    /** Answers Google's sign-in activity as the Google app does. */
    private fun answerGoogle() {
        val started = shadowOf(login).nextStartedActivityForResult
        val account = GoogleSignInAccount.zab(
            JSONObject().put("id", "g-1").put("email", "g@example.com").put("expirationTime", "4102444800")
                .put("obfuscatedIdentifier", "g-1").put("grantedScopes", JSONArray()).toString()
        )
        // A success status and the account go under the extras the Google sign-in result is read
        // from, delivered with RESULT_OK.
        val data = Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account)
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, data)
        settle()
    }

    @Test
    fun guestLogin() {
        open()
        // A guest login marks the user as guest and records "1" as the last open type.
        click(R.id.bottom_login_guest)
        assertLoggedIn("1")
        assertTrue(SdkManager.getUserData()!!.isGuest)
        assertEquals("1", LastLoginManager.getLastLoginInfo().lastOpenType)
    }

    @Test
    fun emailLoginChecksInputThenLogsIn() {
        registerUser()
        // registerUser leaves a session without storing its token, so after clearing it the page
        // opens with no session and no auto-login.
        SdkManager.clearSession()
        open()
        val validity = mutableListOf<Boolean>()
        // The panel is the login fragment's private emailLoginHelper, reached by reflection to
        // attach a ValidityListener.
        val panel = ReflectionHelpers.getField<AccountInputPanel>(login.supportFragmentManager.findFragmentById(android.R.id.content), "emailLoginHelper")
        panel.listener = object : AccountInputPanel.ValidityListener {
            override fun setPasswordValid(valid: Boolean) { validity += valid }
        }
        click(R.id.btn_login)
        assertEquals(login.getString(R.string.hw_error_email_empty), text(R.id.tv_tips_email))
        // Only password edits reach the listener: "secre" (5 characters) reports false and
        // "secret12" true; the email edit reports nothing.
        type(R.id.et_email, "player@")
        type(R.id.et_password, "secre")
        type(R.id.et_password, "secret12")
        assertEquals(listOf(false, true), validity)
        click(R.id.btn_login)
        assertEquals(login.getString(R.string.hw_error_email_invalid), text(R.id.tv_tips_email))
        type(R.id.et_email, "player@example.com")
        type(R.id.et_password, "wrong12")
        // A wrong password keeps the user logged out and leaves the button clickable for another
        // try.
        click(R.id.btn_login)
        assertFalse(SdkManager.isLogin())
        assertTrue(view<View>(R.id.btn_login).isClickable)
        type(R.id.et_password, "secret12")
        click(R.id.btn_login)
        assertLoggedIn("13")
        // A successful email login puts the address in the history.
        assertEquals(listOf("player@example.com"), LastLoginManager.getLastLoginInfo().historyAccount)
    }

    @Test
    fun channelButtonsFollowInitDataAndLogInThroughTheirProvider() {
        // Init data decides the buttons: with types 1, 13, 8 and 32 only guest, Google and
        // Telegram show, and every other channel button is GONE.
        AccountServer.initAnswer.put("loginTypes", JSONArray(listOf("1", "13", "8", "32")))
        initSdk()
        open()
        val buttons = mapOf(
            R.id.bottom_login_facebook to "6", R.id.bottom_login_naver to "9", R.id.bottom_login_x to "10",
            R.id.bottom_login_line to "11", R.id.bottom_login_vk to "14", R.id.bottom_login_apple to "16",
            R.id.bottom_login_playgame to "17", R.id.bottom_login_taptap to "21", R.id.bottom_login_qoo to "24",
            R.id.bottom_login_tiktok to "27", R.id.bottom_login_kakao to "31", R.id.bottom_login_telegram to "32",
            R.id.bottom_login_epic to "33", R.id.bottom_login_guest to "1", R.id.ll_google_login to "8"
        )
        for ((button, openType) in buttons) {
            val shown = openType in listOf("1", "8", "32")
            // The open type is the assertion message, so a failure names the button.
            assertEquals(openType, if (shown) View.VISIBLE else View.GONE, view<View>(button).visibility)
        }

        // With every channel on, each button, starting from a signed-out page, must log in with
        // its own open type.
        AccountServer.initAnswer.put("loginTypes", JSONArray(listOf("6", "8", "9", "10", "11", "14", "16", "17", "21", "24", "27", "31", "32", "33")))
        initSdk()
        for ((button, openType) in buttons - R.id.bottom_login_guest) {
            signOut()
            open()
            click(button)
            // Google is answered by answerGoogle() and the listed types by the page they start;
            // the rest log in without the test answering any page.
            when (openType) {
                "8" -> answerGoogle()
                "6", "10", "11", "14", "27", "32", "33" -> answerSignInPage()
            }
            assertLoggedIn(openType)
        }

        signOut()
        open()
        // Failures leave the page open: a cancelled VK page, a TikTok result code of 2 whose
        // "error" extra becomes a toast, and Google answers with cancelled and failed statuses.
        click(R.id.bottom_login_vk)
        val vk = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(vk.intent, Activity.RESULT_CANCELED, null)
        click(R.id.bottom_login_tiktok)
        val tiktok = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(tiktok.intent, 2, Intent().putExtra("error", "tiktok refused"))
        assertEquals("tiktok refused", ShadowToast.getTextOfLatestToast())
        for (status in listOf(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, GoogleSignInStatusCodes.SIGN_IN_FAILED)) {
            click(R.id.ll_google_login)
            val google = shadowOf(login).nextStartedActivityForResult
            shadowOf(login).receiveResult(google.intent, Activity.RESULT_CANCELED, Intent().putExtra("googleSignInStatus", Status(status)))
        }
        // The toast count covers the whole test, so more or fewer toasts in any earlier step
        // change it.
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(login.isFinishing || SdkManager.isLogin())
    }

    @Test
    fun uncheckedAgreementBlocksWithToast() {
        open(agree = false)
        // Without the agreement a guest tap only shows sdk_agreement_content3; ticking the box
        // stores the agreement at once.
        click(R.id.bottom_login_guest)
        assertEquals(login.getString(R.string.sdk_agreement_content3), ShadowToast.getTextOfLatestToast())
        assertFalse(SdkManager.isLogin())
        view<CheckBox>(R.id.cb_agree).isChecked = true
        assertTrue(AgreementPrefs.isAgreed(login))
        click(R.id.bottom_login_guest)
        assertLoggedIn("1")
    }

    @Test
    fun historyDropdownFillsAndDeletes() {
        // Three history entries, one of them not an email address.
        LastLoginManager.getLastLoginInfo().historyAccount.addAll(listOf("a@example.com", "guest-1", "b@example.com"))
        open()
        // The email field starts with the first history entry.
        assertEquals("a@example.com", text(R.id.et_email))
        // Each call reopens the dropdown and returns the rows inside its popup.
        fun rows(): LinearLayout {
            click(R.id.fl_email_more)
            return (shadowOf(login.application).latestPopupWindow.contentView as ScrollView).getChildAt(0) as LinearLayout
        }
        val first = rows()
        assertEquals(2, first.childCount)
        first.getChildAt(1).findViewById<View>(R.id.qg_txt_login_item).performClick()
        assertEquals("b@example.com", text(R.id.et_email))
        // Deleting row 0 removes that address from the history and from the stored JSON, leaving
        // one row.
        rows().getChildAt(0).findViewById<View>(R.id.qg_img_login_info_delete).performClick()
        assertEquals(listOf("guest-1", "b@example.com"), LastLoginManager.getLastLoginInfo().historyAccount)
        assertFalse(AgreementPrefs.getLastLoginInfoJson(login).contains("a@example.com"))
        assertEquals(1, rows().childCount)
    }

    @Test
    fun exitClosesTheLoginPage() {
        // Exit needs no agreement and returns RESULT_CANCELED; a back press also closes the page.
        open(agree = false)
        click(R.id.ib_exit)
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).resultCode)
        open()
        login.onBackPressed()
        assertTrue(login.isFinishing)
    }

    /** A stored token as a former login leaves it; the auto-login dialog shows it. */
    private fun openWithStoredToken(): AutoLoginWaitingDialog {
        // Registering logs in, refreshLoginInfo("13") stores the token and clearing the session
        // leaves only that token, so open() shows the "auto_login" dialog even without the
        // agreement.
        registerUser()
        LastLoginManager.refreshLoginInfo("13")
        SdkManager.clearSession()
        open(agree = false)
        return login.supportFragmentManager.findFragmentByTag("auto_login") as AutoLoginWaitingDialog
    }

    @Test
    fun autoLoginCountsDownThenLogsInWithTheToken() {
        val dialog = openWithStoredToken()
        val state = dialog.requireView().findViewById<TextView>(R.id.qg_txt_auto_login_state)
        assertEquals("player@example....", dialog.requireView().findViewById<TextView>(R.id.qg_txt_auto_account).text.toString())
        // The countdown runs in real time, hence waitFor; success is read from the state text.
        waitFor { state.text == login.getString(R.string.hw_login_success) }
        assertTrue(SdkManager.isLogin())
        // Within 600 ms of main-looper time the page finishes with RESULT_OK, and authLogin is
        // set.
        later(600)
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(LastLoginManager.getLastLoginInfo().authLogin)
    }

    @Test
    fun switchAccountOpensTheLoginPageAndSignsChannelsOut() {
        val dialog = openWithStoredToken()
        // Cancelling auto-login shows LoginFragment, logs the Facebook sign-out, starts no page
        // and leaves no session.
        dialog.requireView().findViewById<View>(R.id.qg_btn_login_cancel_auto).performClick()
        settle()
        assertTrue(login.supportFragmentManager.findFragmentById(android.R.id.content) is LoginFragment)
        assertTrue(ShadowLog.getLogsForTag("GSAutoLoginWaitingFra").any { it.msg == "Facebook logout" })
        assertNull(shadowOf(login).nextStartedActivityForResult)
        assertFalse(SdkManager.isLogin())
    }

    @Test
    fun autoLoginPausedAtTheLastTickOpensTheLoginPage() {
        val dialog = openWithStoredToken()
        val cancel = dialog.requireView().findViewById<View>(R.id.qg_btn_login_cancel_auto)
        // Waits until the cancel button stops being clickable at the last tick, then pauses the
        // activity; the login fragment is shown afterwards.
        waitFor { !cancel.isClickable }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login)
        settle()
        assertTrue(login.supportFragmentManager.findFragmentById(android.R.id.content) is LoginFragment)
    }

    @Test
    fun registerSendsCodeCountsDownAndRegisters() {
        registerUser()
        SdkManager.clearSession()
        open()
        // With the default init answer both the code row and the referral row are shown.
        click(R.id.tv_register)
        assertTrue(view<View>(R.id.ll_code).isShown && view<View>(R.id.ll_referral_code).isShown)
        type(R.id.et_email, "player@example.com")
        // An address that is already registered gets the server's message, and the send button
        // stays usable.
        click(R.id.btn_send_code)
        assertEquals("email already registered", ShadowToast.getTextOfLatestToast())
        assertTrue(view<Button>(R.id.btn_send_code).isEnabled)
        type(R.id.et_email, "new@example.com")
        click(R.id.btn_send_code)
        val code = AccountServer.lastCode("new@example.com")!!
        val send = view<Button>(R.id.btn_send_code)
        assertFalse(send.isEnabled)
        // After 61 seconds the countdown is over: the button is enabled again with its original
        // label.
        later(61_000)
        assertTrue(send.isEnabled)
        assertEquals(login.getString(R.string.hw_msg_email_code), send.text.toString())
        type(R.id.et_code, code)
        type(R.id.et_password, "secret12")
        // An unknown referral code shows the server's toast, yet registration still succeeds and
        // the code is saved under "register_saved_value".
        type(R.id.et_referral_code, "999999")
        click(R.id.btn_submit)
        assertEquals("invalid invite code", ShadowToast.getTextOfLatestToast())
        assertLoggedIn("13")
        assertEquals("new@example.com", SdkManager.getUserData()!!.username)
        assertEquals("999999", AgreementPrefs.get(login, "gs_account_prefs", "register_saved_value"))
    }

    @Test
    fun registerWithoutCodeOrReferralNeedsTheAgreement() {
        // With mail verification and invites off both rows are hidden, and even with the
        // services/privacy setting off, submit still requires the agreement.
        AccountServer.initAnswer.getJSONObject("productConfig").put("regMailVerify", false).remove("regInvite")
        AccountServer.initAnswer.getJSONObject("config").put("showLoginServicesAndPrivacyPolicy", false)
        initSdk()
        open(agree = false)
        click(R.id.tv_register)
        assertFalse(view<View>(R.id.ll_code).isShown || view<View>(R.id.ll_referral_code).isShown)
        type(R.id.et_email, "new@example.com")
        type(R.id.et_password, "secret12")
        click(R.id.btn_submit)
        assertEquals(login.getString(R.string.sdk_agreement_content3), ShadowToast.getTextOfLatestToast())
        assertFalse(SdkManager.isLogin())
        view<CheckBox>(R.id.cb_agree).isChecked = true
        // Going back and returning to register keeps the ticked box.
        login.onBackPressed()
        settle()
        click(R.id.tv_register)
        assertTrue(view<CheckBox>(R.id.cb_agree).isChecked)
        type(R.id.et_email, "new@example.com")
        type(R.id.et_password, "secret12")
        click(R.id.btn_submit)
        assertLoggedIn("13")
    }

    @Test
    fun emailLoginPageServesItsCaller() {
        registerUser()
        SdkManager.clearSession()
        // The agreement is stored beforehand so the email page's logins are not blocked.
        AgreementPrefs.setAgreed(activity, true)
        fun openEmailPage() {
            open()
            // The email page sits on the back stack, so back from register returns to it.
            login.supportFragmentManager.beginTransaction().replace(android.R.id.content, EmailLoginFragment())
                .addToBackStack(null).commit()
            settle()
        }
        openEmailPage()
        // Forgot password starts BindEmailActivity.
        click(R.id.tv_forgot)
        assertEquals(BindEmailActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        click(R.id.tv_register)
        assertTrue(login.supportFragmentManager.findFragmentById(android.R.id.content) is RegisterFragment)
        login.onBackPressed()
        settle()
        type(R.id.et_email, "player@example.com")
        type(R.id.et_password, "secret12")
        click(R.id.btn_login)
        assertLoggedIn("13")

        signOut()
        openEmailPage()
        // The email page's guest link logs in as "1".
        click(R.id.ll_guest_login_new)
        assertLoggedIn("1")
    }

    @Test
    fun logoutSignsTheUsersChannelOut() {
        // A Telegram OAuth cookie that logout must clear.
        CookieManager.getInstance().setCookie("https://oauth.telegram.org", "stel_token=1")
        // Logs in with each channel's open type, then logs out; each channel's sign-out is logged
        // under GSThirdLoginHelper, and Telegram's shows as the removed cookie.
        for (openType in listOf("6", "8", "9", "10", "11", "24", "32")) {
            call { AccountApi.thirdPartyLogin(openType, "user-$openType", null, "", "", it) }
            SdkCore.getInstance().logout(activity)
        }
        assertNull(CookieManager.getInstance().getCookie("https://oauth.telegram.org"))
        val told = listOf("Facebook logout", "google logout", "naver logout", "twitter logout", "line logout", "qoo logout")
        val allTold = { ShadowLog.getLogsForTag("GSThirdLoginHelper").map { it.msg }.containsAll(told) }
        // The log lines may come from other threads, so they are awaited before the final check.
        waitFor(allTold)
        assertTrue(allTold())
    }

    @Test
    fun lastLoginHistoryKeepsTheTenNewestFirst() {
        // Eleven registered logins leave ten entries, newest first: u11 down to u2.
        for (i in 1..11) {
            registerUser("u$i@example.com")
            LastLoginManager.refreshLoginInfo("13")
        }
        val info = LastLoginManager.getLastLoginInfo()
        assertEquals((11 downTo 2).map { "u$it@example.com" }, info.historyAccount)
        // Logging in u5 again moves it to the front while the list stays at 10; an empty open type
        // keeps authLogin true and the open type "13".
        call { AccountApi.login("u5@example.com", "secret12", it) }
        LastLoginManager.refreshLoginInfo("")
        assertEquals(listOf("u5@example.com", "u11@example.com"), info.historyAccount.take(2))
        assertEquals(10, info.historyAccount.size)
        assertTrue(info.authLogin)
        assertEquals("13", info.lastOpenType)
        // Removing the current user's entry also clears the stored token.
        LastLoginManager.removeHistoryAccount("u5@example.com")
        assertEquals("", info.lastAuthToken)
        assertFalse("u5@example.com" in info.historyAccount)
        SdkManager.clearSession()
        // Without a session refreshLoginInfo records nothing, so the open type stays "13".
        LastLoginManager.refreshLoginInfo("6")
        assertEquals("13", info.lastOpenType)
    }
}
