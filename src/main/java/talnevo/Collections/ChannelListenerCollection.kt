/*
 * Global registry of channel listeners keyed by integer id. Lookups lock on the map itself, so
 * writers need the same lock.
 */
package talnevo.Collections

import talnevo.Listeners.WS.ChannelListener

object ChannelListenerCollection {
    val listeners = HashMap<Int, ChannelListener>()

    /**
     * Returns the first listener with at least one connection for this user, or null if there is
     * none.
     */
    fun findFirstConnectedChannel(user: Int) = synchronized(listeners) {
        listeners.values.firstOrNull { it.isConnected(user) }
    }
}
