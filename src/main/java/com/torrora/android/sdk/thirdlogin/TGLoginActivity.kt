/*
 * Telegram sign-in round trip: loginBySilence starts this activity for a result under request code
 * 1032, and onCreate asks ProviderSignIn for the "telegram" account. The caller must route its own
 * onActivityResult into the companion's, which passes the answer to deliverSignInResult as open
 * type "32".
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.gs.account.LoginCallback2
import com.gs.account.deliverSignInResult
import stub.signin.ProviderSignIn

/** Telegram's login page, open type "32": signs in with Telegram and finishes with the account's "uid" and "token". */
class TGLoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProviderSignIn.signIn(this, "telegram") {
            setResult(RESULT_OK, Intent().putExtra("uid", it.uid).putExtra("token", it.token))
            finish()
        }
    }

    companion object {
        private const val REQUEST_CODE = 1032

        @JvmStatic
        fun loginBySilence(activity: Activity) =
            activity.startActivityForResult(Intent(activity, TGLoginActivity::class.java), REQUEST_CODE)

        @JvmStatic
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, cb: LoginCallback2) {
            // Results under any other request code are ignored, so a caller can forward every
            // result here.
            if (requestCode == REQUEST_CODE) deliverSignInResult(resultCode, data, "32", cb)
        }
    }
}
