/*
 * Initializes the Singular SDK from manifest metadata. If either the key or the secret is empty,
 * init returns without configuring anything. Otherwise it attaches the activity's launch intent
 * for link handling, hands resolved link params to readLinkParams, and then calls Singular.init.
 */
package com.gs.account

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.singular.sdk.Singular
import com.singular.sdk.SingularConfig
import com.singular.sdk.SingularLinkParams

object SingularHelper {

    fun init(activity: Activity) {

        val key = MetaDataReader.read(activity, "Singular_SDK_KEY")
        val secret = MetaDataReader.read(activity, "Singular_SDK_SECRET")
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            return
        }
        // Singular Config
        val config = SingularConfig(key, secret)
        // SingularLinkHandler
        config.withSingularLink(activity.intent, {
            // The link callback is registered on the config before Singular.init.
            readLinkParams(it)
        })

        Log.d("GSSingular", "init")
        Singular.init(activity, config)
    }

    private fun readLinkParams(params: SingularLinkParams) {
        val deeplink = params.deeplink
        val passThroughData = params.passthrough
        val isDeferred = params.isDeferred
    }

}
