/*
 * Tests DorreLixTerminalClient end to end against the in-memory account server from the stubs
 * package, which is started on a free port for each test instance and stopped after each test.
 * call turns the client's callbacks into a blocking result through a CompletableFuture, and run
 * adapts IResultCallback to it. on sets the hardware code and sign-in flag in the LocalInfo
 * singleton, and later requests are made under those values. Each test compares the objects or
 * "code message" strings that call returns.
 */
package com.dorrelix.user.client

import com.dorrelix.common.http.callback.IEZIoTResultCallback
import com.dorrelix.common.http.callback.IResultCallback
import com.dorrelix.common.http.core.adapter.EzvizCallAdapterFactory
import com.dorrelix.common.utils.LocalInfo
import com.dorrelix.stubs.SMS_CODE_ERROR
import com.dorrelix.stubs.startAccountServer
import com.dorrelix.user.http.api.createUserApi
import com.dorrelix.user.model.terminal.DorreLixUserTerminal
import com.dorrelix.user.model.terminal.DorreLixUserTerminalStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class DorreLixTerminalClientTest {
    /**
     * Port 0 takes a free port. SMS is the only code this server accepts.
     */
    private val server = startAccountServer(0, SMS)
    private val client = DorreLixTerminalClient(createUserApi("http://localhost:${server.address.port}/"))

    @After
    fun stopServer() = server.stop(0)

    /** Waits for the callback: the result, or "errorCode errorDesc". */
    private fun <T> call(job: (IEZIoTResultCallback<T>) -> Unit): Any? {
        val answer = CompletableFuture<Any?>()
        job(object : IEZIoTResultCallback<T> {
            override fun onSuccess(result: T) {
                answer.complete(result)
            }

            override fun onError(errorCode: Int, errorDesc: String?) {
                answer.complete("$errorCode $errorDesc")
            }
        })
        // The wait lasts at most ten seconds, and a callback that never fires fails the test with
        // a TimeoutException. Only the first complete call counts. Errors become strings such as
        // "100011 smsType is error", so assertEquals can compare them like results.
        return answer.get(10, TimeUnit.SECONDS)
    }

    private fun run(job: (IResultCallback) -> Unit) = call<String> { callback ->
        job(object : IResultCallback {
            override fun onSuccess() = callback.onSuccess(SUCCESS)

            override fun onError(errorCode: Int, errorDesc: String?) = callback.onError(errorCode, errorDesc)
        })
    }

    /**
     * LocalInfo is one shared instance, so these values hold for every call until on is called
     * again.
     */
    private fun on(hardwareCode: String, login: Boolean = true) {
        LocalInfo.getInstance().hardwareCode = hardwareCode
        LocalInfo.getInstance().isLogin = login
    }

    /**
     * If the status read fails, call returns a string and this cast throws.
     */
    private fun status() = call<DorreLixUserTerminalStatus> { client.getTerminalEnableStatus(it) } as DorreLixUserTerminalStatus

    /**
     * The client takes offset before page, and the test below expects (1, 2) to skip one terminal
     * and return two.
     */
    private fun list(offset: Int, page: Int) = call<List<DorreLixUserTerminal>> { client.getTerminalsList(offset, page, it) }

    private fun bind(hardwareCode: String) {
        on(hardwareCode)
        // Enabling an unbound terminal with the right code and type 1 is expected to bind it.
        assertEquals(SUCCESS, run { client.enableTerminal(true, status(), SMS, 1, it) })
    }

    private fun terminals(vararg signs: String) = signs.map { DorreLixUserTerminal(it) }

    @Test
    fun newTerminalIsNeitherBoundNorEnabled() {
        on("A")
        assertEquals(DorreLixUserTerminalStatus("0", "0"), status())
    }

    @Test
    fun enableBindsFirstThenDisableAndEnable() {
        on("A")
        // Disabling an unbound terminal with type 3 still binds it, leaving it bound but disabled.
        // Once it is bound, enabling needs no code or type.
        assertEquals(SUCCESS, run { client.enableTerminal(false, status(), SMS, 3, it) })
        assertEquals(DorreLixUserTerminalStatus("1", "0"), status())
        assertEquals(SUCCESS, run { client.enableTerminal(true, status(), null, null, it) })
        assertEquals(DorreLixUserTerminalStatus("1", "1"), status())
    }

    @Test
    fun listStartsAtOffsetAndHoldsAtMostPage() {
        listOf("A", "B", "C").forEach(::bind)
        // A, B and C are bound in that order. Offset 1 skips A, and page 2 takes B and C.
        assertEquals(terminals("B", "C"), list(1, 2))
    }

    @Test
    fun deleteFromBoundUnboundAndLoggedOutTerminals() {
        listOf("A", "B", "C", "D").forEach(::bind)
        on("A")
        // Logged in on bound A, deleting others needs no SMS. Unbound E needs a code and type 3.
        // Logged-out F passes no status, type 1 and a tempId. Afterwards the list is expected to
        // be empty.
        assertEquals(SUCCESS, run { client.delTerminalsList(terminals("B", "C"), status(), null, null, null, it) })
        on("E")
        assertEquals(SUCCESS, run { client.delTerminalsList(terminals("D"), status(), SMS, 3, null, it) })
        on("F", login = false)
        assertEquals(SUCCESS, run { client.delTerminalsList(terminals("A"), null, SMS, 1, "temp", it) })
        assertEquals(terminals(), list(0, 10))
    }

    @Test
    fun missingOrWrongArgumentsFailBeforeAnythingIsSent() {
        bind("A")
        on("B")
        // Each call below is expected to fail inside the client: with a null code or type, with
        // type 2, or with a null status while logged in. A null tempId when logged out gives the
        // same text as a null code.
        val unbound = status()
        val loggedIn = listOf(
            run { client.enableTerminal(true, unbound, null, 1, it) },
            run { client.enableTerminal(true, unbound, SMS, 2, it) },
            run { client.delTerminalsList(terminals("A"), null, SMS, 1, null, it) },
            run { client.delTerminalsList(terminals("A"), unbound, SMS, null, null, it) },
            run { client.delTerminalsList(terminals("A"), unbound, SMS, 2, null, it) }
        )
        on("B", login = false)
        val loggedOut = listOf(
            run { client.delTerminalsList(terminals("A"), null, SMS, 1, null, it) },
            run { client.delTerminalsList(terminals("A"), null, SMS, 2, "temp", it) }
        )
        assertEquals(
            listOf(NULL_SMS, WRONG_TYPE, "100011 terminalStatus is null", NULL_SMS, WRONG_TYPE, NULL_SMS, WRONG_TYPE),
            loggedIn + loggedOut
        )
        // An unchanged status for B and A still listed show that none of the failing calls reached
        // the server.
        assertEquals(unbound, status())
        assertEquals(terminals("A"), list(0, 10))
    }

    @Test
    fun wrongSmsCodeFromServerIsHandedOnWithNoEnableSent() {
        bind("A")
        // The stale status says unbound, so the client sends a request on which the server checks
        // the code. The unchanged ("1", "1") afterwards shows that no disable followed the
        // refusal.
        val stale = DorreLixUserTerminalStatus("0", "1")
        assertEquals("$SMS_CODE_ERROR sms code error", run { client.enableTerminal(false, stale, "000000", 1, it) })
        assertEquals(DorreLixUserTerminalStatus("1", "1"), status())
    }

    @Test
    fun httpErrorsAndUnreachableServersReachTheCallback() {
        on("A")
        // The base path under /none/ lies outside the server's /api/terminal/ context, so
        // HttpServer answers 404 with no JSON body.
        val wrongPath = DorreLixTerminalClient(createUserApi("http://localhost:${server.address.port}/none/"))
        assertEquals("404 Not Found", call<DorreLixUserTerminalStatus> { wrongPath.getTerminalEnableStatus(it) })
        // A port that was just freed has nothing listening, so the connection is refused and the
        // adapter reports ERROR_NETWORK followed by the exception message.
        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = DorreLixTerminalClient(createUserApi("http://localhost:$closedPort/"))
        val error = call<DorreLixUserTerminalStatus> { unreachable.getTerminalEnableStatus(it) }
        assertTrue(error.toString(), error.toString().startsWith("${EzvizCallAdapterFactory.ERROR_NETWORK} "))
    }

    private companion object {
        const val SMS = "123456"
        const val SUCCESS = "success"
        /**
         * Both argument errors share code 100011 and differ only in their text.
         */
        const val NULL_SMS = "100011 smsCode or smsType is null"
        const val WRONG_TYPE = "100011 smsType is error"
    }
}
