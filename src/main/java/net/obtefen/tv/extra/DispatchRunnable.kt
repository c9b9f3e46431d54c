/*
 * Moves a progress update for the downloader's listener onto the main thread: a mode 0 instance
 * posts a mode 1 copy of itself to the context's main looper, and that copy reports the state.
 */
package net.obtefen.tv.extra

import android.os.Handler
import download.UpdateDownloader

// Mode 0 re-posts itself on the main thread; any other mode notifies the listener
class DispatchRunnable(val downloadClient: UpdateDownloader, val state: Int, val mode: Int) :
    Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                Handler(downloadClient.context.mainLooper).post(
                    DispatchRunnable(downloadClient, state, 1)
                )
            }

            else -> {
                downloadClient.listener.onProgress(state)
                // State 0 also counts as completion, so the listener gets onProgress(0) first and
                // then onFinished.
                if (state == 0) {
                    downloadClient.listener.onFinished()
                }
            }
        }
    }
}
