/*
 * Gson fills the list from the JSON key of the same name and leaves it null when the key is
 * absent.
 */
package com.dorrelix.user.http.bean

import com.dorrelix.common.http.bean.BaseRespV3
import com.dorrelix.user.model.terminal.DorreLixUserTerminal

class GetTerminalListResp : BaseRespV3() {
    var dorreLixUserTerminals: List<DorreLixUserTerminal>? = null
}
