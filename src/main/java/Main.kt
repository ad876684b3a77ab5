/*
 * Starts a WebSocket server on port 9999 and an interop server on port 9998, then loads every
 * stored Channel through JPA. For each one it creates a ChannelListener and registers it both on
 * the server and in ChannelListenerCollection. Last, it routes interop messages through an
 * InteropDispatcher that holds Channel, Room and User controllers, and blocks.
 */
import talnevo.Collections.ChannelListenerCollection
import talnevo.JPA.entities.Channel
import talnevo.JPA.services.EntityManagerFactory
import talnevo.Listeners.Interop.ChannelController
import talnevo.Listeners.Interop.InteropDispatcher
import talnevo.Listeners.Interop.RoomController
import talnevo.Listeners.Interop.UserController
import talnevo.Listeners.WS.ChannelListener
import talnevo.kWebSocket.Server

fun main(args: Array<String>) {
    val server = Server("0.0.0.0", 9999, null)
    server.startInteropServer("0.0.0.0", 9998)

    println("[JPA] Initialisation")
    val em = EntityManagerFactory.create()
    println("[JPA] Successfully Initialized")
    println("[WS] Recovering existing data")
    // A criteria query with only a root and no where clause selects every Channel row.
    val query = em.criteriaBuilder.createQuery(Channel::class.java)
    query.from(Channel::class.java)
    val channels = em.createQuery(query).resultList
    println("   Recovered ${channels.size} channels, creating listeners")
    for (channel in channels) {
        val cl = ChannelListener(channel.id)
        // The map is keyed by channel id, so ChannelController can later find this listener from
        // the cid of a Delete or Update message.
        ChannelListenerCollection.listeners.put(channel.id, cl)
        server.addListener(cl)
    }
    println("[WS] All listeners were created")
    println("[WS] Creating Interop listeners")
    val interopDispatcher = InteropDispatcher()
    interopDispatcher.controllers.put("Channel", ChannelController(server))
    interopDispatcher.controllers.put("Room", RoomController())
    interopDispatcher.controllers.put("User", UserController())
    server.addInteropListener(interopDispatcher)
    println("[WS] Interop dispatcher set up")

    server.block()
}
