/*
 * Exercises several of the app's smaller parts under Robolectric, one test per area: inflated view
 * bindings and the layout mapper, playlist HTTP answers routed to a listener, the encrypted
 * cache's input checks and cleanup, JSON model parsing, the scrolling-text task, and the order of
 * attach, restore and save on the saved-state callback. Each test builds its objects directly
 * against the application context and asserts on visible results. The only field shared between
 * tests is that context.
 */
package net.obtefen.tv

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.focus.LoginBinding
import bindings.ViewBinderFactory
import java.io.File
import layouts.ChannelItemBindingImpl
import net.obtefen.tv.extra.EncryptedFileCache
import net.obtefen.tv.extra.ResponseCallback
import net.obtefen.tv.extra.ScrollTextTask
import net.obtefen.tv.extra.ScrollTextView
import net.obtefen.tv.model.Release
import net.obtefen.tv.model.StreamInfo
import net.obtefen.tv.model.UserPlaylist
import android.os.Looper
import app.channel.ChannelAdapter
import java.time.Duration
import net.obtefen.tv.extra.M3uParser
import net.obtefen.tv.extra.PlaylistListener
import net.obtefen.tv.extra.ResponseRunnable
import net.obtefen.tv.model.Category
import net.obtefen.tv.model.Playlist
import net.obtefen.tv.model.Source
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.SavedStateOwner
import persistence.StateProvider
import registry.RegistryController

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    /**
     * Robolectric's application context, used for inflation, for plain Views and for locating the
     * cache directory.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun mapperBindsInflatedLayoutsByTag() {
        val inflater = LayoutInflater.from(app)
        // The factory picks the binding class from the layout id, so each cast checks that a
        // layout maps to the expected binding type.
        val login = ViewBinderFactory.inflate(R.layout.activity_login, inflater, null) as LoginBinding
        assertEquals(R.id.text_status, login.textStatus.id)
        assertEquals(R.id.server_field, login.serverField.id)
        // The root keeps no plain tag; the binding sits under the dataBinding tag key, so the same
        // instance can be found again from the view.
        assertNull(login.root.tag)
        assertSame(login, login.root.getTag(R.id.dataBinding))
        val row = ViewBinderFactory.inflate(R.layout.item_channel, inflater, null) as ChannelItemBindingImpl
        // An adapter over two empty lists is enough, because the test only fires focus and binds
        // no channel data.
        row.setCallbacks(ChannelAdapter(ArrayList(), ArrayList()))
        // Focus is delivered by hand, and the scale change is applied through the main looper, so
        // 300 ms of looper time are advanced before checking that scaleX is about 1.1, within
        // 0.01.
        row.container.onFocusChangeListener.onFocusChange(row.container, true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(1.1f, row.container.scaleX, 0.01f)

        val mapper = DataBinderMapperImpl()
        // A plain View without the layout's tag is refused with an exception rather than null,
        // while the unknown layout id 0 simply returns null.
        assertThrows(RuntimeException::class.java) { mapper.getDataBinder(R.layout.item_channel, View(app)) }
        assertNull(mapper.getDataBinder(0, View(app)))
        // A view whose tag matches no layout gives null for the array form instead of throwing.
        assertNull(mapper.getDataBinderForViews(arrayOf(View(app).apply { tag = "" }), R.layout.item_channel))
    }

    @Test
    fun playlistAnswersReachTheListener() {
        val errors = ArrayList<String>()
        // The host carries the progress bar and the listener that ResponseRunnable reports to, and
        // each outcome is recorded as text so both order and content can be compared.
        val host = prefs.PlaylistHost(17).apply {
            progressBar = View(app)
            listener = object : PlaylistListener {
                override fun onPlay(source: Source, playlist: Playlist) { errors.add("play") }
                override fun onError(path: String, message: String) { errors.add("$path:$message") }
            }
        }
        // The builder requires a request, but no connection is made; only the code 503 and the
        // message Busy matter.
        val response = Response.Builder().request(Request.Builder().url("http://localhost/").build())
            .protocol(Protocol.HTTP_1_1).code(503).message("Busy").build()
        // A non-200 answer becomes onError with the source path and the HTTP message, even though
        // the body starts like a playlist.
        ResponseRunnable(response, "#EXTM3U", host, Source("p"), true).run()
        // Code 200 with a blank body is also an error, and its message is empty, so it is not
        // taken from the response, whose message is still Busy after newBuilder.
        ResponseRunnable(response.newBuilder().code(200).build(), "  ", host, Source("q"), false).run()
        assertEquals(listOf("p:Busy", "q:"), errors)
        // After both runs the progress bar is hidden.
        assertEquals(View.GONE, host.progressBar!!.visibility)
        assertThrows(Exception::class.java) { M3uParser.parse(null) }
        // A playlist holding one empty Category counts as empty, so emptiness is judged by content
        // and not by the number of categories.
        assertTrue(M3uParser.isEmpty(Playlist(arrayListOf(Category()))))
    }

    @Test
    fun cacheRejectsMalformedBlobsAndCleansAtMostTwiceADay() {
        // Blobs of 33 and 40 zero bytes are rejected with IllegalArgumentException before any
        // decryption.
        assertThrows(IllegalArgumentException::class.java) { EncryptedFileCache.decrypt(ByteArray(33)) }
        assertThrows(IllegalArgumentException::class.java) { EncryptedFileCache.decrypt(ByteArray(40)) }
        // Even with the MAGIC prefix, this layout is rejected, so a correct prefix alone does not
        // pass the check.
        val badIv = EncryptedFileCache.MAGIC + byteArrayOf(11) + ByteArray(40)
        assertThrows(IllegalArgumentException::class.java) { EncryptedFileCache.decrypt(badIv) }

        val dir = EncryptedFileCache.getCacheDir(app)
        dir.deleteRecursively()
        // Cleanup on a missing directory recreates it instead of failing.
        EncryptedFileCache.cleanupExpired(app)
        assertTrue(dir.isDirectory)
        val entry = File(dir, "entry").apply { writeText("x") }
        // A freshly written entry survives a second cleanup call made right after the first.
        EncryptedFileCache.cleanupExpired(app)
        assertTrue(entry.exists())
        EncryptedFileCache.deleteQuietly(entry)
        assertFalse(entry.exists())
    }

    @Test
    fun releaseAndPlaylistJson() {
        // Truncated JSON raises JSONException instead of yielding a default Release.
        assertThrows(JSONException::class.java) { Release.fromJson("{") }
        // Missing fields fall back to version code 0, not required and an empty changelog.
        val release = Release.fromJson("""{"data":{"x":1}}""")
        assertEquals(0, release.versionCode)
        assertFalse(release.required)
        assertTrue(release.changelog.isEmpty())

        val playlist = UserPlaylist.fromJson("""{"message":"ok","responseCode":200,"data":{"code":"c1"}}""")
        // A toJson and fromJson round trip keeps data.code.
        assertEquals("c1", UserPlaylist.fromJson(playlist.toJson()).data?.code)
        // A missing data key gives a non-null default object, but an explicit JSON null gives
        // null.
        assertNotNull(UserPlaylist.fromJson("{}").data)
        assertNull(UserPlaylist.fromJson("""{"data":null}""").data)
        // StreamInfo built from an empty map equals one with three empty strings and a null last
        // field.
        assertEquals(StreamInfo("", "", "", null), StreamInfo(emptyMap()))
    }

    @Test
    fun scrollTaskRestartsMarqueeOnlyWhenVisible() {
        val text = ScrollTextView(app, null)
        text.ellipsize = TextUtils.TruncateAt.END
        text.visibility = View.GONE
        // While the view is GONE the task leaves ellipsize at END.
        ScrollTextTask(text, 1).run()
        assertEquals(TextUtils.TruncateAt.END, text.ellipsize)
        text.visibility = View.VISIBLE
        // Once the view is VISIBLE, the task switches to MARQUEE and selects the view; a TextView
        // marquee only runs while selected or focused.
        ScrollTextTask(text, 2).run()
        assertEquals(TextUtils.TruncateAt.MARQUEE, text.ellipsize)
        assertTrue(text.isSelected)
    }

    /**
     * Minimal SavedStateOwner whose lifecycle is a LifecycleRegistry that tests move by hand.
     */
    private class Owner : SavedStateOwner {
        val provider = object : LifecycleOwner {
            // The getter reads registry lazily, so it can refer to a field that is initialised
            // after provider.
            override val lifecycle: Lifecycle get() = registry
        }
        val registry: LifecycleRegistry = LifecycleRegistry(provider)
        override fun getLifecycle(): LifecycleRegistry = registry
    }

    @Test
    fun savedStateAttachesOnceAndRestoresBeforeStart() {
        val owner = Owner()
        val state = ResponseCallback(owner)
        state.attach()
        // attach is allowed once; a second call throws.
        assertThrows(IllegalStateException::class.java) { state.attach() }
        val saved = Bundle().apply { putBundle("", Bundle().apply { putString("old", "1") }) }
        state.restoreState(saved)
        // Restoring a second time throws, so restored state is consumed only once.
        assertThrows(IllegalStateException::class.java) { state.restoreState(saved) }

        val controller = state.source as RegistryController
        // A provider registered in the controller's observers map after restore is saved under its
        // map key.
        controller.observers!!.put("new", object : StateProvider {
            override fun saveState() = Bundle().apply { putString("v", "2") }
        })
        val out = Bundle()
        state.saveState(out)
        val written = out.getBundle("")!!
        // saveState merges the restored entry old=1 with fresh provider output new/v=2 in the same
        // nested bundle.
        assertEquals("1", written.getString("old"))
        assertEquals("2", written.getBundle("new")!!.getString("v"))

        val started = Owner()
        val late = ResponseCallback(started)
        late.attach()
        started.registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Once the lifecycle has reached STARTED, restore throws even for a null bundle, so
        // restore has to come before onStart.
        assertThrows(IllegalStateException::class.java) { late.restoreState(null) }
        val empty = Bundle()
        late.saveState(empty)
        // With nothing restored and no providers, saveState writes nothing.
        assertTrue(empty.isEmpty)
    }
}
