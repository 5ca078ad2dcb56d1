package com.garmin.health

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Utility class that allows the coroutine to wait forever as long as the specified timeout is not reached
 * while the coroutine is idle (no checkpoints or completions are detected).
 */
internal class TimeoutDeferred<T : Any>(
    private val timeoutMillis: Long,
    private val clock: Clock,
) {

    /**
     * Stores the last time that we observed activity
     */
    private val lastActivityTime = AtomicLong(clock.now)

    private val deferred = CompletableDeferred<T>()

    val isActive: Boolean
        get() = deferred.isActive

    /**
     * Resets the timeout
     */
    fun touch() {
        lastActivityTime.set(clock.now)
    }

    /**
     * Each pass waits only for the idle time still left, so a touch() during the wait extends the
     * deadline: timeout 1000, last touched 400 ms ago, waits 600 and then rechecks.
     */
    suspend fun awaitResult(): T {
        while (deferred.isActive) {
            val currentTime = clock.now
            val lastTime = lastActivityTime.get()

            val timeSinceLastActivity = currentTime - lastTime

            if (timeSinceLastActivity > timeoutMillis) {
                deferred.completeExceptionally(TimeoutException())
                break
            }

            val nextInterval = timeoutMillis - timeSinceLastActivity

            try {
                // use the remaining time for the next pass
                val result = withTimeoutOrNull(nextInterval) { deferred.await() }

                // T is non-null, so null here only means this pass timed out; the loop then
                // re-reads lastActivityTime.
                if (result != null) { // the deferred completed
                    break
                }
            } catch (e: CancellationException) {
                // Completing with the cancellation ends the loop, and the await below rethrows it.
                deferred.completeExceptionally(e)
            }
        }

        // Returns the value or throws the stored error, a TimeoutException after idle expiry.
        return deferred.await()
    }

    fun complete(value: T) {
        deferred.complete(value)
    }

    fun completeExceptionally(error: Throwable) {
        deferred.completeExceptionally(error)
    }
}
