package com.gs.account

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.torrora.android.sdk.SdkCore
import java.util.Locale

/**
 * Reads the app's manifest <meta-data> values, and the app language LanguageUtil saved.
 */
object MetaDataReader {

    private fun metaData(context: Context): Bundle? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

    /** The value as text, "" when absent. */
    @Suppress("DEPRECATION")
    fun getString(context: Context, key: String): String = metaData(context)?.get(key)?.toString() ?: ""

    fun getBoolean(context: Context, key: String): Boolean = getString(context, key).toBoolean()

    /** The language LanguageUtil saved, else the device language. */
    fun getLanguage(): String =
        AgreementPrefs.get(SdkCore.getInstance().getContext(), "gs_common_prefs", "app_language")
            ?: Locale.getDefault().language
}
