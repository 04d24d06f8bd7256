package com.gs.account

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

/**
 * A titled message with an OK button.
 */
object DialogHelper {
    fun showDialog(activity: Activity, title: String, message: String, listener: DialogInterface.OnClickListener?) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .show()
    }
}
