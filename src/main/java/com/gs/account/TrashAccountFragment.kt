/*
 * Confirmation screen for account deletion that reports the user's choice to a
 * TrashAccountListener. Pressing yes reads trashTime from the product config. If it is positive,
 * the screen's root layout is hidden and a dialog states the time before the final choice.
 * Otherwise onConfirm fires at once. Pressing no, on the screen or in the dialog, calls onCancel.
 */
package com.gs.account

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.torrora.android.sdk.R

class TrashAccountFragment(private val listener: TrashAccountListener) : BaseFragment() {
    private var rootView: View? = null
    interface TrashAccountListener {
        fun onConfirm()
        fun onCancel()
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account
    }

    private fun showTrashTimeDialog(context: Context, trashTime: Int) {
        val dialog = Dialog(context, R.style.hw_activityDialog)
        // The dialog inflates the fragment's own layout, so it finds the same button and text ids.
        val contentView = LayoutInflater.from(context).inflate(R.layout.qg_fragment_trash_account, null)
        val tvContent = contentView.findViewById<TextView?>(R.id.tv_content)
        val yesBtn = contentView.findViewById<View>(R.id.hw_btn_destroy_account_yes) as Button
        val noBtn = contentView.findViewById<View>(R.id.hw_btn_destroy_account_no) as Button
        if (tvContent != null) {
            // 动态更新需要注销的时间
            val content = String.format(getString(R.string.trash_time_tips), trashTime)
            tvContent.text = content
        }

        dialog.setContentView(contentView)
        // The dialog cannot be dismissed by back or by an outside touch. The user must press yes
        // or no, so the listener always gets a callback from it.
        dialog.setCancelable(false)
        yesBtn.setOnClickListener { v: View ->
            onYesDialogClick(dialog, this, v)
        }
        noBtn.setOnClickListener { v: View ->
            onNoDialogClick(dialog, this, v)
        }
        dialog.show()
    }

    override fun initViews(view: View) {
        // 保存根布局的引用
        rootView = view.findViewById(R.id.ll_root)
        val yesView = view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)
        yesView?.setOnClickListener {
            onDestroyAccountClick(this, it)
        }
        val noView = view.findViewById<Button>(R.id.hw_btn_destroy_account_no)
        noView?.setOnClickListener {
            onCancelClick(this, it)
        }
    }

    override fun loadData() {
    }

    override fun shouldInterceptBack(): Boolean {
        return false
    }

    /**
     * The handlers take the fragment as a parameter and reach its listener and rootView through
     * it.
     */
    companion object {
        private fun onDestroyAccountClick(fragment: TrashAccountFragment, view: View) {
            // A trashTime of 0 or less skips the dialog and confirms at once. A value of 3, for
            // example, shows the dialog with 3 filled in.
            val trashTime = SdkManager.initData().productConfig.trashTime
            if (trashTime > 0) {
                // Hiding the root leaves only the dialog visible. The dialog handlers do not make
                // it visible again.
                fragment.rootView?.visibility = View.GONE
                fragment.showTrashTimeDialog(fragment.requireActivity(), trashTime)
            } else {
                fragment.listener.onConfirm()
            }
        }

        private fun onYesDialogClick(dialog: Dialog, fragment: TrashAccountFragment, v: View) {
            dialog.dismiss()
            fragment.listener.onConfirm()
        }

        private fun onNoDialogClick(dialog: Dialog, fragment: TrashAccountFragment, v: View) {
            dialog.dismiss()
            fragment.listener.onCancel()
        }

        private fun onCancelClick(fragment: TrashAccountFragment, view: View) {
            fragment.listener.onCancel()
        }
    }
}
