package com.gs.account

/**
 * Result of an account server request, delivered on the main thread.
 */
interface ResponseCallback<T> {
    fun onSuccess(data: T)
    fun onFailed(error: ApiError)
}
