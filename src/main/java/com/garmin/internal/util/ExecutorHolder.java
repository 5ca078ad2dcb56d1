/*
 * Holds the process-wide thread pools as static singletons and hands them out through getters,
 * with two names each for the general and the background pool. Every pool's threads come from one
 * factory helper that names them by a prefix and a shared counter and marks them daemon, so idle
 * pools do not keep the JVM from exiting. newExecutor builds a fresh serial pool on each call
 * instead of sharing one. await and awaitResult turn a future's outcome into a plain value and map
 * every failure to null.
 */
package com.garmin.internal.util;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The library's shared executors. All threads are daemon threads.
 */
public final class ExecutorHolder {

    /**
     * Shared by all factories, so thread numbers never repeat across pools: the first thread made
     * might be gh-bg-1 and the next gh-exec-2.
     */
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private static final ListeningExecutorService EXECUTOR =
            MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(threads("gh-exec")));
    /**
     * Four threads at most; further tasks wait in the pool's queue rather than starting new
     * threads.
     */
    private static final ListeningExecutorService BACKGROUND =
            MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(4, threads("gh-bg")));
    private static final ListeningScheduledExecutorService SCHEDULED =
            MoreExecutors.listeningDecorator(Executors.newScheduledThreadPool(2, threads("gh-sched")));

    private ExecutorHolder() {
    }

    private static ThreadFactory threads(String prefix) {
        return runnable -> {
            Thread thread = new Thread(runnable, prefix + "-" + THREAD_COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    public static ListeningExecutorService executor() {
        return EXECUTOR;
    }

    public static ListeningExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static ListeningExecutorService background() {
        return BACKGROUND;
    }

    public static ListeningExecutorService getBackgroundExecutor() {
        return BACKGROUND;
    }

    public static ListeningScheduledExecutorService getScheduledExecutor() {
        return SCHEDULED;
    }

    /**
     * A new single-thread executor, so tasks submitted to it run one at a time in order.
     */
    public static ListeningExecutorService newExecutor() {
        return MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(threads("gh-serial")));
    }

    /**
     * Blocks until the future is done and returns its value; null when it failed, was cancelled
     * or the wait was interrupted.
     */
    public static <T> T await(Future<T> future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            // Throwing InterruptedException cleared the thread's interrupt flag, so it is set
            // again for the caller to see.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Like {@link #await(Future)}, but gives up after 60 seconds and returns null.
     */
    public static <T> T awaitResult(Future<T> future) {
        try {
            return future.get(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException | TimeoutException | RuntimeException e) {
            return null;
        }
    }
}
