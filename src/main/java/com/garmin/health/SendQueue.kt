/*
 * Runs suspending blocks one at a time: submit takes the turn, runs the block and releases it.
 * acquire either claims an idle queue or parks a Waiter in a heap ordered by priority, then by a
 * submission counter. release hands the turn straight to the next waiter, so busy stays true while
 * the turn passes. stop fails every parked waiter and makes later submits throw, while a running
 * block finishes.
 */
package com.garmin.health

import java.io.IOException
import java.util.PriorityQueue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred

/**
 * Runs submitted blocks one at a time; waiting blocks run lowest priority value first, then in
 * submission order.
 */
internal class SendQueue {
    private class Waiter(val priority: Int, val order: Long) {
        val turn = CompletableDeferred<Unit>()
    }

    private val lock = Any()
    private val waiting = PriorityQueue<Waiter>(compareBy<Waiter>({ it.priority }, { it.order }))
    private var busy = false
    private var stopped = false
    private var order = 0L

    suspend fun <T> submit(priority: Int, block: suspend () -> T): T {
        acquire(priority)
        try {
            return block()
        } finally {
            release()
        }
    }

    private suspend fun acquire(priority: Int) {
        val waiter = synchronized(lock) {
            if (stopped) throw IOException("Send queue stopped")
            if (!busy) {
                busy = true
                // The return leaves acquire from inside the synchronized block, so the lock is
                // released before the caller runs its block.
                return
            }
            Waiter(priority, order++).also { waiting.add(it) }
        }
        try {
            waiter.turn.await()
        } catch (e: CancellationException) {
            // A waiter that was already handed the turn passes it on.
            if (synchronized(lock) { !waiting.remove(waiter) }) release()
            throw e
        }
    }

    private fun release() {
        synchronized(lock) {
            val next = waiting.poll()
            if (next == null) busy = false else next.turn.complete(Unit)
        }
    }

    fun stop() {
        synchronized(lock) {
            stopped = true
            waiting.forEach { it.turn.completeExceptionally(IOException("Send queue stopped")) }
            waiting.clear()
        }
    }
}
