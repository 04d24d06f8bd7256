package com.gs.account

/**
 * Holds the view; a host that goes away sets it to null so late results are dropped.
 */
open class BasePresenter<V>(view: V) {
    var view: V? = view
}
