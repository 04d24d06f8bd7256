package com.gs.account

/**
 * EventBus payload of the account screens, e.g. "action.login_failed".
 */
class ActionEvent(val action: String, val message: String)
