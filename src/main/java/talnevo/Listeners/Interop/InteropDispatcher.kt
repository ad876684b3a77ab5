/*
 * Receives JSON text on the interop root path and sends each message to a controller chosen by its
 * "controller" field, passing along "action" and the "data" object.
 */
package talnevo.Listeners.Interop

import org.java_websocket.WebSocket
import org.json.JSONObject
import talnevo.kWebSocket.Listener

class InteropDispatcher : Listener("/") {
    val controllers = HashMap<String, InteropController>()

    override fun onMessage(client: WebSocket, message: String) {
        val json = JSONObject(message)
        // A controller name with no entry is ignored. If a field is missing, org.json throws
        // before any controller runs.
        controllers[json.getString("controller")]?.handleAction(json.getString("action"), json.getJSONObject("data"))
    }
}
