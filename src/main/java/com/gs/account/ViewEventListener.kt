/*
 * Callback for click, long-click, selection and touch events on views. It also carries a general
 * action signal and a result with a created flag, a message and an optional view.
 */
package com.gs.account

import android.view.MotionEvent
import android.view.View

interface ViewEventListener {
    fun onViewClick(view: View)

    fun onViewLongClick(view: View)

    fun onViewSelected(view: View)

    fun onViewTouch(view: View, event: MotionEvent)

    fun onViewTouchUp(view: View, event: MotionEvent)

    fun onAction()

    fun onResult(isCreated: Boolean, msg: String, view: View?)
}
