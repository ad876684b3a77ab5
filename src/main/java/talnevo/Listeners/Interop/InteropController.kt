/*
 * Contract for interop controllers. The default handler only logs the class name, the action and
 * the data.
 */
package talnevo.Listeners.Interop

import org.json.JSONObject

interface InteropController {
    fun handleAction(action: String, data: JSONObject) = println("[WS] ${javaClass.simpleName}: $action $data")
}
