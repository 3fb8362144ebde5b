package com.dorrelix.common.http.bean

/**
 * The base of every response: a meta whose code 200 means success.
 */
open class BaseRespV3 {
    /**
     * Null when the answer has no meta; the adapter then reports code 0.
     */
    var meta: Meta? = null

    class Meta {
        var code = 0
        var message: String? = null
    }
}
