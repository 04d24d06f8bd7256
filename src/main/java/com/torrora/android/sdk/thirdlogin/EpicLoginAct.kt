package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import stub.signin.ProviderSignIn

/**
 * Epic's login page, open type "33": signs in with Epic and finishes with the account's "uid" and "token"; the
 * login activity reads them with [REQUEST_CODE].
 */
class EpicLoginAct : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProviderSignIn.signIn(this, "epic") {
            setResult(RESULT_OK, Intent().putExtra("uid", it.uid).putExtra("token", it.token))
            finish()
        }
    }

    companion object {
        const val REQUEST_CODE = 1033

        @JvmStatic
        fun doLogin(activity: Activity) =
            activity.startActivityForResult(Intent(activity, EpicLoginAct::class.java), REQUEST_CODE)
    }
}
