/*
 * Stand-in for the account's HTTP server, which can't be had here: one account's terminals kept in
 * memory, served on the paths of UserApi. Run with the arguments <port> <smsCode>.
 */
package com.dorrelix.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

const val NOT_BOUND = 20001
const val SMS_CODE_ERROR = 20002
const val BIZ_TYPE_ERROR = 20003
const val TEMP_ID_EMPTY = 20004
const val NO_SUCH_CALL = 20005

/**
 * Starts the stand-in on [port] of this machine (0 for a free one); [smsCode] is the one SMS code it takes.
 */
fun startAccountServer(port: Int, smsCode: String): HttpServer {
    // Each bound terminal's sign, the hardware code that bound it, to its enabled flag, in the order of binding.
    val terminals = LinkedHashMap<String, Boolean>()
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/api/terminal/") { exchange ->
        val form = if (exchange.requestMethod == "POST") String(exchange.requestBody.readBytes()) else exchange.requestURI.rawQuery.orEmpty()
        val params = form.split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), Charsets.UTF_8)
        }
        val hardwareCode = params["hardwareCode"].orEmpty()
        val answer = mutableMapOf<String, Any>()
        fun checkSms(bizType: String) = when {
            params["smsCode"] != smsCode -> SMS_CODE_ERROR to "sms code error"
            params["bizType"] != bizType -> BIZ_TYPE_ERROR to "bizType error"
            else -> null
        }
        fun delete(refusal: Pair<Int, String>?) = refusal ?: run {
            params["terminals"].orEmpty().split(",").forEach { terminals.remove(it) }
            null
        }
        val notBound = if (hardwareCode in terminals) null else NOT_BOUND to "terminal not bound"
        val refusal = when (exchange.requestURI.path.removePrefix("/api/terminal/")) {
            "status" -> {
                answer["terminalStatus"] = mapOf(
                    "terminalBinded" to if (hardwareCode in terminals) "1" else "0",
                    "terminalEnable" to if (terminals[hardwareCode] == true) "1" else "0"
                )
                null
            }
            "bind" -> checkSms("TERMINAL_BIND") ?: run {
                terminals.putIfAbsent(hardwareCode, true)
                null
            }
            "enable" -> notBound ?: run {
                terminals[hardwareCode] = params["enable"] == "1"
                null
            }
            "list" -> {
                val offset = params["offset"]?.toIntOrNull() ?: 0
                val page = params["page"]?.toIntOrNull() ?: 0
                answer["dorreLixUserTerminals"] = terminals.keys.drop(offset).take(page).map { mapOf("sign" to it) }
                null
            }
            "delete" -> delete(notBound)
            "delete/unbind" -> delete(checkSms("TERMINAL_DELETE"))
            "delete/unlogin" -> delete(checkSms("TERMINAL_DELETE") ?: if (params["tempId"].isNullOrEmpty()) TEMP_ID_EMPTY to "tempId is empty" else null)
            else -> NO_SUCH_CALL to "no such call"
        }
        answer["meta"] = mapOf("code" to (refusal?.first ?: 200), "message" to (refusal?.second ?: "OK"))
        val bytes = Gson().toJson(answer).toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    return server
}

fun main(args: Array<String>) {
    val server = startAccountServer(args[0].toInt(), args[1])
    println("Account server stand-in at http://localhost:${server.address.port}/")
}
