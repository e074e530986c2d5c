// Stand-in for the app's backend (not served here): on this machine, at the port of API_LIST_URL, it
// serves backend.json's API URLs at /api and its app config elsewhere, encrypted as libv2ray decrypts.
package backend

import com.google.gson.JsonParser
import com.quametro.freevpn.ui.API_LIST_URL
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.util.Base64

object Backend {
    private var server: HttpServer? = null

    fun start() {
        if (server != null) return
        val data = JsonParser.parseString(File("stubs/backend/backend.json").readText()).asJsonObject
        server = HttpServer.create(InetSocketAddress("127.0.0.1", URI(API_LIST_URL).port), 0).apply {
            createContext("/") {
                val body = Base64.getEncoder().encode(data[if (it.requestURI.path == "/api") "apis" else "config"].toString().toByteArray())
                it.sendResponseHeaders(200, body.size.toLong())
                it.responseBody.use { out -> out.write(body) }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}
