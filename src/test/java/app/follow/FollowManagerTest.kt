package app.follow

import network.useServer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Follow state kept locally and sent to the APIs of the "main" config. */
@RunWith(RobolectricTestRunner::class)
class FollowManagerTest {
    // FollowManager keeps the APIs it read: one server for the class.
    companion object {
        val server = MockWebServer()

        @AfterClass @JvmStatic
        fun tearDown() = server.shutdown()
    }

    private fun sent() = server.takeRequest().let { "${it.requestUrl!!.encodedPath} ${it.body.readUtf8().substringBefore("&xy_req_id")}" }

    @Test
    fun setStateMovesIdAndSendsRequest() {
        useServer(server)
        server.enqueue(MockResponse().setBody("{}"))
        server.enqueue(MockResponse().setResponseCode(500))
        FollowManager.setFollowState("7", 1)
        FollowManager.setFollowState("8", 1)
        assertEquals(1, FollowManager.getFollowState("7"))
        assertTrue(FollowManager.getFollowIds()!!.endsWith("\"7\",\"8\"]"))
        assertEquals("/follow/add target_id=7", sent())
        // A failed request leaves the local state as set.
        assertEquals("/follow/add target_id=8", sent())

        server.enqueue(MockResponse().setBody("{}"))
        FollowManager.setFollowState("7", 2)
        assertEquals(0, FollowManager.getFollowState("7"))
        assertTrue(FollowManager.getFollowIds()!!.endsWith("\"8\"]"))
        assertEquals("/follow/cancel target_id=7", sent())
    }

    @Test
    fun loadFollowListFollowsEachTarget() {
        useServer(server)
        server.enqueue(MockResponse().setBody("{\"result\":{\"target_ids\":[\"3\",\"4\"]}}"))
        repeat(2) { server.enqueue(MockResponse().setBody("{}")) }
        server.enqueue(MockResponse().setBody("{\"result\":{}}"))
        FollowManager.loadFollowList()
        assertEquals("/follow/list", server.takeRequest().requestUrl!!.encodedPath)
        assertEquals("/follow/add target_id=3", sent())
        assertEquals("/follow/add target_id=4", sent())
        assertEquals(listOf(1, 1), listOf("3", "4").map { FollowManager.getFollowState(it) })
        FollowManager.loadFollowList()
        assertEquals("/follow/list ", sent())
    }
}
