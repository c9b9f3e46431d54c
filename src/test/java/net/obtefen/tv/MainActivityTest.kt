package net.obtefen.tv

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.login.ui.LoginUiTask
import config.AppPrefs
import net.obtefen.tv.extra.DoubleTapSeekListener
import net.obtefen.tv.model.Category
import net.obtefen.tv.model.Channel
import net.obtefen.tv.model.PlayData
import net.obtefen.tv.model.Playlist
import net.obtefen.tv.model.Source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import panel.PanelStandIn
import store.FavoritesStore

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun channel(name: String) = Channel(name = name, streamUrl = "http://127.0.0.1:9/$name.ts")

    private fun playlist(vararg categories: List<String>) = Playlist(ArrayList(categories.map { names ->
        Category().apply { channels = ArrayList(names.map(::channel)) }
    }))

    /** MainActivity started the way LoginUiTask 5 starts it, behind the activation. */
    private fun main(playlistUrl: String = ""): MainActivity {
        AppPrefs(17).value.edit().putString(AppPrefs.PLAYLIST_URL, playlistUrl).commit()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        LoginUiTask(login, 5).run()
        val intent = shadowOf(login).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun rows(main: MainActivity): RecyclerView = main.findViewById<RecyclerView>(R.id.channel_list).also {
        it.measure(0, 0)
        it.layout(0, 0, 1000, 2000)
    }

    @Test
    fun playlistParsesEmptyAndIsReported() {
        val panel = PanelStandIn().start()
        try {
            val main = main(panel.url)
            assertTrue(waitFor { main.statusText.text.isNotEmpty() })
            assertEquals(main.getString(R.string.playlist_failed, panel.url, ""), main.statusText.text.toString())
            assertEquals(View.GONE, main.findViewById<View>(R.id.main_progress).visibility)
        } finally {
            panel.stop()
        }
    }

    @Test
    fun playlistLoadFailureIsReported() {
        val down = PanelStandIn().start().also { it.stop() }
        val main = main(down.url)
        assertTrue(waitFor { main.statusText.text.isNotEmpty() })
        val prefix = main.getString(R.string.playlist_failed, down.url, "")
        assertTrue(main.statusText.text.startsWith(prefix))
        assertTrue(main.statusText.text.length > prefix.length)
    }

    @Test
    fun savedFavouritesAreShownAndSearched() {
        FavoritesStore.save(listOf(channel("News One"), channel("Sport"), channel("news two")))
        val main = main()
        assertEquals(3, main.adapter.itemCount)
        val list = rows(main)
        assertEquals("News One", list.getChildAt(0).findViewById<TextView>(R.id.channel_name).text.toString())

        val search = main.findViewById<EditText>(R.id.search_input)
        search.setText(" NEWS ")
        assertEquals(listOf("News One", "news two"), main.adapter.filteredChannels.map { it.name })
        assertEquals(listOf(0, 2), main.adapter.filteredData.map { it.chId })
        search.setText("xyz")
        assertEquals(0, main.adapter.itemCount)
        main.adapter.filter("sport")
        search.setText("  ")
        assertEquals(0, main.adapter.itemCount)
        main.adapter.filter.filter("Spo")
        assertTrue(waitFor { main.adapter.itemCount == 1 })
    }

    @Test
    fun favouriteAddAndRemove() {
        val main = main()
        main.onPlay(Source("x"), playlist(listOf("Alpha", "Beta")))
        assertEquals(2, main.adapter.itemCount)
        rows(main).getChildAt(1).findViewById<View>(R.id.favorite_button).performClick()
        assertEquals("Beta ditambahkan ke favorit", ShadowToast.getTextOfLatestToast())
        assertTrue(waitFor { main.adapter.itemCount == 3 })
        assertEquals(listOf("Beta"), FavoritesStore.load().map { it.name })

        rows(main).getChildAt(0).findViewById<View>(R.id.favorite_button).performClick()
        assertEquals("Beta dihapus dari favorit", ShadowToast.getTextOfLatestToast())
        assertTrue(Playlist.favorites.isEmpty())
    }

    @Test
    fun tapPlaysChannelUnlessOffline() {
        val main = main()
        main.onPlay(Source("x"), playlist(listOf("Alpha"), listOf("Beta", "Gamma")))
        rows(main).getChildAt(2).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        @Suppress("DEPRECATION")
        val data = intent.getParcelableExtra<PlayData>("PLAYER_PARCELABLE")!!
        assertEquals(listOf(2, 1), listOf(data.catId, data.chId))

        val cm = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        rows(main).getChildAt(0).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun playerSeekLabelsAndFlings() {
        Playlist.cached = playlist(listOf("A0", "A1"), listOf("B0"))
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("PLAYER_PARCELABLE", PlayData(0, 1))
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        assertEquals("A1", player.channel()?.name)
        val listener = DoubleTapSeekListener(player.holder)
        val width = player.holder.container.width
        fun tap(x: Float) = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10f, 0)

        assertFalse(listener.onDoubleTapEvent(tap(1f)))
        listener.onDoubleTap(tap(1f))
        listener.onDoubleTapEvent(tap(1f))
        listener.onDoubleTapEvent(tap(1f))
        assertEquals("0:20", player.binding.seekBackwardText.text.toString())
        listener.onDoubleTapEvent(tap(width - 1f))
        assertEquals("0:10", player.binding.seekForwardText.text.toString())
        listener.hideRunnable.run()
        assertEquals(View.INVISIBLE, player.binding.seekForwardText.visibility)
        assertEquals(listOf(0, 0), listOf(listener.tapCount, listener.secondTapCount))
        assertFalse(listener.tapPending)

        fun fling(dx: Float, dy: Float) = listener.onFling(MotionEvent.obtain(0, 0, 0, 500f, 500f, 0),
            MotionEvent.obtain(0, 0, 1, 500f + dx, 500f + dy, 0), dx * 5, dy * 5)
        fling(200f, 0f)
        assertEquals(listOf(0, 0), listOf(player.catId, player.chId))
        fling(-200f, 0f)
        assertEquals(listOf(0, 1), listOf(player.catId, player.chId))
        fling(50f, 0f)
        assertEquals(listOf(0, 1), listOf(player.catId, player.chId))
        fling(0f, -200f)
        assertEquals(listOf(1, 0), listOf(player.catId, player.chId))
        fling(0f, 200f)
        assertEquals("A0", player.channel()?.name)
        assertEquals("3:05", player.formatTime(185))
        assertEquals("1:01:01", player.formatTime(3661))
    }
}
