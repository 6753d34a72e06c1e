/*
 * Checks that Util.sendApi sends a Korean message to the stub server's /dev/logwrite endpoint, on
 * host api.example, with the text as its log query parameter. Host.prepare runs first and the
 * server's record is cleared, so only this request is counted.
 */
package kr.co.tf.starwars.web

import android.content.Context
import java.net.URLDecoder
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.web.util.Util
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/** The remote log: Util.sendApi reaches the log server. */
@RunWith(RobolectricTestRunner::class)
class UtilSendApiTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun sendApiWritesTheTextToTheRemoteLog() {
        Host.prepare(context)
        StubServer.clear()
        Util.sendApi(context, "파일을 찾을 수 없습니다.")

        // Polls rather than asserting at once, because the request can arrive after sendApi has
        // returned.
        waitUntil("remote log") { StubServer.received("/dev/logwrite").isNotEmpty() }
        // single() fails on zero requests and on a duplicate, and the query is URL-decoded as
        // UTF-8 so the Korean text is compared as written.
        val sent = StubServer.received("/dev/logwrite").single()
        assertEquals("api.example", sent.host)
        assertEquals("log=파일을 찾을 수 없습니다.", URLDecoder.decode(sent.query, "UTF-8"))
    }
}
