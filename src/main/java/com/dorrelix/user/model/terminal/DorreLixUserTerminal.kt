package com.dorrelix.user.model.terminal

/**
 * A terminal of the account, named by its sign.
 */
data class DorreLixUserTerminal(val sign: String)
