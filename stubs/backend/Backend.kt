// Stand-in for the app's backend (not served here): on this machine, at the port of API_LIST_URL, it
// serves backend.json's API URLs at /api and its app config elsewhere, encrypted as libv2ray decrypts.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quametro.freevpn.ui.API_LIST_URL
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.util.Base64

object Backend {
    private var server: HttpServer? = null

    /** What it serves, read again at each start; a missing entry answers 404. */
    lateinit var data: JsonObject

    fun start() {
        data = JsonParser.parseString(File("stubs/backend/backend.json").readText()).asJsonObject
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("127.0.0.1", URI(API_LIST_URL).port), 0).apply {
            createContext("/") {
                val body = data[if (it.requestURI.path == "/api") "apis" else "config"]
                    ?.let { value -> Base64.getEncoder().encode(value.toString().toByteArray()) }
                it.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                it.responseBody.use { out -> out.write(body ?: byteArrayOf()) }
            }
            start()
        }
    }
}
