package com.dorrelix.common.http.callback

/**
 * Result of a request that returns no data.
 */
interface IResultCallback {
    fun onSuccess()

    /**
     * errorDesc may be null, for example for a meta without a message.
     */
    fun onError(errorCode: Int, errorDesc: String?)
}
