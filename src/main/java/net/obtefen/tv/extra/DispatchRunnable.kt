package net.obtefen.tv.extra

import android.os.Handler
import download.ViewModelFactory

// Mode 0 re-posts itself on the main thread; any other mode notifies the listener
class DispatchRunnable(val downloadClient: ViewModelFactory, val state: Int, val index: Int) :
    Runnable {
    override fun run() {
        when (index) {
            0 -> {
                Handler(downloadClient.context.mainLooper).post(
                    DispatchRunnable(downloadClient, state, 1)
                )
            }

            else -> {
                downloadClient.listener.onProgress(state)
                if (state == 0) {
                    downloadClient.listener.onFinished()
                }
            }
        }
    }
}
