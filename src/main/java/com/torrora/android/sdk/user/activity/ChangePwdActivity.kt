/*
 * Lets the user change the account password by entering the old and new password; both fields are
 * filtered and capped, and each can be revealed with its own eye icon. On submit, the companion
 * handler checks both values with InputValidator, turns away a new password equal to the old one,
 * then shows loading and calls ChangePasswordPresenter.changePassword. The presenter reports back
 * through onChangeSuccess or showError, and both dismiss the loading first. On success a dialog
 * appears, and confirming it closes the screen and logs out through SdkCore.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.gs.account.ChangePasswordPresenter
import com.gs.account.InputFilters
import com.gs.account.InputValidator
import com.gs.account.MessageDialog
import com.gs.account.ToastHelper
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity

/**
 *    描述:修改密码交互界面
 */
class ChangePwdActivity : MvpBaseActivity<ChangePasswordPresenter>(),
    ChangePasswordPresenter.ChangePasswordView {

    /**
     * All five view fields are filled in initViews and stay null until it runs. The static
     * companion handlers reach them through the activity passed in.
     */
    private var newPasswordEdit: EditText? = null
    private var oldPasswordEdit: EditText? = null
    private var submitButton: TextView? = null
    private var newEyeIcon: ImageView? = null
    private var oldEyeIcon: ImageView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_changepassword)
        initViews()
    }

    fun initViews() {
        newPasswordEdit = findViewById(R.id.et_new_pw)
        oldPasswordEdit = findViewById(R.id.et_old_pw)
        submitButton = findViewById(R.id.bt_submit)
        newEyeIcon = findViewById(R.id.iv_password_eye_new)
        oldEyeIcon = findViewById(R.id.iv_password_eye_old)

        // Each eye icon toggles only its own field and its own icon.
        newEyeIcon?.let {
            it.setOnClickListener { v: View?-> onToggleNewPasswordVisibility(this@ChangePwdActivity, v) }
        }
        oldEyeIcon?.let {
            it.setOnClickListener { v: View? ->
                onToggleOldPasswordVisibility(this@ChangePwdActivity, v)
            }
        }
        submitButton?.let {
            it.isClickable = false
        }
        submitButton?.let {
            it.setOnClickListener { v ->
                onSubmitClick(this@ChangePwdActivity, v)
            }
        }
        // Both password fields get the same filters, InputFilters.noChineseFilter and a
        // 20-character length cap, so typed or pasted text beyond 20 characters is cut off.
        newPasswordEdit?.let {
            it.filters = arrayOf(InputFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        }
        oldPasswordEdit?.let {
            it.filters = arrayOf(InputFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        }

        // The exit button only finishes the activity and sets no result.
        val dismissButton = findViewById<View>(R.id.ib_exit)
        dismissButton?.let {
            it.setOnClickListener { v ->
                onExitClick(this@ChangePwdActivity, v)
            }
        }
    }


    /**
     * The dialog's confirm listener finishes the activity and then calls logout, passing this
     * activity.
     */
    override fun onChangeSuccess() {
        dismissLoading()
        MessageDialog.newInstance().show(supportFragmentManager, getString(R.string.qg_str_success),object : MessageDialog.OnConfirmListener{
            override fun onConfirm() {
                finish()
                SdkCore.getInstance().logout(this@ChangePwdActivity)
            }
        })
    }

    override fun createPresenter(): ChangePasswordPresenter? {
        return ChangePasswordPresenter(this)
    }

    override fun showError(msg: String) {
        dismissLoading()
        ToastHelper.showToast(this, msg)
    }


    companion object Launcher {

        @JvmStatic
        private fun onToggleNewPasswordVisibility(activity: ChangePwdActivity, v: View?) {
            // Visibility is read from the field itself. Only the plain-text HideReturns method
            // counts as visible, so any other method, including the one the layout starts with,
            // makes the tap reveal the password. Hiding pairs with the closed-eye icon and
            // revealing pairs with the open one.
            if (activity.newPasswordEdit?.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                activity.newPasswordEdit?.transformationMethod = PasswordTransformationMethod.getInstance()
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text. A null field or text gives position 0.
                activity.newPasswordEdit?.setSelection(activity.newPasswordEdit?.text?.length ?: 0)
                activity.newEyeIcon?.let {
                    it.setImageResource(R.drawable.hw_eye_close)
                }
            } else {
                activity.newPasswordEdit?.transformationMethod = HideReturnsTransformationMethod.getInstance()

                activity.newPasswordEdit?.setSelection(activity.newPasswordEdit?.text?.length ?: 0)
                activity.newEyeIcon?.let {
                    it.setImageResource(R.drawable.hw_eye_open)
                }
            }
        }

        @JvmStatic
        private fun onToggleOldPasswordVisibility(activity: ChangePwdActivity, v: View?) {
            // Mirrors the new-password toggle for the old-password field and its icon.
            if (activity.oldPasswordEdit?.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                activity.oldPasswordEdit?.transformationMethod = PasswordTransformationMethod.getInstance()

                activity.oldPasswordEdit?.setSelection(activity.oldPasswordEdit?.text?.length ?: 0)
                activity.oldEyeIcon?.let {
                    it.setImageResource(R.drawable.hw_eye_close)
                }
            } else {
                activity.oldPasswordEdit?.transformationMethod = HideReturnsTransformationMethod.getInstance()

                activity.oldPasswordEdit?.setSelection(activity.oldPasswordEdit?.text?.length ?: 0)
                activity.oldEyeIcon?.let {
                    it.setImageResource(R.drawable.hw_eye_open)
                }
            }
        }

        @JvmStatic
        private fun onExitClick(activity: ChangePwdActivity, v: View?) {
            activity.finish()
        }

        @JvmStatic
        private fun onSubmitClick(activity: ChangePwdActivity, v: View?) {
            // Both passwords must pass InputValidator.isValidPassword before the equality check.
            // If either fails, one shared invalid-password toast appears without saying which
            // field failed. Example: old "abc12345" and new "abc12345", both valid, give the
            // equal-password toast and no request is sent.
            val password = activity.newPasswordEdit?.text.toString()
            val oldPassword = activity.oldPasswordEdit?.text.toString()
            if (InputValidator.isValidPassword(oldPassword) && InputValidator.isValidPassword(password)) {
                if (password == oldPassword) {
                    ToastHelper.showToast(
                            activity, R.string.hw_changePassword_can_not_equal)
                    return
                }
                activity.showLoading("")
                activity.presenter.changePassword(oldPassword,password)
            } else {
                ToastHelper.showToast(activity, R.string.hw_error_password_invalid)
            }
        }

        /**
         * Uses plain startActivity, so unlike the two email screens no request code is set and no
         * result is expected.
         */
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, ChangePwdActivity::class.java)
            activity.startActivity(intent)

        }
    }


}
