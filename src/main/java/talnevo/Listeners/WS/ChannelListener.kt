/*
 * WebSocket endpoint for one channel at /channel/<id>. Any incoming text is echoed to every client
 * on it, the sender included. The dispatch methods send JSON notices either to one user's
 * connections or to all of them.
 */
package talnevo.Listeners.WS

import org.java_websocket.WebSocket
import talnevo.JPA.entities.Channel
import talnevo.kWebSocket.Listener

class ChannelListener(val idChan: Int) : Listener("/channel/$idChan") {

    override fun onMessage(client: WebSocket, message: String) = clients.forEach { it.send(message) }

    /**
     * The user is taken from the text after "?user=". Without that query, substringAfter returns
     * the whole path, which does not parse as a number, so the client matches no user.
     */
    fun clientsOf(user: Int) = clients.filter { it.resourceDescriptor.substringAfter("?user=").toIntOrNull() == user }

    fun isConnected(user: Int) = clientsOf(user).isNotEmpty()

    /**
     * For example, type "NewChannel" with id 2 sends {"type":"NewChannel","cid":2}.
     */
    fun send(to: List<WebSocket>, type: String, chan: Channel) = to.forEach { it.send("{\"type\":\"$type\",\"cid\":${chan.id}}") }

    fun dispatchNewChannel(chan: Channel, user: Int) = send(clientsOf(user), "NewChannel", chan)

    fun dispatchDeleteChannel(chan: Channel, user: Int) = send(clientsOf(user), "DeleteChannel", chan)

    fun dispatchUpdateChannel(chan: Channel) = send(clients, "UpdateChannel", chan)

    fun closeChannel() = clients.forEach { it.close() }
}
