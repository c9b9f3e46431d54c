/*
 * Runs a delayed retry: if the view still wants this key, it shows a usable memory-cached bitmap,
 * and otherwise fetches again with attempt raised by one.
 */
package net.obtefen.tv.extra

import android.widget.ImageView
import net.obtefen.tv.extra.ImageLoader.fetchFromNetwork
import net.obtefen.tv.extra.ImageLoader.memoryCache
import net.obtefen.tv.extra.ImageLoader.pendingRunnables

class ImageSetTask(val imageView: ImageView, val cacheKey: String, val url: String, val errorResId: Int, val attempt: Int, val cacheToDisk: Boolean) : Runnable {
    override fun run() {
        pendingRunnables.remove(imageView)
        if (imageView.tag == cacheKey) {
            val cached = synchronized(memoryCache) {
                memoryCache.get(cacheKey)
            }
            // A recycled bitmap cannot be drawn, so it counts as a miss and leads to a fresh
            // fetch.
            if (cached != null && !cached.isRecycled) {
                imageView.setImageBitmap(cached)
            } else {
                fetchFromNetwork(imageView, url, cacheKey, errorResId, attempt + 1, cacheToDisk)
            }
        }
    }
}
