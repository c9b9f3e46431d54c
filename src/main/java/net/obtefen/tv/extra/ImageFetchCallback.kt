/*
 * OkHttp callback for one image request that hands every outcome back to the main thread. A
 * failure posts an ImageRetryTask with the same attempt number. A response is read and decoded on
 * OkHttp's callback thread, then a BitmapApplyTask is posted even when the bitmap is null.
 */
package net.obtefen.tv.extra

import android.widget.ImageView
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ImageFetchCallback(
    @JvmField val imageView: ImageView,
    @JvmField val url: String,
    @JvmField val tag: String,
    @JvmField val errorResId: Int,
    @JvmField val attempt: Int,
    @JvmField val cacheToDisk: Boolean
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        ImageLoader.mainHandler.post(ImageRetryTask(imageView, call, url, tag, errorResId, attempt, cacheToDisk))
    }
    override fun onResponse(call: Call, response: Response) {
        response.use {
            val body = ImageLoader.readBody(response)
            val bitmap = ImageLoader.decodeSampledBitmap(body)
            // Raw bytes go to the disk cache only after they decode into a bitmap.
            if (bitmap != null && body != null && cacheToDisk) {
                val ctx = imageView.context.applicationContext
                EncryptedFileCache.EXECUTOR.execute(CacheStoreTask(ctx, url, body, 9))
            }
            ImageLoader.mainHandler.post(BitmapApplyTask(imageView, call, tag, bitmap, url, errorResId, attempt, cacheToDisk))
        }
    }
}
