/*
 * Wraps the UserApi terminal requests for the device identified by LocalInfo's hardwareCode, and
 * turns each asynchronous EzvizCallback result into one call on the caller's IResultCallback or
 * IEZIoTResultCallback. Callers first fetch the status with getTerminalEnableStatus, because both
 * enableTerminal and delTerminalsList branch on its terminalBinded flag to decide whether an SMS
 * code must go with the request. Argument checks fail synchronously through onError with code
 * 100011, before any request is sent. A response with no payload is reported as 100013. The class
 * holds no state beyond the injected UserApi.
 */
package com.dorrelix.user.client

import com.dorrelix.common.http.bean.BaseRespV3
import com.dorrelix.common.http.callback.IEZIoTResultCallback
import com.dorrelix.common.http.callback.IResultCallback
import com.dorrelix.common.http.core.adapter.call.EzvizCall
import com.dorrelix.common.http.core.adapter.call.EzvizCallback
import com.dorrelix.common.utils.LocalInfo
import com.dorrelix.user.http.api.UserApi
import com.dorrelix.user.http.bean.GetTerminalListResp
import com.dorrelix.user.http.bean.GetTerminalStatusResp
import com.dorrelix.user.model.account.DorreLixUserBizType
import com.dorrelix.user.model.terminal.DorreLixUserTerminal
import com.dorrelix.user.model.terminal.DorreLixUserTerminalStatus

/**
 * 终端管理，包括终端禁用/启用、查看终端列表、删除终端
 */

class DorreLixTerminalClient(private val mUserApi: UserApi) {

    /**
     * 终端禁用 / 启用
     * @param enable 是否启用终端，true启用，false禁用
     * @param terminalStatus 终端状态信息，调getTerminalEnableStatus获取
     * @param smsCode 验证码，已关联时可为null
     * @param smsType 验证码类型（1 或 3），已关联时可为null
     */
    fun enableTerminal(
        enable: Boolean,
        terminalStatus: DorreLixUserTerminalStatus,
        smsCode: String?,
        smsType: Int?,
        iResultCallback: IResultCallback
    ) {
        // Only the exact string "0" takes the bind-first path; any other value, including "1",
        // goes straight to the enable request.
        if (terminalStatus.terminalBinded == "0") {
            // 未关联需先绑定再启用
            if (smsCode == null || smsType == null) {
                // Both the code and the type are required to bind, and this check runs before any
                // network call, so onError fires before enableTerminal returns.
                iResultCallback.onError(100011, "smsCode or smsType is null")
                return
            }
            // Only SMS types 1 and 3 pass; for example, smsType 2 stops here with error 100011 and
            // no request is sent.
            if (smsType != 1 && smsType != 3) {
                iResultCallback.onError(100011, "smsType is error")
                return
            }

            // Binds this device's hardware code with the SMS code under the TERMINAL_BIND business
            // type; the enable request is chained only after this call reports a response.
            mUserApi.bindTerminal(
                LocalInfo.getInstance().hardwareCode,
                smsType,
                smsCode,
                DorreLixUserBizType.TERMINAL_BIND.toString(),
                ""
            ).enqueue(object : EzvizCallback<BaseRespV3> {
                override fun onPrepare(call: EzvizCall<BaseRespV3>?) {

                }

                // The response body is not inspected, so reaching onResponse counts as a
                // successful bind. The two-argument overload then sends the actual enable or
                // disable request, so the caller gets one final onSuccess or onError covering both
                // steps.
                override fun onResponse(call: EzvizCall<BaseRespV3>?, result: BaseRespV3?) {
                    enableTerminal(enable, iResultCallback)
                }

                override fun onFailure(
                    call: EzvizCall<BaseRespV3>?,
                    throwable: Throwable?,
                    errorCode: Int,
                    errorDesc: String?
                ) {
                    // A failed bind skips the enable request entirely and passes the server error
                    // code and text straight through.
                    iResultCallback.onError(errorCode, errorDesc)
                }
            })
        } else {
            // 已关联直接启用禁用
            enableTerminal(enable, iResultCallback)
        }
    }

    /**
     * Both branches of the public enableTerminal use this method. Overload resolution picks it by
     * its two parameters, so the call inside onResponse does not recurse into the public method.
     */
    private fun enableTerminal(
        enable: Boolean,
        iResultCallback: IResultCallback
    ) {
        // The flag travels as an integer: true becomes 1 and false becomes 0.
        mUserApi.enableTerminal(
            LocalInfo.getInstance().hardwareCode,
            if (enable) 1 else 0
        ).enqueue(object : EzvizCallback<BaseRespV3> {
            override fun onPrepare(call: EzvizCall<BaseRespV3>?) {

            }

            override fun onResponse(call: EzvizCall<BaseRespV3>?, result: BaseRespV3?) {
                // Success is reported without reading result, so any delivered response counts as
                // success.
                iResultCallback.onSuccess()
            }

            override fun onFailure(
                call: EzvizCall<BaseRespV3>?,
                throwable: Throwable?,
                errorCode: Int,
                errorDesc: String?
            ) {
                iResultCallback.onError(errorCode, errorDesc)
            }
        })
    }

    /**
     * 获取终端的禁用启用状态以及是否已关联
     */
    fun getTerminalEnableStatus(iezIoTResultCallback: IEZIoTResultCallback<DorreLixUserTerminalStatus>) {
        mUserApi.getTerminalStatus(LocalInfo.getInstance().hardwareCode).enqueue(object : EzvizCallback<GetTerminalStatusResp> {
            override fun onPrepare(call: EzvizCall<GetTerminalStatusResp>?) {

            }

            override fun onResponse(call: EzvizCall<GetTerminalStatusResp>?, result: GetTerminalStatusResp?) {
                // A null response and a response without terminalStatus both end in error 100013
                // with an empty message, so onSuccess always receives a non-null status.
                result?.terminalStatus?.let {
                    iezIoTResultCallback.onSuccess(it)
                } ?: iezIoTResultCallback.onError(100013, "")
            }

            override fun onFailure(
                call: EzvizCall<GetTerminalStatusResp>?,
                throwable: Throwable?,
                errorCode: Int,
                errorDesc: String?
            ) {
                iezIoTResultCallback.onError(errorCode, errorDesc)
            }
        })
    }

    /**
     * 获取终端列表
     */
    fun getTerminalsList(offset: Int, page: Int, iezIoTResultCallback: IEZIoTResultCallback<List<DorreLixUserTerminal>>) {
        // The arguments go to the API in the order page, offset, which is the reverse of this
        // method's parameter order.
        mUserApi.getTerminalsList(
            page, offset
        ).enqueue(object : EzvizCallback<GetTerminalListResp> {
            override fun onPrepare(call: EzvizCall<GetTerminalListResp>?) {

            }

            override fun onResponse(call: EzvizCall<GetTerminalListResp>?, result: GetTerminalListResp?) {
                // Only a missing list maps to 100013; an empty list is still non-null and is
                // delivered through onSuccess.
                result?.dorreLixUserTerminals?.let {
                    iezIoTResultCallback.onSuccess(it)
                } ?: iezIoTResultCallback.onError(100013, "")
            }

            override fun onFailure(
                call: EzvizCall<GetTerminalListResp>?,
                throwable: Throwable?,
                errorCode: Int,
                errorDesc: String?
            ) {
                iezIoTResultCallback.onError(errorCode, errorDesc)
            }
        })
    }

    /**
     * 删除终端
     * @param terminals 要删除的终端列表
     * @param terminalStatus 终端状态信息，调getTerminalEnableStatus获取，未登录状态可为null
     * @param smsCode 验证码，可为null
     * @param smsType 验证码类型（1 或 3），可为null
     * @param tempId 未登录时必传
     */
    fun delTerminalsList(
        terminals: List<DorreLixUserTerminal>,
        terminalStatus: DorreLixUserTerminalStatus?,
        smsCode: String?,
        smsType: Int?,
        tempId: String?,
        iResultCallback: IResultCallback
    ) {
        // Joins the sign of each terminal with commas; for example, signs a, b and c give "a,b,c".
        // An empty terminals list leaves an empty string, which is still sent.
        var terminalsReq = ""
        for (terminal in terminals) {
            terminalsReq = if (terminalsReq.isEmpty()) {
                terminal.sign
            } else {
                "$terminalsReq,${terminal.sign}"
            }
        }

        // Login state and the bind flag choose among three endpoints. A logged-in, bound device
        // needs no code; a logged-in, unbound device needs the SMS code; a logged-out device needs
        // the SMS code plus tempId.
        if (LocalInfo.getInstance().isLogin) {
            // terminalStatus may be null on the logged-out path but is required here.
            if (terminalStatus == null) {
                iResultCallback.onError(100011, "terminalStatus is null")
                return
            }
            // Here only the exact string "1" counts as bound, and any other value falls into the
            // SMS branch. This is the opposite default from enableTerminal, which tests for "0".
            if (terminalStatus.terminalBinded == "1") {
                // 已关联直接删除终端
                mUserApi.deleteTerminalList(LocalInfo.getInstance().hardwareCode, terminalsReq).enqueue(object : EzvizCallback<BaseRespV3> {
                    override fun onPrepare(call: EzvizCall<BaseRespV3>?) {

                    }

                    override fun onResponse(call: EzvizCall<BaseRespV3>?, result: BaseRespV3?) {
                        iResultCallback.onSuccess()
                    }

                    override fun onFailure(
                        call: EzvizCall<BaseRespV3>?,
                        throwable: Throwable?,
                        errorCode: Int,
                        errorDesc: String?
                    ) {
                        iResultCallback.onError(errorCode, errorDesc)
                    }
                })
            } else {
                // 未关联需带验证码删除
                if (smsCode == null || smsType == null) {
                    iResultCallback.onError(100011, "smsCode or smsType is null")
                    return
                }
                if (smsType != 1 && smsType != 3) {
                    iResultCallback.onError(100011, "smsType is error")
                    return
                }
                // Sends the same sign list as the bound path, plus the SMS type and code under the
                // TERMINAL_DELETE business type.
                mUserApi.deleteTerminalListUnBind(
                    LocalInfo.getInstance().hardwareCode,
                    terminalsReq,
                    smsType,
                    smsCode,
                    DorreLixUserBizType.TERMINAL_DELETE.toString(),
                    ""
                ).enqueue(object : EzvizCallback<BaseRespV3> {
                    override fun onPrepare(call: EzvizCall<BaseRespV3>?) {

                    }

                    override fun onResponse(call: EzvizCall<BaseRespV3>?, result: BaseRespV3?) {
                        iResultCallback.onSuccess()
                    }

                    override fun onFailure(
                        call: EzvizCall<BaseRespV3>?,
                        throwable: Throwable?,
                        errorCode: Int,
                        errorDesc: String?
                    ) {
                        iResultCallback.onError(errorCode, errorDesc)
                    }
                })
            }
        } else {
            // 未登录需带验证码和tempId删除
            if (smsCode == null || smsType == null || tempId == null) {
                // A null tempId also lands here and is reported with the same message as a missing
                // SMS code or type.
                iResultCallback.onError(100011, "smsCode or smsType is null")
                return
            }
            if (smsType != 1 && smsType != 3) {
                iResultCallback.onError(100011, "smsType is error")
                return
            }
            // Unlike the logged-in endpoints, this one takes tempId as the last argument in place
            // of an empty string.
            mUserApi.deleteTerminalListUnLogin(
                LocalInfo.getInstance().hardwareCode,
                terminalsReq,
                smsType,
                smsCode,
                DorreLixUserBizType.TERMINAL_DELETE.toString(),
                tempId
            ).enqueue(object : EzvizCallback<BaseRespV3> {
                override fun onPrepare(call: EzvizCall<BaseRespV3>?) {

                }

                override fun onResponse(call: EzvizCall<BaseRespV3>?, result: BaseRespV3?) {
                    // As with the other delete branches, any delivered response is reported as
                    // success without checking its body.
                    iResultCallback.onSuccess()
                }

                override fun onFailure(
                    call: EzvizCall<BaseRespV3>?,
                    throwable: Throwable?,
                    errorCode: Int,
                    errorDesc: String?
                ) {
                    iResultCallback.onError(errorCode, errorDesc)
                }
            })
        }
    }

}
