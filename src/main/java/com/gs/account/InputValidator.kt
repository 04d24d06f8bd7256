package com.gs.account

import android.util.Patterns

/**
 * Rules of the account inputs: an email address of at most 50 characters; a password of 6 to 20
 * visible ASCII characters (no spaces); a code of 6 digits.
 */
object InputValidator {
    private val PASSWORD = Regex("[\\x21-\\x7E]{6,20}")
    private val CODE = Regex("\\d{6}")

    fun isValidEmail(email: String): Boolean = email.length <= 50 && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isValidPassword(password: String): Boolean = PASSWORD.matches(password)

    fun isValidCode(code: String): Boolean = CODE.matches(code)
}
