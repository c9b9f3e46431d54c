/*
 * Ends a failed image request by dropping the view's pending-call entry if it still points at this
 * call, then retrying through scheduleRetry unless the call was cancelled.
 */
package net.obtefen.tv.extra

import android.widget.ImageView
import net.obtefen.tv.extra.ImageLoader.pendingCalls
import net.obtefen.tv.extra.ImageLoader.scheduleRetry
import okhttp3.Call

class ImageRetryTask(val imageView: ImageView, val call: Call, val url: String, val cacheKey: String, val errorResId: Int, val attempt: Int, val cacheToDisk: Boolean) : Runnable {
    override fun run() {
        if (pendingCalls.get(imageView) === call) {
            pendingCalls.remove(imageView)
        }
        if (!call.isCanceled()) {
            scheduleRetry(imageView, url, cacheKey, errorResId, attempt, cacheToDisk)
        }
    }
}
