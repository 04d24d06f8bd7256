/*
 * Applies the app language in two ways depending on the Android version. Below Android 13,
 * wrapContext rebuilds the context's configuration with a locale taken from
 * MetaDataReader.getLanguage(). From Android 13 on, wrapContext returns the context unchanged, and
 * setAppLanguage passes the tag to the system LocaleManager. On every version, setAppLanguage also
 * stores the tag in prefs under "app_language".
 */
package com.gs.account

import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import android.util.Log
import java.util.Locale

object LanguageUtil {
    private const val TAG = "GSLanguageUtil"

    private fun updateResources(context: Context): Context {
        val language = MetaDataReader.getLanguage()
        Log.d(TAG, "updateResources: language = $language")
        // Matching is case-insensitive, so "ZH-HK" maps to zh_HK. Any other value is used whole as
        // the language, with no country split out. For example, "pt-BR" becomes a locale with
        // language "pt-br".
        val locale = when (language.lowercase()) {
            // 简体中文
            "zh-cn" -> Locale.CHINA
            // 繁体中文
            "zh-tw" -> Locale.TAIWAN
            "zh-mo", "zh-hk" -> Locale("zh", "HK")
            else -> {
                Locale(language)
            }
        }
        // Setting the JVM default keeps Locale.getDefault() based formatting in line with the
        // resources.
        Locale.setDefault(locale)
        val configuration: Configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        // This changes the passed context's own resources in place, in addition to the new context
        // returned below.
        context.resources.updateConfiguration(
            configuration,
            context.resources.displayMetrics
        )
        return context.createConfigurationContext(configuration)
    }

    private fun saveLanguage(context: Context, language: String) {
        AgreementPrefs.put(context, "gs_common_prefs", "app_language", language)
    }

    @JvmStatic
    fun wrapContext(context: Context): Context {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return updateResources(context)
        }
        return context
    }

    @JvmStatic
    fun setAppLanguage(context: Context, language: String) {
        Log.d(TAG, "setAppLanguage: language = $language")
        // An empty tag returns before anything is saved or applied.
        if (TextUtils.isEmpty(language)) return
        saveLanguage(context, language)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val systemService = context.getSystemService(LocaleManager::class.java)
            systemService?.applicationLocales = LocaleList.forLanguageTags(language)
        }
    }
}
