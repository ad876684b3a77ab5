/*
 * Carries out interop actions on a channel, named by the cid field of the message data. Create
 * registers a new listener, then tells the channel's first user about it over a channel that user
 * is connected to. Delete tells each member first, then unregisters and closes the listener and
 * deletes the stored entity. Update sends the reloaded entity through the existing listener. Each
 * call opens its own EntityManager and closes it at the end, and any other action only opens and
 * closes that manager.
 */
package talnevo.Listeners.Interop

import org.json.JSONObject

import talnevo.Collections.ChannelListenerCollection
import talnevo.JPA.entities.Channel
import talnevo.JPA.services.EntityManagerFactory
import talnevo.Listeners.WS.ChannelListener
import talnevo.Utils.withTransaction
import talnevo.kWebSocket.Server

class ChannelController(val server: Server) : InteropController {

    override fun handleAction(action: String, data: JSONObject) {
        val em = EntityManagerFactory.create()
        if (action == "Create") {
            println("[WS] New channel created (id:${data.getInt("cid")})")
            val listener = ChannelListener(data.getInt("cid"))
            server.addListener(listener)
            synchronized(ChannelListenerCollection.listeners) {
                ChannelListenerCollection.listeners.put(listener.idChan, listener)
            }
            // The listener is registered before this lookup, and first() throws
            // NoSuchElementException if the channel has no users.
            val chan = em.find(Channel::class.java, listener.idChan)
            println("[DEBUG] first user found: ${chan.users.first()}")
            // When that user has no connected channel, this is null and the safe calls skip the
            // notification.
            val comTo = ChannelListenerCollection.findFirstConnectedChannel(chan.users.first())
            println("[DEBUG] first connected channel found : ${comTo?.idChan}")
            comTo?.dispatchNewChannel(chan, chan.users.first())
        } else if (action == "Delete") {
            println("[WS] Channel ${data.getInt("cid")} deleted")
            // Casting a missing map entry to the non-null ChannelListener throws, so a cid that
            // was never registered fails here.
            val listener = ChannelListenerCollection.listeners[data.getInt("cid")] as ChannelListener
            val chan = em.find(Channel::class.java, listener.idChan)
            // Members are notified while the entity is still loaded, before the listener is closed
            // and the row is removed.
            chan.users.forEach {
                val comTo = ChannelListenerCollection.findFirstConnectedChannel(it)
                comTo?.dispatchDeleteChannel(chan, it)
            }
            server.removeListener(listener)
            synchronized(ChannelListenerCollection.listeners) {
                ChannelListenerCollection.listeners.remove(data.getInt("cid"))
            }
            listener.closeChannel()
            em.withTransaction {
                it.remove(chan)
            }
        } else if (action == "Update") {
            println("[WS] Channel ${data.getInt("cid")} updated")
            val listener = ChannelListenerCollection.listeners[data.getInt("cid")] as ChannelListener
            val chan = em.find(Channel::class.java, listener.idChan)
            listener.dispatchUpdateChannel(chan)
        }
        em.close()
    }
}
