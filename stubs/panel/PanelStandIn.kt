// Stand-in for the panel server, which can't be had here: a small HTTP server on loopback that
// answers the splash screen's update check (the panel base URL, "/") with the update document in
// update.json beside this file. Any other path gets 404.
package panel

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class PanelStandIn(private val document: File = File("stubs/panel/update.json"), port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base URL to put in the panel_url setting. */
    val url: String get() = "http://" + server.address.address.hostAddress + ":" + server.address.port + "/"

    init {
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path == "/") document.readBytes() else null
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1L)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
    }

    fun start(): PanelStandIn = apply { server.start() }

    fun stop() = server.stop(0)
}
