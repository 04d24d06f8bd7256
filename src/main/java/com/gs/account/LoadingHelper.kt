package com.gs.account

import android.app.Activity
import android.app.ProgressDialog
import java.util.WeakHashMap

/**
 * One loading dialog per activity.
 */
@Suppress("DEPRECATION")
object LoadingHelper {
    private val dialogs = WeakHashMap<Activity, ProgressDialog>()

    fun showLoading(activity: Activity, msg: String?) {
        if (activity.isFinishing || isLoading(activity)) return
        val dialog = dialogs.getOrPut(activity) { ProgressDialog(activity).apply { setCancelable(false) } }
        dialog.setMessage(msg ?: "")
        dialog.show()
    }

    fun dismissLoading(activity: Activity) {
        dialogs.remove(activity)?.dismiss()
    }

    fun isLoading(activity: Activity): Boolean = dialogs[activity]?.isShowing == true
}
