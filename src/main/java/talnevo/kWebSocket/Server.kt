/*
 * Small WebSocket server that routes by path. Listeners register with a path, and on open each
 * connection joins the listener whose path equals the request path without its query. A connection
 * with no match is closed. Later messages go to the listener that holds the connection. A second
 * Server can run as the interop server with its own listeners. Copy-on-write lists let server
 * threads iterate while listeners or clients are added or removed.
 */
package talnevo.kWebSocket

import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.java_websocket.WebSocket
import org.java_websocket.drafts.Draft
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

abstract class Listener(val path: String) {
    val clients = CopyOnWriteArrayList<WebSocket>()

    abstract fun onMessage(client: WebSocket, message: String)
}

class Server(host: String, port: Int, drafts: List<Draft>?) : WebSocketServer(InetSocketAddress(host, port), drafts) {
    val listeners = CopyOnWriteArrayList<Listener>()
    /**
     * Set only by startInteropServer. Calling addInteropListener before it throws an
     * uninitialized-property error.
     */
    lateinit var interop: Server

    init {
        isReuseAddr = true
    }

    fun addListener(listener: Listener) = listeners.add(listener)

    fun removeListener(listener: Listener) = listeners.remove(listener)

    fun startInteropServer(host: String, port: Int) {
        interop = Server(host, port, null)
        interop.start()
    }

    fun addInteropListener(listener: Listener) = interop.addListener(listener)

    /**
     * Runs the server loop on the calling thread instead of starting a new one.
     */
    fun block() = run()

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        // For example, "/channel/1?user=1" matches the listener whose path is "/channel/1".
        val listener = listeners.find { it.path == conn.resourceDescriptor.substringBefore('?') }
        if (listener == null) conn.close() else listener.clients.add(conn)
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) = listeners.forEach { it.clients.remove(conn) }

    override fun onMessage(conn: WebSocket, message: String) {
        listeners.find { conn in it.clients }?.onMessage(conn, message)
    }

    override fun onError(conn: WebSocket?, ex: Exception) = ex.printStackTrace()

    override fun onStart() {}
}
