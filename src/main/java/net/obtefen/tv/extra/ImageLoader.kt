/*
 * Loads remote images into ImageViews through a memory cache, an optional disk cache
 * (EncryptedFileCache) and OkHttp, with bounded retries. load normalizes the URL, cancels the
 * view's earlier call and pending retry, and stamps the view's tag with the hashed URL. A memory
 * hit is shown at once; otherwise the work goes to the cache executor or straight to
 * fetchFromNetwork. Later steps compare the view's tag with their own so that a view rebound to
 * another URL drops stale work. pendingCalls and pendingRunnables hold at most one call and one
 * retry per view.
 */
package net.obtefen.tv.extra

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import callbacks.BitmapConsumer
import config.PanelConfig
import java.util.Collections
import java.util.WeakHashMap
import hidden.StringDecoder
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object ImageLoader {
    /**
     * Indexed by nextAttempt - 1 in scheduleRetry: nextAttempt 1 waits 650 ms and 2 waits 1600 ms,
     * and any index outside the array falls back to the last value.
     */
    @JvmField val retryDelays = longArrayOf(650, 1_600)
    @JvmField val mainHandler  = Handler(Looper.getMainLooper())
    /**
     * Weak keys let a discarded ImageView drop out of the map, and the synchronized wrapper
     * serializes each single access.
     */
    @JvmField val pendingCalls  = Collections.synchronizedMap(WeakHashMap<ImageView, Call>())
    @JvmField val pendingRunnables = Collections.synchronizedMap(WeakHashMap<ImageView, Runnable>())
    // 12 MB in-memory LRU cache (sizes counted in kilobytes), keyed by the hashed URL.
    @JvmField val memoryCache   = BitmapLruCache(12 * 1024)

    /**
     * Created on the first read of value, which happens in fetchFromNetwork.
     */
    @JvmField val httpClient: Lazy<OkHttpClient> = lazy(HttpClientFactory.INSTANCE)

    @JvmStatic
    fun scheduleRetry(
        imageView: ImageView,
        url: String,
        tag: String,
        errorResId: Int,
        nextAttempt: Int,
        cacheToDisk: Boolean
    ) {
        // A mismatch means load has since bound this view to another URL, or to none, so the retry
        // is dropped.
        if (imageView.tag != tag) return
        // Attempt 3 or later is never made; the error image is shown instead, when one is given.
        if (nextAttempt >= 3) {
            if (errorResId != 0) imageView.setImageResource(errorResId)
            return
        }
        val delay = retryDelays.getOrElse(nextAttempt - 1) { retryDelays.last() }
        val runnable = ImageSetTask(imageView, tag, url, errorResId, nextAttempt, cacheToDisk)
        // Replaces any earlier retry for this view, so only the newest one can fire.
        pendingRunnables.remove(imageView)?.let { mainHandler.removeCallbacks(it) }
        pendingRunnables[imageView] = runnable
        mainHandler.postDelayed(runnable, delay)
    }

    @JvmStatic
    fun readBody(response: Response): ByteArray? {
        // Non-2xx responses and bodies over 5 MiB yield null. A contentLength of -1 (unknown)
        // passes this first check, so the size is checked again after reading.
        if (!response.isSuccessful) return null
        val source = response.body ?: return null
        val length = source.contentLength()
        if (length > 5_242_880) return null
        // Read failures become null instead of propagating into the OkHttp callback.
        return runCatching {
            val bytes = source.bytes()
            if (bytes.size > 5_242_880) null else bytes
        }.getOrNull()
    }

    @JvmStatic
    fun decodeSampledBitmap(bytes: ByteArray?): Bitmap? {
        if (bytes == null || bytes.isEmpty()) return null
        return runCatching {
            // The first pass reads only the dimensions. Bytes that can't be decoded leave them
            // non-positive, and the function returns null.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            // Doubles the sample size until both sides are at most 720 px: 3000x2000 tries 1, 2
            // and 4 (750 is still over), then 8, giving 375x250.
            while (bounds.outWidth / sample > 720 || bounds.outHeight / sample > 720) sample *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sample.coerceAtLeast(1); inPreferredConfig = Bitmap.Config.ARGB_8888 }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        }.getOrNull()
    }

    @JvmStatic
    fun load(
        imageView: ImageView,
        url: String?,
        placeholderResId: Int,
        errorResId: Int,
        cacheToDisk: Boolean
    ) {
        val sanitizedUrl = normalizeUrl(url)
        // Cancels first so an older request or retry for this reused view can't overwrite the new
        // image.
        pendingCalls.remove(imageView)?.cancel()
        pendingRunnables.remove(imageView)?.let { mainHandler.removeCallbacks(it) }
        if (placeholderResId != 0) imageView.setImageResource(placeholderResId)
        if (sanitizedUrl.isNullOrBlank()) {
            // Clearing the tag makes the previous URL's tag checks fail.
            imageView.tag = ""
            if (errorResId != 0) imageView.setImageResource(errorResId)
            return
        }
        // The hashed URL is both the memory-cache key and the view's tag, which later steps
        // compare to detect reuse.
        val tag = EncryptedFileCache.hashKey(sanitizedUrl)
        imageView.tag = tag

        // ── In-memory bitmap cache ────────────────────────────────────────────
        val cached = synchronized(memoryCache) { memoryCache.get(tag) }
        // A recycled bitmap can't be drawn, so it counts as a miss.
        if (cached != null && !cached.isRecycled) {
            imageView.setImageBitmap(cached)
            return
        }

        // ── Disk cache ────────────────────────────────────────────────────────
        if (!cacheToDisk) {
            // Without disk caching, attempt 1 goes straight to the network and its bytes are never
            // stored.
            fetchFromNetwork(imageView, sanitizedUrl, tag, errorResId, 1, false)
            return
        }
        val ctx = imageView.context.applicationContext
        // The disk lookup runs as a DiskCacheTask on the shared cache executor, starting at
        // attempt 1.
        EncryptedFileCache.EXECUTOR.execute(DiskCacheTask(ctx, sanitizedUrl, imageView, tag, errorResId, 1))
    }

    @JvmStatic
    fun fetchFromNetwork(
        imageView: ImageView,
        url: String,
        tag: String,
        errorResId: Int,
        attempt: Int,
        cacheToDisk: Boolean
    ) {
        // Skips the request if the view was rebound while a disk lookup or a retry delay was
        // pending.
        if (imageView.tag != tag) return
        val request = buildRequest(url)
        val call = httpClient.value.newCall(request)
        // Registering the call lets the next load for this view cancel it.
        pendingCalls[imageView] = call
        call.enqueue(ImageFetchCallback(imageView, url, tag, errorResId, attempt, cacheToDisk))
    }

    @JvmStatic
    fun normalizeUrl(url: String?): String? {
        // Returns null for null or blank input. Input with the first checked prefix gets a fixed
        // string prepended. Input with neither of the next two prefixes is treated as relative and
        // joined to the configured image base URL, with "/" inserted only when the path lacks the
        // checked leading prefix.
        val trimmedUrl = url?.trim()
        var cleanUrl = (trimmedUrl ?: "").trim(*charArrayOf()).replace(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        if (cleanUrl.isBlank()) return null
        if (cleanUrl.startsWith(StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "") + cleanUrl
        }
        if (!cleanUrl.startsWith(StringDecoder.decode("", "")) &&
            !cleanUrl.startsWith(StringDecoder.decode("", ""))
        ) {
            // A config error falls back to a fixed base rather than failing the load.
            val base = runCatching {
                PanelConfig.imageBaseUrl().trimEnd(*charArrayOf())
            }.getOrElse { StringDecoder.decode("", "") }

            val path = cleanUrl.removePrefix(StringDecoder.decode("", ""))
            cleanUrl = if (path.startsWith(StringDecoder.decode("", ""))) {
                base + path
            } else {
                base + "/" + path
            }
        }
        return cleanUrl
    }

    @JvmStatic
    fun buildRequest(url: String): Request {
        // Each config read is wrapped, so a failure swaps in a fixed value and the request is
        // still built.
        val packageName = runCatching {
            PanelConfig.packageHeader(StringDecoder.decode("", ""))
        }.getOrElse { StringDecoder.decode("", "") }
        val refererBase = runCatching {
            PanelConfig.imageBaseUrl().trimEnd(*charArrayOf()) + "/"
        }.getOrElse { StringDecoder.decode("", "") }
        return Request.Builder()
            .url(url)
            .cacheControl(CacheControl.Builder().noCache().build())
            .header(StringDecoder.decode("", ""), packageName)
            .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            .header(StringDecoder.decode("", ""), refererBase)
            .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            .get()
            .build()
    }

    /**
     * Unlike load, this neither tags the view nor cancels earlier work. A memory hit goes to the
     * consumer on the calling thread, and a miss runs a BitmapTask on the cache executor with the
     * normalized URL and its hash.
     */
    @JvmStatic
    fun fetchBitmap(imageView: View, url: String?) {
        val callback = BitmapConsumer(2, imageView)
        val normalizedUrl = normalizeUrl(url)
        if (normalizedUrl.isNullOrBlank()) return
        val tag = EncryptedFileCache.hashKey(normalizedUrl)
        val cached = synchronized(memoryCache) { memoryCache.get(tag) }

        if (cached != null && !cached.isRecycled) {
            callback(cached)
        } else {
            EncryptedFileCache.EXECUTOR.execute(BitmapTask(1, normalizedUrl, tag, callback, null))
        }
    }
}
