/*
 * A single callback that receives a MotionEvent handed to it for dispatch.
 */
package com.gs.account

import android.view.MotionEvent

interface MotionEventListener {
    fun dispatchTouch(event: MotionEvent)
}
