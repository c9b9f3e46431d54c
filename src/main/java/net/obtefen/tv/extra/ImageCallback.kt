/*
 * Handles the result of one image request by posting onFailure to the main handler on failure, or
 * by reading and decoding the body, optionally writing the raw bytes to disk on EXECUTOR, then
 * posting a BitmapTask with the result.
 */
package net.obtefen.tv.extra

import consumers.BitmapConsumer
import handlers.ViewUpdateRunnable
import actions.HideOverlayRunnable
import java.io.IOException
import net.obtefen.tv.extra.EncryptedFileCache.EXECUTOR
import net.obtefen.tv.extra.ImageLoader.decodeSampledBitmap
import net.obtefen.tv.extra.ImageLoader.mainHandler
import net.obtefen.tv.extra.ImageLoader.readBody
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ImageCallback(val onFailure: () -> Unit, val cacheEnabled: Boolean, val cacheKey: String, val onSuccess: BitmapConsumer, val loadKey: String) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        mainHandler.post(ViewUpdateRunnable(17, onFailure))
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response even when reading or decoding throws.
        response.use { r ->
            val rawBytes = readBody(r)
            val bitmap = decodeSampledBitmap(rawBytes)
            // Only bytes that decoded are cached; a null bitmap is still posted so BitmapTask can
            // take the failure path.
            if (bitmap != null && rawBytes != null && cacheEnabled) {
                EXECUTOR.execute(HideOverlayRunnable(15, cacheKey, rawBytes))
            }
            mainHandler.post(BitmapTask(2, bitmap, onSuccess, onFailure, loadKey))
        }
    }
}
