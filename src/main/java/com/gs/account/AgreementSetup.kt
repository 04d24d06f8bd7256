package com.gs.account

/**
 * Before the agreement is shown, the init data (which decides it) must be loaded.
 */
object AgreementSetup {
    fun prepare() = AccountApi.initialize()
}
