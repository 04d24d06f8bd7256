/*
 * Asks the user to confirm deleting their account by typing a fixed phrase, then hands the
 * deletion to the presenter. The yes button is enabled only while the input matches the confirm
 * string. Pressing it shows loading and calls requestDeletion. The presenter answers through
 * onTrashAccountSuccess or onTrashAccountFailed, and both hide the loading. Pressing no, success
 * and failure all end by calling listener.onFinish, so the owner closes this page in every case.
 * On success the SDK is also logged out.
 */
package com.gs.account

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkCore

class TrashAccountConfirmFragment(private val listener: TrashAccountListener) : MvpFragment<TrashAccountPresenter.TrashAccountView, TrashAccountPresenter>(), TrashAccountPresenter.TrashAccountView {

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account_confirm
    }

    override fun initViews(view: View) {

        Log.d("GSTrashAccountConfirm","initView")
        // Kept in a local so the text watcher below can toggle the same button.
        val yesBtn = view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)
       yesBtn?.setOnClickListener {
            showLoading()
            Log.d("GSTrashAccountConfirm","request api")
            // The result arrives later through onTrashAccountSuccess or onTrashAccountFailed,
            // which dismiss the loading shown above.
            presenter.requestDeletion()
        }
        view.findViewById<Button>(R.id.hw_btn_destroy_account_no)?.setOnClickListener {
            listener.onFinish()
        }
        view.findViewById<EditText>(R.id.et_input)?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Matching is exact, so a trailing space or a different letter case keeps the
                    // button disabled.
                    yesBtn?.isEnabled = s.toString() == getString(R.string.hw_account_trash_content_confirm_input)
                }else{
                    yesBtn?.isEnabled = false
                }
            }

        })
    }

    override fun loadData() {
    }

    override fun createPresenter(): TrashAccountPresenter {
        return TrashAccountPresenter(this)
    }

    override fun onTrashAccountSuccess() {
        dismissLoading()
        // activity?.also skips the toast and logout if the fragment is already detached, but
        // onFinish still runs.
        activity?.also {
            ToastHelper.showToast(it, getString(R.string.hw_account_trash_success_content_1))
            SdkCore.getInstance().logout(it)
        }
        listener.onFinish()
    }

    override fun onTrashAccountFailed(code: Int, msg: String) {
        Log.d("GSTrashAccountConfirm","trashAccountFail $msg")
        dismissLoading()
        // Code 40082 is shown through showError; every other code goes through showToast.
        if (code == 40082) {
            ToastHelper.showError(requireActivity(), msg)
        } else {
            ToastHelper.showToast(requireActivity(), msg)
        }
        // Failure closes the page too, so the user must start again to retry.
        listener.onFinish()
    }

    interface TrashAccountListener {
        fun onFinish()
    }
}
