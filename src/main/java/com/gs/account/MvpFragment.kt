package com.gs.account

import android.os.Bundle

/**
 * A BaseFragment with a presenter, built by createPresenter() when the fragment is created.
 */
abstract class MvpFragment<V, P : Any> : BaseFragment() {

    lateinit var presenter: P

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
    }
}
