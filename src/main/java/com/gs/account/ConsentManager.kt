/*
 * Runs consent gathering through Google's User Messaging Platform, but only when that library is
 * present at runtime. requestConsentInfo must run first: it checks for the library, builds request
 * parameters (with debug settings in test mode), and asks for a consent info update. When the
 * update succeeds, the consent form is shown if one is available and required. Failures are only
 * logged. Until that library check succeeds, canRequestAds and isPrivacyOptionsRequired return
 * false and showPrivacyOptionsForm does nothing.
 */
package com.gs.account

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

object ConsentManager {
    private const val TAG = "GSUMPImpl"
    private var consentInformation: ConsentInformation? = null
    /**
     * Only requestConsentInfo sets this flag. It stays false until that method has run, so every
     * other public method short-circuits before then.
     */
    private var umpAvailable = false

    private fun showConsentFormIfRequired(activity: Activity) {
        if (!umpAvailable) return
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
            Log.d(TAG, "Consent gathering process is complete ${formError?.message ?: ""}")
        }
    }

    private fun onConsentInfoUpdated(activity: Activity) {
        Log.d(TAG, "requestConsentInfoUpdate successfully")
        if (consentInformation?.isConsentFormAvailable == true) {
            showConsentFormIfRequired(activity)
        } else {
            Log.d(TAG, "Consent form is not available ${consentInformation?.consentStatus}")
        }
    }

    private fun onPrivacyFormDismissed(formError: FormError?) {
        Log.d(TAG, "showPrivacyOptionsForm onConsentFormDismissed ${formError?.message ?: ""}")
    }

    @JvmStatic
    fun requestConsentInfo(activity: Activity) {
        try {
            // Class.forName throws when the UMP library is not packaged. The early return then
            // leaves consentInformation null and no request is made.
            Class.forName("com.google.android.ump.UserMessagingPlatform")
            umpAvailable = true
        } catch (_: Exception) {
            umpAvailable = false
            return
        }
        // Test mode comes from app meta-data. When it is on, the form behaves as for a user in the
        // EEA and the hashed device id is registered as a test device.
        val isTestMode = MetaDataReader.getBoolean(activity, "UMP_Test")
        val deviceHashedId = MetaDataReader.getString(activity, "UMP_TestDeviceHashedId")
        val requestParameters = if (isTestMode) {
            val debugSettings = ConsentDebugSettings.Builder(activity)
                // Geography appears in the form as if the user were in the EEA.
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                // Add test device hashed id to debug settings
                .addTestDeviceHashedId(deviceHashedId)
                .build()
            ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
        } else {
            ConsentRequestParameters.Builder()
        }
        val params = requestParameters
            // Set tag for underage of consent. False means users are not underage.
            .setTagForUnderAgeOfConsent(false)
            .build()
        // The ConsentInformation instance is fetched once and reused by later calls and by the
        // query methods.
        if (consentInformation == null) {
            consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        }
        // The success lambda captures the activity so the form can be shown on it. Failures go to
        // logConsentUpdateError.
        consentInformation?.requestConsentInfoUpdate(
            activity, params,
            { onConsentInfoUpdated(activity) },
            ::logConsentUpdateError
        )
    }

    private fun logConsentUpdateError(formError: FormError?) {
        formError?.let {
            // Builds text such as "errorCode: message" for the warning log.
            val error = String.format("%s: %s", it.errorCode, it.message)
            Log.w(TAG, "presentForm requestConsentInfoUpdate--->$error")
        }
    }

    fun canRequestAds(): Boolean {
        if (!umpAvailable) return false
        // A null consentInformation makes the comparison false.
        return consentInformation?.canRequestAds() == true
    }

    fun isPrivacyOptionsRequired(): Boolean {
        if (!umpAvailable) return false
        return (consentInformation?.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED).also { required ->
            Log.d(TAG, "Privacy options required: $required")
        }
    }

    fun showPrivacyOptionsForm(activity: Activity) {
        if (!umpAvailable) return
        UserMessagingPlatform.showPrivacyOptionsForm(activity, ::onPrivacyFormDismissed)
    }
}
