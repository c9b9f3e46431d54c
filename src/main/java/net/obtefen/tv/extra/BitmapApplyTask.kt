/*
 * Completes one image fetch by clearing the view's pending-call entry, then, if the view still
 * expects this key, caching and showing the bitmap or handing a failed decode to scheduleRetry.
 */
package net.obtefen.tv.extra

import android.graphics.Bitmap
import android.widget.ImageView
import net.obtefen.tv.extra.ImageLoader.memoryCache
import net.obtefen.tv.extra.ImageLoader.pendingCalls
import net.obtefen.tv.extra.ImageLoader.scheduleRetry
import okhttp3.Call

class BitmapApplyTask(val imageView: ImageView, val call: Call, val cacheKey: String, val bitmap: Bitmap?, val url: String, val errorResId: Int, val attempt: Int, val cacheToDisk: Boolean) : Runnable {
    override fun run() {
        // Identity check, so a newer call registered for the same view is not removed by this
        // older one finishing.
        if (pendingCalls.get(imageView) === call) {
            pendingCalls.remove(imageView)
        }
        // A changed tag means the view now wants another image, so this result is dropped without
        // caching.
        if (imageView.tag == cacheKey) {
            if (bitmap != null) {
                synchronized(memoryCache) {
                    memoryCache.put(cacheKey, bitmap)
                }
                imageView.setImageBitmap(bitmap)
            } else {
                scheduleRetry(imageView, url, cacheKey, errorResId, attempt, cacheToDisk)
            }
        }
    }
}
