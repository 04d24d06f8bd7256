package com.gs.account

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A message with a confirm button; the listener hears the confirm.
 */
class MessageDialog : DialogFragment() {

    interface OnConfirmListener {
        fun onConfirm()
    }

    private var listener: OnConfirmListener? = null

    fun show(fm: FragmentManager, message: String, listener: OnConfirmListener?) {
        arguments = Bundle().apply { putString(KEY_MESSAGE, message) }
        this.listener = listener
        show(fm, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity())
            .setMessage(requireArguments().getString(KEY_MESSAGE))
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onConfirm() }
            .create()

    companion object {
        private const val TAG = "MessageDialog"
        private const val KEY_MESSAGE = "message"

        @JvmStatic
        fun newInstance(): MessageDialog = MessageDialog()
    }
}
