/*
 * Interop controller that adds no behaviour and keeps the default logging handler.
 */
package talnevo.Listeners.Interop

class UserController : InteropController
