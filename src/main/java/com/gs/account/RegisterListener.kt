package com.gs.account

/**
 * Implemented by the activity that hosts RegisterFragment: it registers the account and sends the email code.
 */
interface RegisterListener {
    fun register(email: String, pwd: String, code: String?, referralCode: String)

    fun sendCode(email: String, type: Int)
}
