package com.dorrelix.user.model.account

/**
 * What an SMS code is for; the name is what is sent.
 */
enum class DorreLixUserBizType {
    TERMINAL_BIND,
    TERMINAL_DELETE
}
