/*
 * Exercises VolleyPasrer's request helpers against the stub server: form POST, GET with a query,
 * JSON body, multipart upload and file download. Each answer reaches an Observer through
 * VolleyObservable with the request's tag, or with a Response_Error when the request fails.
 * Downloads report through a VolleyCallBack instead. Answers arrive asynchronously, so the tests
 * wait for their count. start prepares the host, initialises BaseVolley with the app and clears
 * recorded requests, so single() sees only this test's calls.
 */
package kr.co.tf.starwars.volley

import com.android.volley.request.MultiPartRequest
import java.io.File
import java.util.Observable
import java.util.Observer
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.response.Response_Error
import kr.co.tf.starwars.web.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class VolleyPasrerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val parser = VolleyPasrer()

    /** What the observer was told: the request's tag (or a Response_Error) and the body. */
    private class Answers : Observer {
        val got = mutableListOf<Pair<Any?, String>>()
        // The observable is cast to VolleyObservable to read its result body next to the tag.
        override fun update(o: Observable, tag: Any?) { got += tag to (o as VolleyObservable).result }
    }

    @Before
    fun start() {
        Host.prepare(app)
        // BaseVolley gets the app context here, before any request in the test is queued.
        BaseVolley.init(app)
        StubServer.clear()
    }

    @Test
    fun postGetAndJsonBodyReachTheServerAndAnswerTheObserver() {
        val answers = Answers()
        // The null Uidx must be left out of the form body, and the non-ASCII Bcat value sent
        // URL-encoded as UTF-8 bytes.
        parser.SetPost(answers, "post", "http://api.feedhost.example/airplane/web_link.php", mapOf("page" to "0", "Uidx" to null, "Bcat" to "스타"))
        parser.SetGet(answers, "get", "https://api.fanapp.example/public/json/ranklist/StarRank.json", mapOf("lang" to "kr"))
        parser.SetJsonPostBody(answers, "json", "https://push.example/gcm_insert.php", """{"Didx":"d1"}""")
        // Answers can arrive in any order, so they are matched by tag below.
        waitUntil("three answers") { answers.got.size == 3 }

        assertTrue(answers.got.single { it.first == "post" }.second.contains("SUCESS"))
        assertTrue(answers.got.single { it.first == "get" }.second.contains("RankList"))
        val post = StubServer.received("/airplane/web_link.php").single()
        assertEquals(setOf("page=0", "Bcat=%EC%8A%A4%ED%83%80"), post.body.split("&").toSet())
        // Every request carries this fixed User-agent header.
        assertEquals("pg:starwars;os:android;version:1.0", post.headers["User-agent"]!!.single())
        assertEquals("lang=kr", StubServer.received("/public/json/ranklist/StarRank.json").single().query)
        val json = StubServer.received("/gcm_insert.php").single()
        assertEquals("""{"Didx":"d1"}""", json.body)
        assertEquals("application/json", json.headers["Content-Type"]!!.single())
    }

    @Test
    fun multipartAndDownloadReportProgress_andFailuresReachTheCaller() {
        val answers = Answers()
        val photo = File(app.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        var uploaded = 0L
        // The progress callback records the total only when done equals total, that is, once the
        // upload has finished.
        parser.SetMultiPart(answers, "upload", "https://push.example/gcm_insert.php",
            mapOf("photo" to MultiPartRequest.MultiPartParam("image/png", photo.path)), mapOf("Didx" to "d1")) { done, total -> if (done == total) uploaded = total }
        val saved = File(app.cacheDir, "red.png")
        val results = mutableListOf<String>()
        var downloaded = 0L
        val callback = object : VolleyCallBack {
            override fun callback(file: File) {}
            override fun callbackString(msg: String) { results += msg }
        }
        parser.FileDownLoad("https://img.fanapp.example/thumb/red.png", saved.path, callback) { done, _ -> downloaded = done }
        // A second parser instance downloads a file the stub does not have, so one callback string
        // is 'fail' and the other 'sucess'.
        VolleyPasrer().FileDownLoad("https://img.fanapp.example/thumb/none.png", File(app.cacheDir, "none.png").path, callback) { _, _ -> }
        // A path the server does not have answers the observer with a Response_Error tag and an
        // empty body, not with the tag 'missing'.
        parser.SetPost(answers, "missing", "https://api.fanapp.example/no/such.php", mapOf())
        // Two observer answers (upload and failed post) and two download results must arrive.
        waitUntil("answers") { answers.got.size == 2 && results.size == 2 }

        val upload = StubServer.received("/gcm_insert.php").single()
        assertTrue(upload.headers["Content-Type"]!!.single().startsWith("multipart/form-data; boundary="))
        assertEquals("multipart/form-data", upload.headers["ENCTYPE"]!!.single())
        assertTrue(upload.body, upload.body.contains("name=\"Didx\"\r\n\r\nd1") && upload.body.contains("filename=\"photo.png\""))
        // The total is more than the 4 file bytes because it counts the whole multipart body, with
        // part headers and the Didx field.
        assertTrue(uploaded > 4)
        assertEquals(setOf("sucess", "fail"), results.toSet())
        // The saved file must match the stub's source file byte for byte, and the last progress
        // count must equal its length.
        assertArrayEquals(File("stubs/stubserver/data/thumb/red.png").readBytes(), saved.readBytes())
        assertEquals(saved.length(), downloaded)
        val failed = answers.got.single { it.first !is String }
        assertTrue(failed.first is Response_Error)
        assertEquals("", failed.second)
    }
}
