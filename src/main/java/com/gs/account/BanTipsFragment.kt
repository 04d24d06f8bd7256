/*
 * Shows a ban notice with two buttons. One shuts the SDK down and closes the host activity; the
 * other asks the host to switch to page 2.
 */
package com.gs.account

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R
import com.torrora.android.sdk.refund.RefundRePayActivity

// 使用 switchPage(2) 依赖 RefundRePayActivity 的具体类型

class BanTipsFragment : BaseFragment2() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("GSBanTipsFrag","onCreateView")
        val view = inflater.inflate(R.layout.gs_refund_fragment_ban_tips, container, false)
        bindButtons(view)
        return view
    }

    /**
     * Always returns true, which tells the back-press handling that this page intercepts back
     * itself.
     */
    override fun shouldInterceptBack(): Boolean {
        return true
    }

    private fun bindButtons(view: View) {
        // Lookups use ?., so a layout that lacks one of these buttons simply leaves it unbound.
        view.findViewById<View>(R.id.btn_exit)?.setOnClickListener {
            // 直接退出SDK并关闭宿主
            SdkManager.exitSdk()
            requireActivity().finish()
        }
        view.findViewById<View>(R.id.btn_start_pay)?.setOnClickListener {
            // 在宿主Activity内处理switchPage(2)
            (requireActivity() as RefundRePayActivity).switchPage(2)
        }
    }
}
