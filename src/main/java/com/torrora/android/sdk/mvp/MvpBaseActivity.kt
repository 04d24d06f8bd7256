package com.torrora.android.sdk.mvp

import android.os.Bundle
import com.torrora.android.sdk.base.BaseActivity

/**
 * An activity with a presenter, built by createPresenter() before the subclass sets up its views.
 */
abstract class MvpBaseActivity<P : Any> : BaseActivity() {

    lateinit var presenter: P

    abstract fun createPresenter(): P?

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = createPresenter()!!
        super.onCreate(savedInstanceState)
    }
}
