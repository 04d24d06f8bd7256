package com.gs.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import stub.signin.ProviderSignIn

// Request codes of the providers' sign-in pages, whose answers come back through onActivityResult.
private const val FACEBOOK_REQUEST = 64206
private const val TWITTER_REQUEST = 140
private const val LINE_REQUEST = 1011
private const val GOOGLE_REQUEST = 9001

/** Hands a sign-in page's answer to [cb]: the account's "uid" and "token" on OK, a cancel, or its "error". */
internal fun deliverSignInResult(resultCode: Int, data: Intent?, openType: String, cb: LoginCallback2?) {
    when (resultCode) {
        Activity.RESULT_OK -> cb?.onLoginSuccess(data?.getStringExtra("uid") ?: "", null, data?.getStringExtra("token"), null, openType)
        Activity.RESULT_CANCELED -> cb?.onLoginCancel(openType)
        else -> cb?.onLoginError(openType, data?.getStringExtra("error") ?: "")
    }
}

/** Signs in through the provider's SDK, which answers [cb] itself. */
private fun signInWithSdk(context: Context?, provider: String, openType: String, cb: LoginCallback2?) {
    if (context == null) return
    ProviderSignIn.signIn(context, provider) { cb?.onLoginSuccess(it.uid, null, it.token, null, openType) }
}

/** The provider SDKs keep no session here, so signing out is only reported to [cb]. */
private fun signOut(cb: LoginCallback2?) {
    cb?.onLogout()
}

/** Facebook, open type "6". */
class FacebookHelper {
    private var callback: LoginCallback2? = null

    fun setLoginCallback(cb: LoginCallback2) { callback = cb }

    fun setCallback(cb: LoginCallback2) { callback = cb }

    fun login(activity: Activity?) {
        if (activity != null) ProviderSignIn.startForResult(activity, "facebook", FACEBOOK_REQUEST)
    }

    fun logout() = signOut(callback)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FACEBOOK_REQUEST) deliverSignInResult(resultCode, data, "6", callback)
    }
}

/** Naver, open type "9". */
class NaverHelper {
    private var callback: LoginCallback2? = null

    fun setLoginCallback(activity: Activity, cb: LoginCallback2) { callback = cb }

    fun setCallback(cb: LoginCallback2) { callback = cb }

    fun login(activity: Activity?) = signInWithSdk(activity, "naver", "9", callback)

    fun logout(activity: Activity?) = signOut(callback)
}

/** X (Twitter), open type "10". */
class TwitterHelper {
    private var callback: LoginCallback2? = null

    fun setLoginCallback(activity: Activity, cb: LoginCallback2) { callback = cb }

    fun setCallback(cb: LoginCallback2) { callback = cb }

    fun login(activity: Activity?) {
        if (activity != null) ProviderSignIn.startForResult(activity, "x", TWITTER_REQUEST)
    }

    fun logout() = signOut(callback)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TWITTER_REQUEST) deliverSignInResult(resultCode, data, "10", callback)
    }
}

/** Line, open type "11". */
class LineHelper {
    private var callback: LoginCallback2? = null

    fun setLoginCallback(activity: Activity, cb: LoginCallback2) { callback = cb }

    fun setCallback(cb: LoginCallback2) { callback = cb }

    fun login(activity: Activity?) {
        if (activity != null) ProviderSignIn.startForResult(activity, "line", LINE_REQUEST)
    }

    fun logout() = signOut(callback)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == LINE_REQUEST) deliverSignInResult(resultCode, data, "11", callback)
    }
}

/** Apple, open type "16". */
class AppleHelper {
    private var callback: LoginCallback2? = null

    fun setLoginCallback(cb: LoginCallback2) { callback = cb }

    fun login(activity: Activity?) = signInWithSdk(activity, "apple", "16", callback)
}

/** TapTap, open type "21". */
class TaptapHelper {
    fun login(activity: Activity, cb: LoginCallback2) = signInWithSdk(activity, "taptap", "21", cb)
}

/** Google, open type "8", on the Google Sign-In client; the Google app answers through onActivityResult. */
object GoogleLoginHelper {
    private var callback: LoginCallback2? = null

    private fun client(activity: Activity) = GoogleSignIn.getClient(
        activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().requestEmail().build()
    )

    fun login(activity: Activity, cb: LoginCallback2?) {
        callback = cb
        activity.startActivityForResult(client(activity).signInIntent, GOOGLE_REQUEST)
    }

    fun logout(activity: Activity, cb: LoginCallback2?) {
        client(activity).signOut().addOnCompleteListener { cb?.onLogout() }
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != GOOGLE_REQUEST) return
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        val error = task.exception
        if (error == null) {
            val account = task.result
            callback?.onLoginSuccess(account.id ?: "", account.email, account.idToken, null, "8")
        } else if (error is ApiException && error.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            callback?.onLoginCancel("8")
        } else {
            callback?.onLoginError("8", error.message ?: "")
        }
    }
}

/** Google Play Games, open type "17". */
object PlayGamesLoginHelper {
    fun loginBySilence(activity: Activity, cb: LoginCallback2) = signInWithSdk(activity, "playgames", "17", cb)
}

/** TikTok, open type "27": its page answers with request code 1024 ("Access_Token", "Code_Verifier"). */
object TiktokLoginHelper {
    fun login(activity: Activity) = ProviderSignIn.startForResult(activity, "tiktok", 1024)
}

/** Kakao, open type "31". */
object KakaoLoginHelper {
    fun login(context: Context, cb: LoginCallback2) = signInWithSdk(context, "kakao", "31", cb)
}

/** Qoo, open type "24". */
object QooLoginHelper {
    fun login(activity: Activity, cb: LoginCallback2) = signInWithSdk(activity, "qoo", "24", cb)

    fun logout(activity: Activity, cb: LoginCallback2) = signOut(cb)
}
