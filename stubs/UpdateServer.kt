// Stand-in for the update server that UpdateChecker reads, which can't be had here: a small HTTP
// server on this machine serving the latest version text (a leading [Q] or ［Q］ marks a forced
// update), the update log and an APK file, from values that a test or the start sets. A null value
// answers 404.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class UpdateServer {
    @Volatile var latest: String? = null
    @Volatile var log: String? = null
    @Volatile var apk: ByteArray? = null

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    val checkUrl get() = "$baseUrl/update/check.txt"
    val logUrl get() = "$baseUrl/update/update.txt"
    val apkUrl get() = "$baseUrl/download/app.apk"

    init {
        server.createContext("/update/check.txt") { send(it, latest?.toByteArray(Charsets.UTF_8)) }
        server.createContext("/update/update.txt") { send(it, log?.toByteArray(Charsets.UTF_8)) }
        server.createContext("/download/app.apk") { send(it, apk) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Sends the bytes with their length, so that the download can show its progress. */
    private fun send(ex: HttpExchange, bytes: ByteArray?) {
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1)
        } else {
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        ex.close()
    }
}
