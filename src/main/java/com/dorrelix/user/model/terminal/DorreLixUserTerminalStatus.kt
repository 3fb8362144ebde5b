package com.dorrelix.user.model.terminal

/**
 * This terminal's status
 * @param terminalBinded "1" bound, "0" not bound
 * @param terminalEnable "1" enabled, "0" disabled
 */
data class DorreLixUserTerminalStatus(var terminalBinded: String? = null, var terminalEnable: String? = null)
