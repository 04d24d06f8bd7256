/*
 * Tests of the account core on top of AccountTestBase: how the init answer becomes InitData, login
 * config and SdkCore config; the input checks and the non-Chinese filter; LastLoginInfo's JSON
 * form; and the session from register through logout and exitSdk. A test that edits
 * AccountServer.initAnswer must call initSdk() again before the new values are read.
 */
package com.gs.account

import android.text.SpannableStringBuilder
import com.google.gson.Gson
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.innerbean.LastLoginInfo
import com.torrora.android.sdk.model.QGUserHolder
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.accountserver.AccountServer

class AccountCoreTest : AccountTestBase() {

    @Test
    fun initLoadsInitDataFlagsAndConfig() {
        // These hold before any edit, so the default init answer turns on Google, Epic and TikTok,
        // mail verification on register and the services/privacy links.
        assertTrue(InitData.showGoogleLogin && InitData.showEpicLogin && InitData.showTiktok)
        assertTrue(SdkManager.initData().productConfig.regMailVerify)
        assertTrue(SdkCore.getInstance().getConfig().showLoginServicesAndPrivacyPolicy())

        // Narrowing loginTypes to guest ("1") and email ("13") must switch every other channel
        // flag off after the re-init.
        AccountServer.initAnswer.put("loginTypes", JSONArray(listOf("1", "13")))
        // regInvite is removed rather than nulled, so a missing key must read back as null.
        AccountServer.initAnswer.getJSONObject("productConfig").put("trashTime", 7).remove("regInvite")
        AccountServer.initAnswer.getJSONObject("config").put("showFacebookLargeBtn", true)
        initSdk()
        assertEquals(listOf("1", "13"), SdkManager.getLoginConfig().loginTypes)
        assertTrue(InitData.showGuestLogin && InitData.showEmailLogin)
        assertFalse(InitData.showFBLogin || InitData.showGoogleLogin || InitData.showKaKaoLogin || InitData.showEpicLogin)
        assertEquals(7, SdkManager.initData().productConfig.trashTime)
        assertNull(SdkManager.initData().productConfig.regInvite)
        assertTrue(SdkCore.getInstance().getConfig().showFacebookLargeBtn())
        // SdkCore keeps the application as its context but the activity handed to init as its
        // activity.
        assertEquals(activity.application, SdkCore.getInstance().getContext())
        assertEquals(activity, SdkCore.getInstance().getActivity())
    }

    @Test
    fun inputRules() {
        assertTrue(InputValidator.isValidEmail("a.b@example.com"))
        assertFalse(InputValidator.isValidEmail("a.b@"))
        // A 52-character address fails, so the email check limits length as well as shape.
        assertFalse(InputValidator.isValidEmail("x".repeat(40) + "@example.com"))
        // Passwords are 6 to 20 characters: 5 and 21 fail, and a space is rejected.
        assertTrue(InputValidator.isValidPassword("abc123") && InputValidator.isValidPassword("x".repeat(20)))
        assertFalse(InputValidator.isValidPassword("abc12"))
        assertFalse(InputValidator.isValidPassword("x".repeat(21)))
        assertFalse(InputValidator.isValidPassword("abc 123"))
        // Codes are exactly six digits; five digits or a letter fail.
        assertTrue(InputValidator.isValidCode("012345"))
        assertFalse(InputValidator.isValidCode("01234") || InputValidator.isValidCode("01234a"))

        val filter = InputFilters.noChineseFilter()
        // As with any InputFilter, null keeps the typed text unchanged; with Chinese characters
        // the returned text drops them, so "a中b文" becomes "ab".
        assertNull(filter.filter("ab1@", 0, 4, SpannableStringBuilder(), 0, 0))
        assertEquals("ab", filter.filter("a中b文", 0, 4, SpannableStringBuilder(), 0, 0).toString())
    }

    @Test
    fun lastLoginInfoJsonRoundTrip() {
        val info = LastLoginInfo().apply {
            lastAuthToken = "t1"; lastUserName = "u@example.com"; lastOpenType = "13"; authLogin = true
            historyAccount.addAll(listOf("u@example.com", "v@example.com"))
        }
        // toString() yields JSON that Gson reads back field for field, history list included.
        val back = Gson().fromJson(info.toString(), LastLoginInfo::class.java)
        assertEquals(listOf("t1", "u@example.com", "13"), listOf(back.lastAuthToken, back.lastUserName, back.lastOpenType))
        assertTrue(back.authLogin)
        assertEquals(info.historyAccount, back.historyAccount)
        // Fields absent from the JSON keep their defaults, so an empty object gives an empty token
        // rather than null.
        assertEquals("", Gson().fromJson("{}", LastLoginInfo::class.java).lastAuthToken)
    }

    @Test
    fun sessionLoginAndLogout() {
        val told = ArrayList<String>()
        // Records each SDKCallback call in order; the fixture clears the callback, so nothing from
        // earlier tests appears.
        QuickGameCallbackHolder.setSdkCallback(object : QuickGameManager.SDKCallback {
            override fun onInitFinished(initCode: Boolean, error: String) { told.add("init $initCode") }
            override fun onLoginFinished(userData: QGUserData?, userHolder: QGUserHolder?) { told.add("login " + userData?.username) }
            override fun onLogout() { told.add("logout") }
            override fun onGooglePlaySub(orderId: String?, skuId: String?, isSuccess: Boolean, isPreRegister: Boolean) {}
        })
        initSdk()
        registerUser()
        assertTrue(SdkManager.isLogin())
        assertEquals("player@example.com", SdkManager.getUserData()!!.username)
        val token = SdkManager.getAuthToken()!!
        // An empty open type still copies the session's token into the last login and into its
        // stored JSON.
        LastLoginManager.refreshLoginInfo("")
        assertEquals(token, LastLoginManager.getLastLoginInfo().lastAuthToken)
        assertTrue(AgreementPrefs.getLastLoginInfoJson(activity).contains(token))

        // Logout ends the session, clears the stored token and invalidates it on the server, which
        // answers 40005 to a token login.
        SdkCore.getInstance().logout(activity)
        settle()
        assertFalse(SdkManager.isLogin())
        assertEquals("", LastLoginManager.getLastLoginInfo().lastAuthToken)
        assertEquals(40005, (call { AccountApi.loginWithToken(token, it) } as ApiError).code)
        // Registering counts as a login: the callback saw exactly init, the new user's login and
        // the logout.
        assertEquals(listOf("init true", "login player@example.com", "logout"), told)

        call { AccountApi.login("player@example.com", "secret12", it) }
        assertTrue(SdkManager.isLogin())
        LastLoginManager.refreshLoginInfo("")
        // exitSdk clears the session and the stored token just as logout does.
        SdkManager.exitSdk()
        assertFalse(SdkManager.isLogin())
        assertEquals("", LastLoginManager.getLastLoginInfo().lastAuthToken)
    }
}
