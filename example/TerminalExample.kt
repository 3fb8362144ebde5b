/*
 * Runs one terminal command from the command line against the server named by the first argument.
 * It stores the hardware code and sign-in flag in the shared LocalInfo instance, builds a
 * DorreLixTerminalClient over createUserApi and branches on the fourth argument. Results arrive on
 * callbacks, and every callback defined here ends in finish, which prints one line and releases
 * the latch the main thread waits on. Commands that need the terminal's current status fetch it
 * first and hand it on through then, which sends any error to the same printing callback.
 */
package com.dorrelix.example

import com.dorrelix.common.http.callback.IEZIoTResultCallback
import com.dorrelix.common.http.callback.IResultCallback
import com.dorrelix.common.utils.LocalInfo
import com.dorrelix.user.client.DorreLixTerminalClient
import com.dorrelix.user.http.api.createUserApi
import com.dorrelix.user.model.terminal.DorreLixUserTerminal
import com.dorrelix.user.model.terminal.DorreLixUserTerminalStatus
import java.util.concurrent.CountDownLatch
import kotlin.system.exitProcess

/**
 * An app's part: <baseUrl> <hardwareCode> <loggedIn> then a command, as README.md tells
 */
fun main(args: Array<String>) {
    // The arguments are indexed without checks, so a missing one throws before any request is
    // made.
    LocalInfo.getInstance().hardwareCode = args[1]
    LocalInfo.getInstance().isLogin = args[2].toBoolean()
    val client = DorreLixTerminalClient(createUserApi(args[0]))
    val command = args.drop(3)
    // smsCode, smsType and tempId follow the command, or the signs for delete.
    val sms = command.drop(if (command[0] == "delete") 2 else 1)
    val smsCode = sms.getOrNull(0)
    // A missing type gives null, but a type that is not a number throws here.
    val smsType = sms.getOrNull(1)?.toInt()
    // One count is enough because each command ends in exactly one finish call.
    val done = CountDownLatch(1)

    fun finish(line: String) {
        println(line)
        done.countDown()
    }

    val result = object : IResultCallback {
        override fun onSuccess() = finish("success")

        override fun onError(errorCode: Int, errorDesc: String?) = finish("error $errorCode $errorDesc")
    }

    // This adapts a data callback to a next step, so that a failed status read reports through the
    // same error line as the main call.
    fun <T> then(next: (T) -> Unit) = object : IEZIoTResultCallback<T> {
        override fun onSuccess(result: T) = next(result)

        override fun onError(errorCode: Int, errorDesc: String?) = result.onError(errorCode, errorDesc)
    }

    // enableTerminal and a logged-in delTerminalsList take the status read first.
    fun withStatus(job: (DorreLixUserTerminalStatus) -> Unit) = client.getTerminalEnableStatus(then(job))

    when (command[0]) {
        "status" -> client.getTerminalEnableStatus(then { finish("binded ${it.terminalBinded} enabled ${it.terminalEnable}") })
        "enable", "disable" -> withStatus { client.enableTerminal(command[0] == "enable", it, smsCode, smsType, result) }
        "list" -> client.getTerminalsList(command[1].toInt(), command[2].toInt(), then { list -> finish(list.joinToString(",") { it.sign }.ifEmpty { "no terminals" }) })
        "delete" -> {
            val terminals = command[1].split(",").map { DorreLixUserTerminal(it) }
            if (LocalInfo.getInstance().isLogin) {
                // When logged in, the status read first is passed and tempId is null. When logged
                // out, the status is null and tempId is the third value after the signs.
                withStatus { client.delTerminalsList(terminals, it, smsCode, smsType, null, result) }
            } else {
                client.delTerminalsList(terminals, null, smsCode, smsType, sms.getOrNull(2), result)
            }
        }
        else -> finish("unknown command ${command[0]}")
    }
    done.await()
    // The exit status is 0 even when the printed line is an error.
    exitProcess(0)
}
