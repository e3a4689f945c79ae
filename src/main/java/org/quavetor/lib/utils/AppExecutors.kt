/*
 * Bundles three executors so callers can pick where work runs: disk work on one background thread,
 * network work on a fixed pool, and UI work on the main thread. Each can be replaced through the
 * constructor.
 */
package org.quavetor.lib.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class AppExecutors constructor(
    val diskIO: Executor = DiskIOThreadExecutor(),
    val networkIO: Executor = Executors.newFixedThreadPool(3),
    val mainThread: Executor = MainThreadExecutor()
) {

    /**
     * Posts each command to the main Looper's queue, so it runs later on the UI thread, even when
     * the caller is already on it.
     */
    private class MainThreadExecutor : Executor {

        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

    /**
     * One thread means disk tasks run one at a time, in the order they were submitted.
     */
    private class DiskIOThreadExecutor : Executor {

        private val diskIO: ExecutorService

        init {
            this.diskIO = Executors.newSingleThreadExecutor()
        }

        override fun execute(command: Runnable) {
            diskIO.execute(command)
        }
    }

}
