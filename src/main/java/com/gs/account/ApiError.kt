package com.gs.account

/**
 * An account server error: the answer's code and message, or a negative code when no answer came.
 */
class ApiError(val code: Int, val message: String)
