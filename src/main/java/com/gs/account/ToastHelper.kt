package com.gs.account

import android.app.Activity
import android.widget.Toast

/**
 * Toasts of the account screens; errors stay longer on screen.
 */
object ToastHelper {
    fun show(activity: Activity?, msg: String) {
        activity?.runOnUiThread { Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show() }
    }

    fun showToast(activity: Activity, msg: String) = show(activity, msg)

    fun showToast(activity: Activity, resId: Int) = show(activity, activity.getString(resId))

    fun showError(activity: Activity, msg: String) {
        activity.runOnUiThread { Toast.makeText(activity, msg, Toast.LENGTH_LONG).show() }
    }
}
