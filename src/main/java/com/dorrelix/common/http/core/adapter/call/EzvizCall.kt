package com.dorrelix.common.http.core.adapter.call

/**
 * A request to the account's server, sent by [enqueue].
 */
interface EzvizCall<T> {
    /**
     * Returns at once; the answer comes later through the callback.
     */
    fun enqueue(callback: EzvizCallback<T>)
}
