package com.torrora.android.sdk.base

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.gs.account.BaseFragment2
import com.gs.account.LoadingHelper

/**
 * Base of the SDK's account activities: one loading dialog, the OK/failed result, and the back
 * press that a shown fragment may claim through shouldInterceptBack().
 */
open class BaseActivity : FragmentActivity() {

    fun showLoading(msg: String) {
        LoadingHelper.showLoading(this, msg)
    }

    fun dismissLoading() {
        LoadingHelper.dismissLoading(this)
    }

    fun finishWithOK() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun finishWithFail() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onBackPressed() {
        val shown = supportFragmentManager.fragments.lastOrNull { it.isVisible }
        if (shown is BaseFragment2 && shown.shouldInterceptBack()) return
        super.onBackPressed()
    }
}
