package com.torrora.android.sdk.refund

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.gs.account.BanTipsFragment
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

/**
 * Page 1 is the ban tips; page 2, the re-payment, is handed back to the caller: the activity
 * finishes with RESULT_OK and the page number in the extra "page".
 */
class RefundRePayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        if (savedInstanceState == null) switchPage(1)
    }

    fun switchPage(page: Int) {
        if (page == 1) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.qg_main_content, BanTipsFragment())
                .commitAllowingStateLoss()
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("page", page))
            finish()
        }
    }
}
