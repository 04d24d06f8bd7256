/*
 * Manages an email and password login form held in an already inflated view, plus a drop-down list
 * of earlier accounts. The constructor binds the views, attaches input filters, text watchers and
 * click handlers, then loads saved accounts from LastLoginManager and prefills the email field.
 * Typing resets each field to its hint state, while getEmail and getPassword run the validators
 * that switch a field into its error state. The historyAccounts list is shared with the popup
 * builder, which removes entries from it when the user deletes a row.
 */
package com.gs.account

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class AccountInputPanel(activity: Activity, rootView: View) {
    /**
     * Only the popup and validation methods read the activity through this weak reference; if it
     * has been cleared, showHistoryPopup returns without showing anything and the validators fall
     * back to fixed colour values.
     */
    private val activityRef = WeakReference(activity)
    /**
     * Holds only saved accounts that pass InputValidator.isValidEmail, in the order
     * LastLoginManager returns them; the first entry is used to prefill the email field.
     */
    private val historyAccounts = mutableListOf<String>()

    private var emailInputLayout: LinearLayout? = null
    private var etEmail: EditText? = null
    private var emailClear: ImageView? = null
    private var emailAlert: ImageView? = null
    private var tvErrorEmail: TextView? = null

    private var passwordInputLayout: LinearLayout? = null
    private var etPassword: EditText? = null
    private var tvErrorPassword: TextView? = null
    private var passwordAlert: ImageView? = null
    private var passwordClear: ImageView? = null
    private var passwordEye: ImageView? = null

    private var emailMore: FrameLayout? = null
    private var emailMoreIcon: ImageView? = null
    private var historyPopup: PopupWindow? = null

    interface ValidityListener {
        fun setPasswordValid(valid: Boolean)
    }

    /**
     * Called on every password edit with whether the text has at least six characters; it is not
     * called from validatePassword.
     */
    var listener: ValidityListener? = null

    init {
        emailInputLayout = rootView.findViewById(R.id.ll_email)
        etEmail = rootView.findViewById(R.id.et_email)
        emailClear = rootView.findViewById(R.id.iv_email_clear)
        emailAlert = rootView.findViewById(R.id.iv_email_alert)
        tvErrorEmail = rootView.findViewById(R.id.tv_tips_email)

        passwordInputLayout = rootView.findViewById(R.id.ll_password)
        etPassword = rootView.findViewById(R.id.et_password)
        tvErrorPassword = rootView.findViewById(R.id.tv_tips_password)
        passwordAlert = rootView.findViewById(R.id.iv_password_alert)
        passwordClear = rootView.findViewById(R.id.iv_password_clear)
        passwordEye = rootView.findViewById(R.id.iv_password_eye)

        emailMore = rootView.findViewById(R.id.fl_email_more)
        emailMoreIcon = rootView.findViewById(R.id.iv_email_more)

        // Focus change listener
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus && historyPopup?.isShowing == true) {
                historyPopup?.dismiss()
            }
        }
        etEmail?.onFocusChangeListener = focusListener
        etPassword?.onFocusChangeListener = focusListener

        // Email filter
        val emailFilter: InputFilter = InputFilter.LengthFilter(50)
        // Android applies filters in array order, so the noChineseFilter runs before the
        // 50-character cap.
        etEmail?.filters = arrayOf(InputFilters.noChineseFilter(), emailFilter)

        etEmail?.setOnClickListener {
            if (historyPopup?.isShowing == true) {
                historyPopup?.dismiss()
            }
        }

        emailClear?.setOnClickListener { etEmail?.setText("") }

        // Email text change
        etEmail?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Any edit clears an earlier error and shows the neutral hint again; an empty field
            // hides both the tip and the clear button.
            override fun afterTextChanged(s: Editable?) {
                emailAlert?.visibility = View.GONE
                tvErrorEmail?.visibility = View.VISIBLE
                tvErrorEmail?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                tvErrorEmail?.setText(activity.resources.getString(R.string.hw_inputBox_email_hint))
                if ("" != s?.toString()) {
                    emailClear?.visibility = View.VISIBLE
                } else {
                    emailClear?.visibility = View.GONE
                    tvErrorEmail?.visibility = View.GONE
                }
            }
        })

        // Password filter
        val pwFilter: InputFilter = InputFilter.LengthFilter(20)
        // The password field gets the same filter order with a 20-character cap.
        etPassword?.filters = arrayOf(InputFilters.noChineseFilter(), pwFilter)
        etPassword?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                passwordAlert?.visibility = View.GONE
                tvErrorPassword?.visibility = View.VISIBLE
                tvErrorPassword?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                tvErrorPassword?.setText(activity.resources.getString(R.string.hw_inputBox_password_hint))
                if ("" != s?.toString()) {
                    passwordClear?.visibility = View.VISIBLE
                    passwordEye?.visibility = View.VISIBLE
                } else {
                    passwordClear?.visibility = View.GONE
                    passwordEye?.visibility = View.GONE
                    tvErrorPassword?.visibility = View.GONE
                }
                // Example: five characters report false and six report true. This check is
                // separate from the rule used by InputValidator.isValidPassword.
                val len = s?.length ?: 0
                listener?.setPasswordValid(len >= 6)
            }
        })

        passwordClear?.setOnClickListener { etPassword?.setText("") }

        passwordEye?.setOnClickListener {
            // Checks identity against the shared HideReturnsTransformationMethod instance. Any
            // other transformation, including the one the field starts with, counts as hidden, so
            // the first tap reveals the text.
            if (etPassword?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
                showPassword()
            } else {
                hidePassword()
            }
        }

        emailMore?.setOnClickListener {
            if (historyPopup?.isShowing == true) {
                historyPopup?.dismiss()
            } else {
                showHistoryPopup()
            }
        }

        // Load last login info
        val info = LastLoginManager.getLastLoginInfo()
        // Saved entries that fail email validation are dropped here, so they never appear in the
        // field or the popup.
        if (info.historyAccount.isNotEmpty()) {
            for (account in info.historyAccount) {
                if (InputValidator.isValidEmail(account)) {
                    historyAccounts.add(account)
                }
            }
        }
        // With exactly one saved account the field is prefilled and the "more" button stays hidden
        // by the else branch below. With none, the field stays empty.
        if (historyAccounts.size == 1) {
            etEmail?.setText(historyAccounts.get(0))
        }
        // setText triggers the email watcher defined above, which runs afterwards and sets the
        // clear button's visibility again from the new text.
        if (historyAccounts.size > 1) {
            emailMore?.visibility = View.VISIBLE
            emailMore?.setClickable(true)
            emailMore?.setFocusable(true)
            emailClear?.visibility = View.GONE
            etEmail?.setText(historyAccounts.get(0))
        } else {
            emailMore?.visibility = View.GONE
        }
    }

    /**
     * Builds one row per account inside a vertical LinearLayout wrapped in a ScrollView, so more
     * than five rows can scroll inside the height the popup is given. The history argument is the
     * shared historyAccounts list, so deletions made here persist for later openings of the popup.
     */
    private fun createHistoryView(activity: Activity, history: MutableList<String>, emailInput: EditText): View {
        val popupLayout = LinearLayout(activity)
        popupLayout.setBackgroundColor(0)
        // Each row is as wide as the whole email box (or the bare field if the box view is
        // missing) and as tall as the email field.
        val params = LinearLayout.LayoutParams(
            if (emailInputLayout != null) emailInputLayout!!.width else emailInput.width,
            emailInput.height
        )

        for (account in history) {
            val itemView = activity.layoutInflater.inflate(R.layout.qg_view_login_item, null)
            val tvAccount = itemView.findViewById(R.id.qg_txt_login_item) as TextView
            tvAccount.setText(account)
            // Picking an account closes the popup and resets the tip to the hint. setText then
            // also fires the email watcher.
            tvAccount.setOnClickListener {
                historyPopup?.dismiss()
                if (emailAlert != null && tvErrorEmail != null) {
                    emailAlert?.visibility = View.GONE
                    tvErrorEmail?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                    tvErrorEmail?.setText(activity.resources.getString(R.string.hw_inputBox_email_hint))
                }
                emailInput.setText(tvAccount.getText().toString())
            }

            val deleteBtn = itemView.findViewById(R.id.qg_img_login_info_delete) as ImageView
            deleteBtn.setOnClickListener {
                val accountName = tvAccount.getText().toString()
                // If the deleted account is the one currently in the field, the field is emptied
                // so the removed value is not kept.
                if (emailInput.getText().toString() == accountName) {
                    emailInput.setText("")
                }
                itemView.setVisibility(View.GONE)
                popupLayout.removeView(itemView)
                // The account is removed from saved storage and from the in-memory list, so it is
                // gone both now and after the next launch.
                LastLoginManager.removeHistoryAccount(accountName)
                history.remove(accountName)
                // When the last row goes, the "more" icon is hidden and the popup closes, because
                // there is nothing left to drop down.
                if (popupLayout.childCount == 0) {
                    emailMoreIcon?.visibility = View.GONE
                    historyPopup?.dismiss()
                    history.clear()
                } else {
                    popupLayout.invalidate()
                    // The popup shrinks to the remaining row count, capped at five. Example: with
                    // 6 accounts and a 120 px field, deleting one leaves 5, so the height stays
                    // 600; deleting another gives 4 × 120 = 480.
                    historyPopup?.update(
                        if (emailInputLayout != null) emailInputLayout!!.width else emailInput.width,
                        emailInput.height * minOf(5, history.size)
                    )
                }
            }
            popupLayout.addView(itemView, params)
        }

        val popupParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupLayout.orientation = LinearLayout.VERTICAL
        popupLayout.setLayoutParams(popupParams)
        popupLayout.setPadding(1, 1, 1, 1)
        popupLayout.setBackgroundResource(R.drawable.qg_account_pop_bg)
        popupLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE)
        popupLayout.setDividerDrawable(activity.resources.getDrawable(R.drawable.qg_input_divider_s))
        // The row list has fixed padding, background and middle dividers, so each row is separated
        // from the next.
        popupLayout.invalidate()

        val scrollView = ScrollView(activity)
        scrollView.addView(popupLayout)
        return scrollView
    }

    private fun hideKeyboard(activity: Activity) {
        val imm = activity.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view's window token targets whatever window currently holds the keyboard, so
        // the keyboard closes no matter which field has focus.
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * A fresh popup and view tree are built on each opening, so the rows always reflect the
     * current historyAccounts.
     */
    private fun showHistoryPopup() {
        val activity = activityRef.get() ?: return
        val emailInput = etEmail ?: return
        hideKeyboard(activity)
        val popupView = createHistoryView(activity, historyAccounts, emailInput)
        val width = if (emailInputLayout != null) emailInputLayout!!.width else emailInput.width
        // Height is the field height times the account count, capped at five rows. Example: 3
        // accounts and a 120 px field give 360; 8 accounts give 600 and the rest scroll.
        val height = emailInput.height * minOf(5, historyAccounts.size)
        historyPopup = PopupWindow(popupView, width, height)
        // With the keyboard not needed, the popup is laid out without an input method and drops
        // down directly below the email field.
        historyPopup?.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED)
        historyPopup?.showAsDropDown(emailInput)
    }

    fun showPassword() {
        etPassword?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        // After swapping the transformation, the cursor is placed at the end of the text; an empty
        // field gives position 0.
        etPassword?.setSelection(etPassword?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_open)
    }

    fun getEmail(): String {
        // Returns an empty string both for an invalid address and for an empty field, and as a
        // side effect switches the field into its error or normal state.
        return if (validateEmail()) etEmail?.text.toString() else ""
    }

    fun hidePassword() {
        etPassword?.transformationMethod = PasswordTransformationMethod.getInstance()
        etPassword?.setSelection(etPassword?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_close)
    }

    fun getPassword(): String {
        // Works like getEmail: an invalid password gives an empty string and shows the error
        // state.
        return if (validatePassword()) etPassword?.text.toString() else ""
    }

    private fun validateEmail(): Boolean {
        val email = etEmail?.text.toString()
        val isValid = InputValidator.isValidEmail(email)
        if (!isValid) {
            emailAlert?.visibility = View.VISIBLE
            tvErrorEmail?.visibility = View.VISIBLE
            tvErrorEmail?.setTextColor(
                activityRef.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: -256
            )
            // The message depends on the cause: one for an empty field, another for text that
            // fails validation.
            tvErrorEmail?.setText(
                if (TextUtils.isEmpty(email)) R.string.hw_error_email_empty
                else R.string.hw_error_email_invalid
            )
        } else {
            emailAlert?.visibility = View.GONE
            tvErrorEmail?.setTextColor(
                activityRef.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: -1
            )
            tvErrorEmail?.setText(activityRef.get()?.resources?.getString(R.string.hw_inputBox_email_hint))
        }
        // The box background shows the result, so it remains in the error style until the next
        // validation passes.
        emailInputLayout?.setBackgroundResource(
            if (isValid) R.drawable.hw_inputbox_bg_normal else R.drawable.hw_inputbox_bg_error
        )
        return isValid
    }

    /**
     * Same flow as validateEmail but uses InputValidator.isValidPassword, whose rule may differ
     * from the six-character check reported to the listener.
     */
    private fun validatePassword(): Boolean {
        val password = etPassword?.text.toString()
        val isValid = InputValidator.isValidPassword(password)
        if (!isValid) {
            passwordAlert?.visibility = View.VISIBLE
            tvErrorPassword?.visibility = View.VISIBLE
            tvErrorPassword?.setTextColor(
                activityRef.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: -256
            )
            tvErrorPassword?.setText(
                if (TextUtils.isEmpty(password)) R.string.hw_error_password_empty
                else R.string.hw_error_password_invalid
            )
        } else {
            passwordAlert?.visibility = View.GONE
            tvErrorPassword?.setTextColor(
                activityRef.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: -1
            )
            tvErrorPassword?.setText(R.string.hw_inputBox_password_hint)
        }
        passwordInputLayout?.setBackgroundResource(
            if (isValid) R.drawable.hw_inputbox_bg_normal else R.drawable.hw_inputbox_bg_error
        )
        return isValid
    }

    fun dismissPopup() {
        // Does nothing if the popup was never created or is already closed.
        historyPopup?.dismiss()
    }
}
