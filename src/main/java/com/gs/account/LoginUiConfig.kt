package com.gs.account

import com.torrora.android.sdk.SdkCore

/**
 * Login page look, from the manifest <meta-data> "ShowLoginLogo" (logo instead of the text title)
 * and "KeepLandscapeLayout" (landscape keeps the portrait arrangement).
 */
class LoginUiConfig private constructor() {

    val showLoginLogo: Boolean
        get() = MetaDataReader.getBoolean(SdkCore.getInstance().getContext(), "ShowLoginLogo")

    val keepLandscapeLayout: Boolean
        get() = MetaDataReader.getBoolean(SdkCore.getInstance().getContext(), "KeepLandscapeLayout")

    companion object {
        private val instance = LoginUiConfig()

        @JvmStatic
        fun getInstance(): LoginUiConfig = instance
    }
}
