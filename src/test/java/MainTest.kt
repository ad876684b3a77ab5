/*
 * End-to-end test. It points JPA at in-memory H2, stores channel 1, starts main on a daemon thread
 * and waits for the channel port. It then sends Create, Update and Delete for channel 2 over the
 * interop port and checks each notice reaches user 1.
 */
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertEquals
import org.junit.Test
import talnevo.JPA.entities.Channel
import talnevo.JPA.services.EntityManagerFactory
import talnevo.Utils.withTransaction

class MainTest {
    /**
     * Shared by every connection the test opens, so messages are checked in arrival order.
     */
    val received = LinkedBlockingQueue<String>()

    fun connect(url: String): WebSocket = HttpClient.newHttpClient().newWebSocketBuilder()
        .buildAsync(URI("ws://localhost:$url"), object : WebSocket.Listener {
            // Returning null means nothing waits on this message. Calling request(1) asks for the
            // next one, because the client only delivers messages it has requested.
            override fun onText(ws: WebSocket, data: CharSequence, last: Boolean) = null.also {
                received.add("$data")
                ws.request(1)
            }
        }).join()

    fun store(id: Int) = EntityManagerFactory.create().withTransaction { it.persist(Channel(id, setOf(1))) }

    @Test(timeout = 60000)
    fun channelsLiveThroughInterop() {
        // This must be set before store first touches EntityManagerFactory, because the factory
        // reads system properties only once, when it initializes.
        System.setProperty("javax.persistence.jdbc.url", "jdbc:h2:mem:test")
        store(1)
        Thread { main(arrayOf()) }.apply { isDaemon = true }.start()
        // Retries every 200 ms until the server on 9999 accepts a connection to channel 1 for user
        // 1.
        while (runCatching { connect("9999/channel/1?user=1") }.isFailure) Thread.sleep(200)
        store(2)
        val interop = connect("9998/")
        // Each call blocks on take() until a message arrives. The test timeout ends the wait if
        // none ever comes.
        fun expect(action: String, type: String) {
            interop.sendText("{\"controller\":\"Channel\",\"action\":\"$action\",\"data\":{\"cid\":2}}", true)
            assertEquals("{\"type\":\"$type\",\"cid\":2}", received.take())
        }
        expect("Create", "NewChannel")
        // User 1 also joins channel 2. Its "hi" comes back as an echo, since the channel relays to
        // every client, including the sender.
        connect("9999/channel/2?user=1").sendText("hi", true)
        assertEquals("hi", received.take())
        expect("Update", "UpdateChannel")
        expect("Delete", "DeleteChannel")
    }
}
