/*
 * Robolectric tests for ImageLoader and its tasks, which check the view's tag and drawable and the
 * shared memoryCache, pendingRunnables and pendingCalls after each step. Each test uses its own
 * tag key, so a bitmap cached by one test cannot satisfy another, and delayed retries are run by
 * advancing the main looper's clock.
 */
package net.obtefen.tv

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import callbacks.BitmapConsumer
import java.time.Duration
import net.obtefen.tv.extra.BitmapApplyTask
import net.obtefen.tv.extra.BitmapTask
import net.obtefen.tv.extra.HttpClientProvider
import net.obtefen.tv.extra.ImageLoader
import net.obtefen.tv.extra.ImageRetryTask
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    private val view = ImageView(RuntimeEnvironment.getApplication())
    private val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
    private fun call() = HttpClientProvider.shared.newCall(Request.Builder().url("http://localhost/a.png").build())
    /**
     * Reads the resource id that the view's current drawable was created from.
     */
    private fun shownRes() = shadowOf(view.drawable).createdFromResId

    /**
     * Builds a response with the given status code and body bytes, for readBody.
     */
    private fun response(code: Int, bytes: ByteArray) = Response.Builder()
        .request(Request.Builder().url("http://localhost/").build()).protocol(Protocol.HTTP_1_1)
        .code(code).message("m").body(bytes.toResponseBody()).build()

    @Test
    fun blankUrlShowsErrorImage() {
        ImageLoader.load(view, "  ", R.drawable.logo, android.R.drawable.ic_delete, false)
        // A blank url leaves an empty tag and shows the error drawable, not the placeholder.
        assertEquals("", view.tag)
        assertEquals(android.R.drawable.ic_delete, shownRes())
    }

    @Test
    fun retryWaitsThenUsesMemoryCacheAndGivesUpAfterThreeAttempts() {
        view.tag = "k1"
        // The key does not match the view's tag, so nothing is scheduled.
        ImageLoader.scheduleRetry(view, "http://localhost/a.png", "other", R.drawable.logo, 1, false)
        assertFalse(ImageLoader.pendingRunnables.containsKey(view))

        ImageLoader.memoryCache.put("k1", bitmap)
        ImageLoader.scheduleRetry(view, "http://localhost/a.png", "k1", R.drawable.logo, 1, false)
        assertTrue(ImageLoader.pendingRunnables.containsKey(view))
        // After 600 ms the retry has not run; by 700 ms it has taken the bitmap from memoryCache
        // and cleared its pendingRunnables entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertNull(view.drawable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertSame(bitmap, (view.drawable as BitmapDrawable).bitmap)
        assertFalse(ImageLoader.pendingRunnables.containsKey(view))

        // At attempt 3 the placeholder drawable is shown at once.
        ImageLoader.scheduleRetry(view, "http://localhost/a.png", "k1", R.drawable.logo, 3, false)
        assertEquals(R.drawable.logo, shownRes())
    }

    @Test
    fun appliedBitmapIsCachedAndShownAndMissingBitmapRetries() {
        view.tag = "k2"
        val call = call()
        ImageLoader.pendingCalls[view] = call
        // A delivered bitmap removes the view's pending call, is cached under its key and is
        // shown.
        BitmapApplyTask(view, call, "k2", bitmap, "http://localhost/a.png", 0, 1, false).run()
        assertFalse(ImageLoader.pendingCalls.containsKey(view))
        assertSame(bitmap, ImageLoader.memoryCache.get("k2"))
        assertSame(bitmap, (view.drawable as BitmapDrawable).bitmap)

        // A null bitmap schedules a retry instead.
        BitmapApplyTask(view, call, "k2", null, "http://localhost/a.png", 0, 1, false).run()
        assertTrue(ImageLoader.pendingRunnables.containsKey(view))
    }

    @Test
    fun canceledCallIsNotRetried() {
        view.tag = "k3"
        // A canceled call is not retried, while a fresh call for the same view is.
        val call = call().also { it.cancel() }
        ImageRetryTask(view, call, "http://localhost/a.png", "k3", 0, 1, false).run()
        assertFalse(ImageLoader.pendingRunnables.containsKey(view))
        ImageRetryTask(view, call(), "http://localhost/a.png", "k3", 0, 1, false).run()
        assertTrue(ImageLoader.pendingRunnables.containsKey(view))
    }

    @Test
    fun bodyIsReadOnlyFromSuccessfulSmallResponses() {
        assertArrayEquals(byteArrayOf(1, 2), ImageLoader.readBody(response(200, byteArrayOf(1, 2))))
        assertNull(ImageLoader.readBody(response(404, byteArrayOf(1, 2))))
        // A body of 5,242,881 bytes, one byte over 5 MiB, is refused even with status 200; empty
        // bytes decode to null.
        assertNull(ImageLoader.readBody(response(200, ByteArray(5_242_881))))
        assertNull(ImageLoader.decodeSampledBitmap(ByteArray(0)))
    }

    @Test
    fun fetchedBitmapGoesToConsumerOrFailure() {
        val target = View(RuntimeEnvironment.getApplication())
        // BitmapTask sets the bitmap as the target's background and caches it; with a null bitmap
        // it calls the failure lambda instead.
        BitmapTask(2, bitmap, BitmapConsumer(2, target), {}, "k4").run()
        assertSame(bitmap, (target.background as BitmapDrawable).bitmap)
        assertSame(bitmap, ImageLoader.memoryCache.get("k4"))
        var failed = false
        BitmapTask(2, null, BitmapConsumer(2, target), { failed = true }, "k5").run()
        assertTrue(failed)
    }
}
