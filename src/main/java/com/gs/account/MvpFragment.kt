package com.gs.account

import android.os.Bundle

/**
 * A BaseFragment with a presenter, built by createPresenter() when the fragment is created; the
 * presenter drops its view when the fragment is destroyed.
 */
abstract class MvpFragment<V, P : BasePresenter<V>> : BaseFragment() {

    lateinit var presenter: P

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
    }

    override fun onDestroy() {
        presenter.view = null
        super.onDestroy()
    }
}
