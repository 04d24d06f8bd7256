/*
 * Keeps one in-memory LastLoginInfo for the last signed-in account. It is loaded lazily from
 * AgreementPrefs the first time any method needs it, and written back after each change.
 * refreshLoginInfo records the current session's token, open type and user name, and keeps a
 * most-recent-first history of up to 10 accounts. clearLoginInfo wipes the token and name, while
 * removeHistoryAccount drops the token only for the current user. Every method edits the same
 * shared object, so changes made through getLastLoginInfo are persisted by the next
 * saveLastLoginInfo.
 */
package com.gs.account

import android.util.Log
import com.google.gson.Gson
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.innerbean.LastLoginInfo
import com.torrora.android.sdk.utils.log.QGLog

object LastLoginManager {

    /**
     * Blank JSON and a parse failure both yield a fresh default LastLoginInfo, so callers never
     * get null.
     */
    private val lazyLoginInfo: Lazy<LastLoginInfo> = lazy {
        val json = AgreementPrefs.getLastLoginInfoJson(SdkCore.getInstance().getContext())!!
        if (json.isBlank()) {
            LastLoginInfo()
        } else {
            try {
                val info = Gson().fromJson(json, LastLoginInfo::class.java)
                // Repairs data that has a token but no user name by using the newest history
                // entry, or an empty string when the history is empty.
                if (info.lastAuthToken.isNotEmpty() && info.lastUserName.isEmpty()) {
                    info.lastUserName = info.historyAccount.firstOrNull() ?: ""

                }
                info
            } catch (e: Exception) {
                e.printStackTrace()
                LastLoginInfo()
            }
        }
    }

    /**
     * 清除本地的token相关信息
     */
    fun clearLoginInfo() {
        val info = getLastLoginInfo()
        info.lastAuthToken = ""
        info.lastUserName = ""
        saveLastLoginInfo()
    }

    /**
     * 当前账号信息更新时
     */
    fun refreshLoginInfo(openType: String) {
        if (!SdkManager.isLogin()) {
            Log.d("GSLastManager","is not Login")
            return
        }

        val info = getLastLoginInfo()
        // authLogin becomes true only when openType is empty.
        info.authLogin = openType.isEmpty()
        // Fallback order is the given openType, then the stored one, then the user data's
        // openType, else empty. For example, openType "" with a stored "google" keeps "google".
        info.lastOpenType = openType.ifEmpty { info.lastOpenType.ifEmpty { SdkManager.getUserData()?.openType ?: "" } }
        info.lastAuthToken = SdkManager.getAuthToken() ?: ""


        SdkManager.getUserData()?.username?.also { username ->
            info.lastUserName = username
            when {
                info.historyAccount.isNullOrEmpty() -> {
                    info.historyAccount.add(username)
                }
                // Removing and then inserting at index 0 moves an existing name to the front
                // without a duplicate. History [b, a] with user a becomes [a, b].
                info.historyAccount.isNotEmpty() -> {
                    //把历史记录最前面添加
                    info.historyAccount.remove(username)
                    info.historyAccount.add(0, username)

                }
            }

            // Clearing the subList view removes index 10 and above from the backing list, so 11
            // entries become 10.
            if (info.historyAccount.size > 10) {
                //只保留最近的10个
                info.historyAccount.subList(10, info.historyAccount.size).clear()
            }
        }
        // 日志中不输出token
        QGLog.d("GSLastManager", "refreshToken: lastUserName=${info.lastUserName}, lastOpenType=${info.lastOpenType}" )
        saveLastLoginInfo()
    }


    fun saveLastLoginInfo() {
        val info = getLastLoginInfo()
        // 日志中不输出token
        QGLog.d("GSLastManager", "saveLastLoginInfo: lastUserName=${info.lastUserName}" )

        AgreementPrefs.putLastLoginInfoJson(SdkCore.getInstance().getContext(), info.toString())

    }

    fun getLastLoginInfo(): LastLoginInfo = lazyLoginInfo.value

    fun removeHistoryAccount(nameToDelete: String) {
        val info = getLastLoginInfo()
        // The token is dropped only when the deleted name is the current one; lastUserName itself
        // is left unchanged.
        if (info.lastUserName == nameToDelete) {
            info.lastAuthToken = ""
        }
        info.historyAccount.remove(nameToDelete)
        saveLastLoginInfo()
    }
}
