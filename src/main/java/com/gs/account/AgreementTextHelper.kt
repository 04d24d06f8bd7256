package com.gs.account

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.widget.TextView
import com.torrora.android.sdk.R

/**
 * The agreement line beside the checkbox, and the orientation check of the login pages.
 */
object AgreementTextHelper {
    fun setup(activity: Activity, textView: TextView?) {
        textView?.text = activity.getString(R.string.gs_agreement_text)
    }

    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
