package net.obtefen.tv.extra

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import consumers.BitmapConsumer
import net.obtefen.tv.App

/**
 * Kind 1 (url, tag, consumer) on the cache executor: the disk cache, else the network with
 * ImageCallback. Kind 2 (bitmap, onSuccess, onFailure, key) on the main thread: a bitmap goes to
 * the memory cache and onSuccess, no bitmap calls onFailure.
 */
class BitmapTask(val kind: Int, val first: Any?, val second: Any?, val third: Any?, val fourth: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            1 -> {
                val url = first as String
                val tag = second as String
                val consumer = third as BitmapConsumer
                val cached = ImageLoader.decodeSampledBitmap(EncryptedFileCache.load(App.instance, url))
                if (cached != null) {
                    ImageLoader.mainHandler.post(BitmapTask(2, cached, consumer, {}, tag))
                    return
                }
                ImageLoader.httpClient.value.newCall(ImageLoader.buildRequest(url))
                    .enqueue(ImageCallback({}, true, url, consumer, tag))
            }
            else -> {
                val bitmap = first as Bitmap?
                if (bitmap != null) {
                    synchronized(ImageLoader.memoryCache) { ImageLoader.memoryCache.put(fourth as String, bitmap) }
                    (second as BitmapConsumer)(bitmap)
                } else {
                    (third as () -> Unit)()
                }
            }
        }
    }
}

/** Reads [url] from the disk cache: a hit is shown (and kept in memory), a miss goes to the network. */
class DiskCacheTask(
    val context: Context, val url: String, val imageView: ImageView, val tag: String, val errorResId: Int, val attempt: Int
) : Runnable {
    override fun run() {
        val bitmap = ImageLoader.decodeSampledBitmap(EncryptedFileCache.load(context, url))
        ImageLoader.mainHandler.post {
            if (bitmap == null) {
                ImageLoader.fetchFromNetwork(imageView, url, tag, errorResId, attempt, true)
            } else if (imageView.tag == tag) {
                synchronized(ImageLoader.memoryCache) { ImageLoader.memoryCache.put(tag, bitmap) }
                imageView.setImageBitmap(bitmap)
            }
        }
    }
}

/** Stores downloaded image bytes in the disk cache under [url]. */
class CacheStoreTask(val context: Context, val url: String, val body: ByteArray, val kind: Int) : Runnable {
    override fun run() = EncryptedFileCache.store(context, url, body)
}
