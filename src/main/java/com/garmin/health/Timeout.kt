/*
 * Waits for a result that must arrive before the caller goes idle for too long. Each touch()
 * resets the idle clock, and await() fails with TimeoutException once more than timeoutMillis pass
 * after the last touch. complete and completeExceptionally settle the shared deferred from any
 * caller.
 */
package com.garmin.health

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

class Timeout<T>(private val timeoutMillis: Long, private val clock: Clock) {
    private val lastUpdated = AtomicLong(clock.now)
    private val result = CompletableDeferred<T>()

    fun touch() {
        lastUpdated.set(clock.now)
    }

    fun isActive() = result.isActive

    suspend fun await(): T {
        while (result.isActive) {
            // For example, with timeoutMillis 1000 and the last touch 400 ms ago, the next wait is
            // capped at 600 ms.
            val elapsed = clock.now - lastUpdated.get()
            if (elapsed > timeoutMillis) {
                result.completeExceptionally(TimeoutException())
                break
            }
            // wait for the result until the remaining time runs out; a touch() in
            // the meantime moves the deadline, so the loop checks the time again
            try {
                val awaited = withTimeoutOrNull(timeoutMillis - elapsed) {
                    result.await()
                }
                if (awaited != null) {
                    break
                }
            } catch (e: CancellationException) {
                result.completeExceptionally(e)
            }
        }
        // Returns the value, or rethrows whichever failure settled the deferred first, because
        // later completions are ignored.
        return result.await()
    }

    fun complete(value: T) {
        result.complete(value)
    }

    fun completeExceptionally(error: Throwable) {
        result.completeExceptionally(error)
    }
}
