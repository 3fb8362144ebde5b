package com.dorrelix.common.http.core.adapter.call

/**
 * Hears an [EzvizCall]: [onPrepare] before it is sent, then [onResponse] for a successful answer or
 * [onFailure] with an error code.
 */
interface EzvizCallback<T> {
    fun onPrepare(call: EzvizCall<T>?)

    fun onResponse(call: EzvizCall<T>?, result: T?)

    /**
     * throwable is null when the server answered with a meta code other than 200.
     */
    fun onFailure(call: EzvizCall<T>?, throwable: Throwable?, errorCode: Int, errorDesc: String?)
}
