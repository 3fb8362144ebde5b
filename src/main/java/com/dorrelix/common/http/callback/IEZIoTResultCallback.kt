package com.dorrelix.common.http.callback

/**
 * Result of a request that returns [T].
 */
interface IEZIoTResultCallback<T> {
    fun onSuccess(result: T)

    /**
     * errorDesc may be null, for example for a meta without a message.
     */
    fun onError(errorCode: Int, errorDesc: String?)
}
