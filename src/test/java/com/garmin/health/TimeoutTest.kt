/*
 * Checks that TimeoutDeferred and Timeout count idle time since the last touch rather than total
 * time. In each test, a coroutine on Dispatchers.Default touches the instance every 100 ms six
 * times and then completes it. The await must return that value even though about 600 ms pass
 * against a 200 ms limit. A fresh instance that is never touched must then throw TimeoutException
 * no sooner than 200 ms after the wait began.
 */
package com.garmin.health

import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: coroutines touch android.os.Build, which only its sandbox can load
@RunWith(RobolectricTestRunner::class)
class TimeoutTest {
    /**
     * fail throws an AssertionError, which this catch does not take, so an await that returns
     * normally fails the test.
     */
    private fun assertTimesOutAfter(idleMillis: Long, await: suspend () -> Unit) = runBlocking {
        val start = System.currentTimeMillis()
        try {
            await()
            fail("no timeout")
        } catch (e: TimeoutException) {
            // Only a lower bound is checked, so the timeout cannot fire early; a late timeout
            // still passes.
            assertTrue(System.currentTimeMillis() - start >= idleMillis)
        }
    }

    @Test
    fun timeoutDeferredWaitsWhileTouchedAndTimesOutWhenIdle() = runBlocking {
        val deferred = TimeoutDeferred<String>(200, Clock.SYSTEM)
        // The toucher runs on a background dispatcher, so it keeps touching while this runBlocking
        // thread is suspended in awaitResult.
        launch(Dispatchers.Default) {
            repeat(6) {
                delay(100)
                deferred.touch()
            }
            deferred.complete("done")
        }
        // 600 ms in all, but never 200 ms without a touch
        assertEquals("done", deferred.awaitResult())
        // An instance that is never touched or completed must time out after its 200 ms idle
        // limit.
        assertTimesOutAfter(200) { TimeoutDeferred<String>(200, Clock.SYSTEM).awaitResult() }
    }

    @Test
    fun timeoutWaitsWhileTouchedAndTimesOutWhenIdle() = runBlocking {
        val timeout = Timeout<Int>(200, Clock.SYSTEM)
        launch(Dispatchers.Default) {
            repeat(6) {
                delay(100)
                timeout.touch()
            }
            timeout.complete(42)
        }
        // Returns 42 even though six touches spaced 100 ms apart add up to well over the 200 ms
        // limit.
        assertEquals(42, timeout.await())
        assertTimesOutAfter(200) { Timeout<Int>(200, Clock.SYSTEM).await() }
    }
}
