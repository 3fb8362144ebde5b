/*
 * Stand-in: sign-in itself is not rebuilt here. The app sets isLogin from its own sign-in, and
 * hardwareCode to this device's id.
 */
package com.dorrelix.common.utils

/**
 * This device's id and sign-in state, set by the app.
 */
class LocalInfo private constructor() {
    var hardwareCode = ""
    var isLogin = false

    companion object {
        /**
         * The only instance. Setting hardwareCode or isLogin changes it for every client at once.
         */
        private val instance = LocalInfo()

        fun getInstance() = instance
    }
}
