/*
 * Starts TDAnalytics only when its class can be loaded and both TD_APP_ID and TD_SERVER_URL are
 * found through MetaDataReader. Otherwise it returns without doing anything.
 */
package com.gs.account

import android.content.Context
import cn.thinkingdata.analytics.TDAnalytics

object ThinkingDataInitializer {
    private var initialized = false
    
    fun init(context: Context) {
        try {
            // 检查Thinking Data库是否可用
            Class.forName("cn.thinkingdata.analytics.TDAnalytics")
        } catch (e: Exception) {
            // A missing class ends init silently, without logging.
            return
        }

        // 从元数据获取配置
        val appId = MetaDataReader.getMetaData(context, "TD_APP_ID")
        val serverUrl = MetaDataReader.getMetaData(context, "TD_SERVER_URL")

        // Both values must be non-null and non-empty; if either is absent, init is skipped.
        if (!appId.isNullOrEmpty() && !serverUrl.isNullOrEmpty()) {
            TDAnalytics.init(context, appId, serverUrl)
            initialized = true
        }
    }

}
