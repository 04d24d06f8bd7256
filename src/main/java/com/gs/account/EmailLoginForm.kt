/*
 * Runs an email sign-in form on views looked up by id inside a given parent view. Text watchers
 * keep the clear and eye icons in step with field contents and remove characters in one code range
 * from the password as they are typed. The send-code button reaches sendCodeListener only after
 * the email passes validation, and startCountdown and resetCodeButton then drive the button's
 * label and enabled state. Callers read values through getEmail, getPassword and getCode, which
 * show a toast and return an empty string when input fails validation.
 */
package com.gs.account

import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.torrora.android.sdk.R

import java.lang.ref.WeakReference

/**
 * Handles:
 *  - Email input with clear button
 *  - Email code input
 *  - Password input with show/hide toggle and clear button
 *  - Submit button and send-code button with countdown
 */
class EmailLoginForm(activity: Activity?, parentView: View) {

    private val rootView: View
    /**
     * Toasts are shown through activityRef.get(), which can return null once the activity has been
     * garbage collected.
     */
    private val activityRef: WeakReference<Activity?>
    private var activity: Activity? = null

    private var emailLayout: LinearLayout? = null
    private var codeLayout: LinearLayout? = null
    private var passwordLayout: LinearLayout? = null

    private var emailInput: EditText? = null
    private var passwordInput: EditText? = null
    private var codeInput: EditText? = null
    private var emailClearIcon: ImageView? = null
    private var passwordClearIcon: ImageView? = null
    private var passwordEyeIcon: ImageView? = null
    private var submitButton: Button? = null
    private var sendCodeButton: Button? = null

    /**
     * Holds the timer started by startCountdown so that resetCodeButton can cancel it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * While this is true, the password watcher leaves the eye icon's visibility unchanged and only
     * updates the clear icon.
     */
    private var passwordEditing = false

    /** Fired when the send-code button is clicked and the entered email is valid. */
    var sendCodeListener: View.OnClickListener? = null

    /** Fired when the submit button is clicked. */
    var submitListener: View.OnClickListener? = null

    /**
     * Any id missing from the parent layout leaves its field null, and every later call on that
     * field goes through ?. and is skipped.
     */
    init {
        this.activity = activity
        this.rootView = parentView

        emailLayout = rootView.findViewById<LinearLayout>(R.id.ll_email)
        codeLayout = rootView.findViewById<LinearLayout>(R.id.ll_code)
        passwordLayout = rootView.findViewById<LinearLayout?>(R.id.ll_password)

        emailInput = rootView.findViewById<EditText>(R.id.et_email)
        passwordInput = rootView.findViewById<EditText>(R.id.et_password)
        codeInput = rootView.findViewById<EditText>(R.id.et_code)

        emailClearIcon = rootView.findViewById<ImageView?>(R.id.iv_email_clear)
        passwordClearIcon = rootView.findViewById<ImageView?>(R.id.iv_password_clear)
        passwordEyeIcon = rootView.findViewById<ImageView?>(R.id.iv_password_eye)

        submitButton = rootView.findViewById<Button?>(R.id.btn_submit)
        sendCodeButton = rootView.findViewById<Button?>(R.id.btn_send_code)

        activityRef = WeakReference<Activity?>(activity)

        // This runs last because the listeners are attached to the views found above.
        setupListeners()
    }

    // Resolves a string resource through the SDK's context.
    private fun getSdkString(resId: Int): String =
        com.torrora.android.sdk.SdkCore.getInstance().getContext().getResources().getString(resId)

    /**
     * A field that was not found counts as valid, so a layout holding only email and password can
     * still pass.
     */
    private fun isFormValid(): Boolean {
        val emailValid = emailInput == null || InputValidator.isValidEmail(emailInput!!.getText().toString())
        val passwordValid = passwordInput == null || InputValidator.isValidPassword(passwordInput!!.getText().toString())
        // The code is checked only while its row is not GONE, so a hidden code row never fails the
        // form even when its field is empty.
        val codeValid = codeInput == null || codeLayout?.getVisibility() == View.GONE ||
                InputValidator.isValidCode(codeInput!!.getText().toString())

        return emailValid && passwordValid && codeValid
    }

    private fun onEmailFieldClick(v: View?) {
    }

    private fun setupListeners() {
        // Each field gets the same character filter, with a different length cap: 20 characters
        // for the password and 50 for the email.
        passwordInput?.setFilters(arrayOf<InputFilter?>(InputFilters.noChineseFilter(), InputFilter.LengthFilter(20)))
        emailInput?.setFilters(arrayOf<InputFilter?>(InputFilters.noChineseFilter(), InputFilter.LengthFilter(50)))

        // Email TextWatcher
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is shown only while the email field holds text, and it is hidden
                // again when the field is emptied, including through the clear icon itself.
                if ("" != emailInput?.getText().toString()) {
                    emailClearIcon?.setVisibility(View.VISIBLE)
                } else {
                    emailClearIcon?.setVisibility(View.GONE)
                }
                isFormValid()
            }
        })

        emailInput?.setOnClickListener { v -> onEmailFieldClick(v) }
        emailClearIcon?.setOnClickListener { emailInput?.setText("") }

        // Password TextWatcher
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Strip CJK characters from the password
                if (s.length > 0) {
                    // i advances only when nothing is deleted, because a deletion shifts the
                    // following characters down one place. For a three-character text whose middle
                    // character is in range, i=0 keeps it, i=1 deletes, the length drops to 2, and
                    // the old third character is then checked at i=1.
                    var i = 0
                    while (i < s.length) {
                        val c = s.get(i)
                        // The lower bound is inclusive and the upper bound exclusive. Editing s
                        // here fires this watcher again, and that nested pass finds nothing left
                        // to delete.
                        if (c.code >= 0x4E00 && c.code < 0xA000) {
                            s.delete(i, i + 1)
                        } else {
                            i++
                        }
                    }
                }
                if ("" != passwordInput?.getText().toString()) {
                    if (!passwordEditing) passwordEyeIcon?.setVisibility(View.VISIBLE)
                    passwordClearIcon?.setVisibility(View.VISIBLE)
                } else {
                    if (!passwordEditing) passwordEyeIcon?.setVisibility(View.GONE)
                    passwordClearIcon?.setVisibility(View.GONE)
                }
                isFormValid()
            }
        })

        passwordEyeIcon?.setOnClickListener(View.OnClickListener {
            // The test is by identity against the shared instance, so any other transformation
            // method, or none, switches the field to visible text.
            if (passwordInput?.getTransformationMethod() !== HideReturnsTransformationMethod.getInstance()) {
                passwordInput?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                // After the display mode changes, the cursor is placed after the last character.
                passwordInput?.getText()?.let { text ->
                    if (passwordInput != null) passwordInput?.setSelection(text.length)
                }
                passwordEyeIcon?.setImageResource(R.drawable.hw_eye_open)
            } else {
                passwordInput?.setTransformationMethod(PasswordTransformationMethod.getInstance())
                passwordInput?.getText()?.let { text ->
                    if (passwordInput != null) passwordInput?.setSelection(text.length)
                }
                passwordEyeIcon?.setImageResource(R.drawable.hw_eye_close)
            }
        })

        passwordClearIcon?.setOnClickListener { passwordInput?.setText("") }

        // Code input watcher
        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                isFormValid()
            }
        })

        submitButton?.setOnClickListener(View.OnClickListener { v ->
            if (submitListener != null) submitListener!!.onClick(v)
        })
        sendCodeButton?.setOnClickListener {v ->
            // Only send when the email is valid; the email getter shows the error otherwise
            if (emailInput == null || InputValidator.isValidEmail(getEmail())) {
                if (sendCodeListener != null) sendCodeListener!!.onClick(v)
            }
        }
    }

    /**
     * Cancelling the timer stops any later onTick or onFinish from overwriting the restored label.
     */
    fun resetCodeButton() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
        sendCodeButton?.setText(getSdkString(R.string.hw_msg_email_code))
        sendCodeButton?.setEnabled(true)
    }

    /**
     * Callers treat an empty result as failure, because the toast has already told the user why.
     */
    fun getPassword(): String {
        val pwd = passwordInput?.getText().toString()
        if (!InputValidator.isValidPassword(pwd)) {
            ToastHelper.show(activityRef.get(), getSdkString(R.string.hw_error_password_invalid))
            return ""
        }
        return pwd
    }

    /**
     * Clears all text fields.
     */
    fun clearInputs() {
        passwordInput?.setText("")
        emailInput?.setText("")
        codeInput?.setText("")
    }

    fun startCountdown(seconds: Int) {
        sendCodeButton?.setEnabled(false)
        // The Long multiplication keeps large second counts from overflowing Int; the timer ticks
        // once per second.
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59400 ms remaining shows "59s".
                sendCodeButton?.setText((millisUntilFinished / 1000).toString() + "s")
            }
            // When the countdown ends without being cancelled, the button shows the same label and
            // enabled state that resetCodeButton restores.
            override fun onFinish() {
                sendCodeButton?.setText(getSdkString(R.string.hw_msg_email_code))
                sendCodeButton?.setEnabled(true)
            }
        }.start()
    }

    /**
     * Returns the entered verification code, or "000000" when closeBdMailVerify
     * is set in the product config, otherwise "".
     */
    fun getCode(): String {
            // A valid typed code takes precedence over the config flag checked next.
            val codeValid = codeInput != null &&
                    InputValidator.isValidCode(codeInput!!.getText().toString())
            if (codeValid) return codeInput?.getText().toString()

            // With the flag set, an empty or invalid code returns the fixed string and shows no
            // toast.
            if (SdkManager.initData().productConfig.closeBdMailVerify) {
                return "000000"
            }

            // An empty field gets the empty-code message. Any other failure, including a missing
            // code field, gets the invalid-code message.
            if (codeInput != null && codeInput!!.getText().toString().length == 0) {
                ToastHelper.show(activityRef.get(), getSdkString(R.string.hw_error_code_empty))
            } else {
                ToastHelper.show(activityRef.get(), getSdkString(R.string.hw_error_code_invalid))
            }
            return ""
        }

    /**
     * This is also called by the send-code click handler, so an invalid email there shows this
     * toast.
     */
    fun getEmail(): String {
            val email = emailInput?.getText().toString()
            if (!InputValidator.isValidEmail(email)) {
                ToastHelper.show(activityRef.get(), getSdkString(R.string.hw_error_email_invalid))
                return ""
            }
            return email
        }

    fun getEmailEditText(): EditText? = emailInput
}
