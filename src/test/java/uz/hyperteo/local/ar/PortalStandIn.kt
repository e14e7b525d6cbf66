package uz.hyperteo.local.ar

import java.io.File
import java.net.ServerSocket
import java.net.Socket

/**
 * The portal stand-in (stubs/portal.py) run on a free port of this machine, with the app's portal.base setting
 * pointing at it and [env] in its environment; [stop] and [start] take it down and bring it back on the same port,
 * [close] ends it.
 */
class PortalStandIn(private val env: Map<String, String> = emptyMap()) : AutoCloseable {
    /**
     * Port 0 lets the OS pick a free port; the socket closes at once so the stub can bind it.
     */
    val port = ServerSocket(0).use { it.localPort }
    val base = "http://127.0.0.1:$port/"
    private var process: Process? = null

    init {
        start()
        // Set only after start() returns, when the portal already answers.
        System.setProperty("portal.base", base)
    }

    fun start() {
        process = ProcessBuilder("python3", "stubs/portal.py", "$port").redirectErrorStream(true)
            .apply { environment().putAll(env) }
            .redirectOutput(ProcessBuilder.Redirect.appendTo(File("target/portal.log"))).start()
        // Polls every 50 ms for up to 10 s and fails early if the process has died.
        val end = System.currentTimeMillis() + 10_000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(process!!.isAlive && System.currentTimeMillis() < end) { "the portal stand-in did not start, see target/portal.log" }
            Thread.sleep(50)
        }
    }

    fun stop() {
        // waitFor frees the port before start() binds it again.
        process?.apply { destroy(); waitFor() }
        process = null
    }

    override fun close() {
        stop()
        // Cleared so later tests do not reach a stopped portal.
        System.clearProperty("portal.base")
    }
}
