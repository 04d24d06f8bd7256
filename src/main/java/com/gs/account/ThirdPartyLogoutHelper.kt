/*
 * Signs the user out of a third-party login channel, chosen by the numeric string openType. Each
 * known code calls its channel's helper with a callback that only logs the logout. Unknown codes
 * do nothing. Any exception is caught and logged, so a failed logout never reaches the caller.
 */
package com.gs.account

import android.app.Activity
import android.util.Log
import android.webkit.CookieManager

object ThirdPartyLogoutHelper {
    private const val TAG = "GSThirdLoginHelper"

    fun logout(activity: Activity, openType: String) {
        try {
            Log.d(TAG, "thirdLogout openType $openType")
            // openType identifies the third-party login channel
            when (openType) {
                "6" -> {
                    FacebookHelper().apply {
                        setCallback(FacebookLogoutCallback())
                        logout()
                    }
                }

                "8" -> {
                    GoogleLoginHelper.logout(activity, GoogleLogoutCallback())
                }

                "32" -> {
                    // Code "32" has no helper. It clears all WebView cookies and flushes the
                    // change to persistent storage.
                    CookieManager.getInstance().run {
                        removeAllCookies(null)
                        flush()
                    }
                }

                "9" -> {
                    NaverHelper().apply {
                        setCallback(NaverLogoutCallback())
                        logout(activity)
                    }
                }

                "33" -> {
                    // Code "33" only logs and clears nothing.
                    Log.d(TAG, "epic logout")
                }

                "24" -> {
                    QooLoginHelper.logout(activity, QooLogoutCallback())
                }

                "11" -> {
                    LineHelper().apply {
                        setCallback(LineLogoutCallback())
                        logout()
                    }
                }

                "10" -> {
                    TwitterHelper().apply {
                        setCallback(TwitterLogoutCallback())
                        logout()
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "logout exception " + e.message)
        }
    }

    /**
     * Each nested callback below overrides only onLogout, to write a per-channel log line.
     */
    class FacebookLogoutCallback : LoginCallback2() {
        override fun onLogout() {
            Log.d(TAG, "Facebook logout")
        }

    }

    class TwitterLogoutCallback : LoginCallback2() {
        override fun onLogout() {
            Log.d(TAG, "twitter logout")
        }
    }

    class LineLogoutCallback : LoginCallback2() {
        override fun onLogout() {
            Log.d(TAG, "line logout")
        }
    }

    class QooLogoutCallback : LoginCallback2() {
        override fun onLogout() {
            Log.d(TAG, "qoo logout")
        }

    }

    class NaverLogoutCallback : LoginCallback2() {
        override fun onLogout() {
            Log.d(TAG, "naver logout")
        }
    }

    class GoogleLogoutCallback : LoginCallback2() {
        override fun onLogout() {
            Log.d(TAG, "google logout")
        }
    }
}
