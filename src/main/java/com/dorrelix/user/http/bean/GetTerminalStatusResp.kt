/*
 * Gson fills the status from the terminalStatus key and leaves it null when the key is absent.
 */
package com.dorrelix.user.http.bean

import com.dorrelix.common.http.bean.BaseRespV3
import com.dorrelix.user.model.terminal.DorreLixUserTerminalStatus

class GetTerminalStatusResp : BaseRespV3() {
    var terminalStatus: DorreLixUserTerminalStatus? = null
}
