package com.torrora.android.sdk.mvp

import android.os.Bundle
import com.gs.account.BasePresenter
import com.torrora.android.sdk.base.BaseActivity

/**
 * An activity with a presenter, built by createPresenter() before the subclass sets up its views;
 * the presenter drops its view when the activity is destroyed.
 */
abstract class MvpBaseActivity<P : BasePresenter<*>> : BaseActivity() {

    lateinit var presenter: P

    abstract fun createPresenter(): P?

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = createPresenter()!!
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        presenter.view = null
        super.onDestroy()
    }
}
