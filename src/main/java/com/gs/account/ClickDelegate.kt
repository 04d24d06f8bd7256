package com.gs.account

import android.os.SystemClock
import android.view.View

/**
 * Forwards a click, ignoring repeated taps on the same view within [INTERVAL_MS].
 */
class ClickDelegate(private val listener: View.OnClickListener) : View.OnClickListener {
    private var lastClick = -INTERVAL_MS

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < INTERVAL_MS) return
        lastClick = now
        listener.onClick(v)
    }

    companion object {
        const val INTERVAL_MS = 500L
    }
}
