/*
 * Robolectric tests of the account screens: binding an email to a guest, changing password and
 * bound email, account deletion, ban tips, screen rules, the callback holder's defaults, the Play
 * review callback and the app language. Screens are started with start(), filled with type() and
 * driven with click(), which drains requests and moves the main clock one second. Every answer
 * comes from AccountServer, whose verification codes are read back with lastCode(). A test that
 * sets a listener on QuickGameCallbackHolder clears it at the end, because the holder lives on
 * across tests.
 */
package com.gs.account

import android.app.Activity
import android.app.AlertDialog
import android.app.LocaleManager
import android.content.DialogInterface
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torrora.android.sdk.R
import com.torrora.android.sdk.listener.BindFailedListener
import com.torrora.android.sdk.listener.CallBackListener
import com.torrora.android.sdk.refund.RefundRePayActivity
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.android.sdk.user.activity.ChangePwdActivity
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stub.accountserver.AccountServer
import java.time.Duration
import java.util.Locale

class AccountScreensTest : AccountTestBase() {

    /**
     * setup() drives the activity to resumed, so its views exist before the test touches them.
     */
    private fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    private fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)

    /** Clicks a view, then lets the answer arrive (a second click on a ClickDelegate needs the time to pass). */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Logs in as a guest (open type "1") on device "device-1", making that account the current
     * session.
     */
    private fun guest() = call { AccountApi.thirdPartyLogin("1", "device-1", null, "", "", it) }

    /** Sends a code to the email typed in the form and types it in. */
    private fun Activity.sendCode(email: String) {
        // Needs a screen with et_email, btn_send_code and et_code; the code is read from the
        // server only after the send has settled.
        type(R.id.et_email, email)
        click(R.id.btn_send_code)
        type(R.id.et_code, AccountServer.lastCode(email))
    }

    private fun <T : Fragment> FragmentActivity.show(f: T): T {
        // commitNow attaches the fragment at once, so its views can be found as soon as this
        // returns.
        supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        return f
    }

    @Test
    fun bindEmail() {
        // The taken address is registered first; the guest login that follows replaces that
        // session, so the binds act on the guest.
        registerUser("taken@example.com")
        guest()
        val failures = mutableListOf<Int>()
        // Collects the codes the bind screen reports on failure: 40010 for a wrong code, 40045 for
        // an address already in use.
        QuickGameCallbackHolder.setBindFailedListener { code, _ -> failures += code }
        val a = start(BindEmailActivity::class.java)
        a.sendCode("guest@example.com")
        val send = a.findViewById<Button>(R.id.btn_send_code)
        // After a send the button is disabled and counts down, its label ending in "s", and a
        // MessageDialog is shown.
        assertFalse(send.isEnabled)
        assertTrue(send.text.endsWith("s"))
        assertTrue(a.supportFragmentManager.findFragmentByTag("MessageDialog") is MessageDialog)
        a.type(R.id.et_password, "secret12")
        a.type(R.id.et_code, "000001")
        a.click(R.id.btn_submit)
        // A wrong code shows the server's message and keeps the screen open for another try.
        assertEquals("wrong verification code", toast())
        assertEquals(listOf(40010), failures)
        assertFalse(a.isFinishing)
        a.type(R.id.et_code, AccountServer.lastCode("guest@example.com"))
        a.click(R.id.btn_submit)
        assertEquals(a.getString(R.string.sdk_bind_success), toast())
        assertTrue(SdkManager.getUserData()!!.isBindEmail)
        // Success marks the user as bound and finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)

        val b = start(BindEmailActivity::class.java)
        b.sendCode("taken@example.com")
        b.type(R.id.et_password, "secret12")
        // sendCode already typed the right code, so this failure comes only from the address being
        // taken.
        b.click(R.id.btn_submit)
        assertEquals(listOf(40010, 40045), failures)
        // An address in use is reported in an AlertDialog, not a toast.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(b.getString(R.string.hw_accountCenter_email_band), shadowOf(dialog).message)
        // Leaving through the exit button returns RESULT_CANCELED.
        b.click(R.id.ib_exit)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).resultCode)
        assertTrue(b.isFinishing)
        QuickGameCallbackHolder.setBindFailedListener(null)
    }

    @Test
    fun changePassword() {
        registerUser("player@example.com", "secret12")
        val a = start(ChangePwdActivity::class.java)
        // Fills both password fields and taps submit; each case below breaks a different rule.
        fun submit(old: String, new: String) {
            a.type(R.id.et_old_pw, old)
            a.type(R.id.et_new_pw, new)
            a.click(R.id.bt_submit)
        }
        // The format and the equality of old and new are checked locally, then the old password on
        // the server; none of these failures opens a dialog.
        submit("abc", "secret34")
        assertEquals(a.getString(R.string.hw_error_password_invalid), toast())
        submit("secret12", "secret12")
        assertEquals(a.getString(R.string.hw_changePassword_can_not_equal), toast())
        submit("secret99", "secret34")
        assertEquals("wrong old password", toast())
        assertNull(a.supportFragmentManager.findFragmentByTag("MessageDialog"))
        submit("secret12", "secret34")
        // Only a successful change shows the MessageDialog; the session lasts until its positive
        // button is pressed, which logs out and finishes the screen.
        val dialog = (a.supportFragmentManager.findFragmentByTag("MessageDialog") as DialogFragment).dialog as AlertDialog
        assertTrue(SdkManager.isLogin())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(a.isFinishing)
        assertFalse(SdkManager.isLogin())
        assertTrue(call { AccountApi.login("player@example.com", "secret34", it) } is JSONObject)
    }

    @Test
    fun changeBoundEmail() {
        registerUser("player@example.com", "secret12")
        // Kept as a controller so the activity can be recreated midway through the flow.
        val flow = Robolectric.buildActivity(EmailBindChangeActivity::class.java).setup()
        var a = flow.get()
        val step = { a.supportFragmentManager.findFragmentById(R.id.qg_main_content) }
        // Step one checks the current address with a code before step two accepts a new one.
        assertTrue(step() is EmailChangeStepOneFragment)
        a.sendCode("player@example.com")
        a.click(R.id.btn_submit)
        // Recreating proves that the step and its "email" argument survive a configuration change.
        a = flow.recreate().get()
        assertTrue(step() is EmailChangeStepTwoFragment)
        assertEquals("player@example.com", step()!!.requireArguments().getString("email"))
        a.sendCode("new@example.com")
        a.click(R.id.btn_submit)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
        // The new address then logs in with the unchanged password.
        assertTrue(call { AccountApi.login("new@example.com", "secret12", it) } is JSONObject)
    }

    @Test
    fun trashAccount() {
        val events = mutableListOf<String>()
        val listener = object : TrashAccountFragment.TrashAccountListener {
            override fun onConfirm() { events += "confirm" }
            override fun onCancel() { events += "cancel" }
        }
        // With no trashTime in the init answer, yes and no go straight to the listener and no
        // dialog appears.
        activity.show(TrashAccountFragment(listener))
        activity.click(R.id.hw_btn_destroy_account_yes)
        activity.click(R.id.hw_btn_destroy_account_no)
        assertEquals(listOf("confirm", "cancel"), events)
        assertNull(ShadowDialog.getLatestDialog())

        // With a trashTime of 7, yes hides the page and shows a dialog whose text is
        // trash_time_tips formatted with 7; the loop presses that dialog's yes, then its no, and
        // each closes it and reaches the listener.
        AccountServer.initAnswer.getJSONObject("productConfig").put("trashTime", 7)
        initSdk()
        for (button in listOf(R.id.hw_btn_destroy_account_yes, R.id.hw_btn_destroy_account_no)) {
            val f = activity.show(TrashAccountFragment(listener))
            f.requireView().findViewById<View>(R.id.hw_btn_destroy_account_yes).performClick()
            assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.ll_root).visibility)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(activity.getString(R.string.trash_time_tips, 7),
                dialog.findViewById<TextView>(R.id.tv_content).text.toString())
            dialog.findViewById<View>(button).performClick()
            assertFalse(dialog.isShowing)
        }
        assertEquals(listOf("confirm", "cancel", "confirm", "cancel"), events)
    }

    @Test
    fun trashAccountConfirm() {
        registerUser("player@example.com", "secret12")
        var finished = 0
        val listener = object : TrashAccountConfirmFragment.TrashAccountListener {
            override fun onFinish() { finished++ }
        }
        activity.show(TrashAccountConfirmFragment(listener))
        val yes = activity.findViewById<Button>(R.id.hw_btn_destroy_account_yes)
        // Yes is enabled only once the input equals the confirm string exactly; other text such as
        // "delete" keeps it disabled.
        assertFalse(yes.isEnabled)
        activity.type(R.id.et_input, "delete")
        assertFalse(yes.isEnabled)
        activity.type(R.id.et_input, activity.getString(R.string.hw_account_trash_content_confirm_input))
        assertTrue(yes.isEnabled)
        activity.click(R.id.hw_btn_destroy_account_yes)
        // Success gives a short toast, ends the session and calls onFinish once.
        assertEquals(activity.getString(R.string.hw_account_trash_success_content_1), toast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        assertFalse(SdkManager.isLogin())
        assertEquals(1, finished)

        // A second confirm is refused by the server: its message is a long toast, the session
        // stays and onFinish still runs.
        call { AccountApi.login("player@example.com", "secret12", it) }
        val again = activity.show(TrashAccountConfirmFragment(listener))
        // performClick calls the listener even while the button is disabled, so the input step is
        // skipped here.
        again.requireView().findViewById<View>(R.id.hw_btn_destroy_account_yes).performClick()
        settle()
        assertEquals("account already in deletion", toast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        assertTrue(SdkManager.isLogin())
        assertEquals(2, finished)
    }

    @Test
    fun banTips() {
        val pay = start(RefundRePayActivity::class.java)
        // The activity opens on page 1, the ban tips, and a back press does not close it.
        assertTrue(pay.supportFragmentManager.findFragmentById(R.id.qg_main_content) is BanTipsFragment)
        pay.onBackPressed()
        assertFalse(pay.isFinishing)
        // Start pay asks for page 2, which the activity returns as RESULT_OK with "page" 2.
        pay.click(R.id.btn_start_pay)
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
        assertEquals(2, shadowOf(pay).resultIntent.getIntExtra("page", 0))
        assertTrue(pay.isFinishing)

        // With a logged-in user and a stored token, exit logs out, clears the token and finishes.
        registerUser()
        LastLoginManager.refreshLoginInfo("13")
        val exit = start(RefundRePayActivity::class.java)
        exit.click(R.id.btn_exit)
        assertFalse(SdkManager.isLogin())
        assertEquals("", LastLoginManager.getLastLoginInfo().lastAuthToken)
        assertTrue(exit.isFinishing)
    }

    @Test
    fun screenRules() {
        registerUser("player@example.com", "secret12")
        val change = start(EmailBindChangeActivity::class.java)
        // An unknown step number falls back to step one.
        change.switchStep(3, null, null)
        assertTrue(change.supportFragmentManager.findFragmentById(R.id.qg_main_content) is EmailChangeStepOneFragment)
        // Step two with an address that is not the bound one: the server rejects the change with
        // its own message.
        change.switchStep(2, "other@example.com", "123456")
        settle()
        change.sendCode("new@example.com")
        change.click(R.id.btn_submit)
        assertEquals("not the bound email", toast())
        // Back goes from step two to step one, and only finishes from step one.
        change.onBackPressed()
        assertTrue(change.supportFragmentManager.findFragmentById(R.id.qg_main_content) is EmailChangeStepOneFragment)
        assertFalse(change.isFinishing)
        change.onBackPressed()
        assertTrue(change.isFinishing)

        val pwd = start(ChangePwdActivity::class.java)
        val field = pwd.findViewById<EditText>(R.id.et_old_pw)
        // The eye icon toggles the old-password field between shown and hidden text.
        pwd.click(R.id.iv_password_eye_old)
        assertTrue(field.transformationMethod is android.text.method.HideReturnsTransformationMethod)
        pwd.click(R.id.iv_password_eye_old)
        assertTrue(field.transformationMethod is android.text.method.PasswordTransformationMethod)

        guest()
        // With closeBdMailVerify the bind screen hides the code row and binds with address and
        // password alone; without a password it stays open.
        AccountServer.initAnswer.getJSONObject("productConfig").put("closeBdMailVerify", true)
        initSdk()
        val bind = start(BindEmailActivity::class.java)
        assertEquals(View.GONE, bind.findViewById<View>(R.id.ll_code).visibility)
        bind.type(R.id.et_email, "guest@example.com")
        bind.click(R.id.btn_submit)
        assertFalse(bind.isFinishing)
        bind.type(R.id.et_password, "secret12")
        bind.click(R.id.btn_submit)
        assertEquals(Activity.RESULT_OK, shadowOf(bind).resultCode)
    }

    @Test
    fun callbackHolderDefaults() {
        // Before anything is set, every getter returns a listener that accepts calls, except the
        // network listener, which is null.
        QuickGameCallbackHolder.getBindFailedListener().onFailed(1, "x")
        QuickGameCallbackHolder.getPaymentCallback().onPaySuccess("o", "p", "n", "u")
        QuickGameCallbackHolder.getSdkCallback().onLogout()
        QuickGameCallbackHolder.getSwitchAccountListener().onSwitchCancelled()
        QuickGameCallbackHolder.getFirebaseCallback().onNewToken("t")
        QuickGameCallbackHolder.getLoginEventTraceListener().onEvent(null, "1")
        QuickGameCallbackHolder.getSwitchAccountEventTraceListener().onEvent(null, "1")
        QuickGameCallbackHolder.getGooglePurchaseCallback().onPurchaseResult("o", "p", false, null)
        QuickGameCallbackHolder.getCustomerServiceCallback().onResult("x")
        assertNull(QuickGameCallbackHolder.getNetworkConnectListener())
        val mine = BindFailedListener { _, _ -> }
        QuickGameCallbackHolder.setBindFailedListener(mine)
        assertTrue(QuickGameCallbackHolder.getBindFailedListener() === mine)
        // Setting null brings back a default instead of keeping the old listener.
        QuickGameCallbackHolder.setBindFailedListener(null)
        assertFalse(QuickGameCallbackHolder.getBindFailedListener() === mine)
    }

    @Test
    fun playReviewEndsInOnFinish() {
        var finished = 0
        GooglePlayReviewHelper.requestReview(activity, object : CallBackListener {
            override fun onFinish() { finished++ }
        })
        // Five seconds of main-looper time are enough for the review flow to end in exactly one
        // onFinish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1, finished)
    }

    @Test
    fun appLanguage() {
        // An empty language falls back to the default locale's language.
        LanguageUtil.setAppLanguage(activity, "")
        assertEquals(Locale.getDefault().language, MetaDataReader.getLanguage())
        // The tag is stored for MetaDataReader and applied as the application locales through
        // LocaleManager.
        LanguageUtil.setAppLanguage(activity, "zh-TW")
        assertEquals("zh-TW", MetaDataReader.getLanguage())
        assertEquals("zh-TW", activity.getSystemService(LocaleManager::class.java).applicationLocales.toLanguageTags())
        // On the runner's SDK level wrapContext returns the same context.
        assertTrue(LanguageUtil.wrapContext(activity) === activity)
        val sdk = Build.VERSION.SDK_INT
        val locale = Locale.getDefault()
        // Reporting S_V2 instead, wrapContext returns a context whose first locale comes from the
        // stored tag: "zh-TW" gives Locale.TAIWAN, "ja" gives Locale("ja").
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        try {
            assertEquals(Locale.TAIWAN, LanguageUtil.wrapContext(activity).resources.configuration.locales[0])
            LanguageUtil.setAppLanguage(activity, "ja")
            assertEquals(Locale("ja"), LanguageUtil.wrapContext(activity).resources.configuration.locales[0])
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            Locale.setDefault(locale)
        }
    }
}
