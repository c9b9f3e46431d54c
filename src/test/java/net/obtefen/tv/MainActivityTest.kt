/*
 * Robolectric tests for MainActivity's channel list and search, and for PlayerActivity's touch
 * controls. main() opens the main screen through LoginActivity and LoginUiTask kind 5, so every
 * test takes the same start path, and rows() lays the list out by hand before child views are
 * read. Favourites persist through FavoritesStore and Playlist.favorites, so saved state carries
 * over between calls to main().
 */
package net.obtefen.tv

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.login.ui.LoginUiTask
import config.AppPrefs
import java.time.Duration
import net.obtefen.tv.model.Category
import net.obtefen.tv.model.Channel
import net.obtefen.tv.model.PlayData
import net.obtefen.tv.model.Playlist
import net.obtefen.tv.model.Source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.util.ReflectionHelpers
import panel.PanelStandIn
import store.FavoritesStore

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Each channel's stream url is built from its name, so channels with different names are never
     * equal.
     */
    private fun channel(name: String) = Channel(name = name, streamUrl = "http://127.0.0.1:9/$name.ts")

    private fun playlist(vararg categories: List<String>) = Playlist(ArrayList(categories.map { names ->
        Category().apply { channels = ArrayList(names.map(::channel)) }
    }))

    /** MainActivity started the way LoginUiTask 5 starts it, behind the activation. */
    private fun main(playlistUrl: String = ""): MainActivity {
        // An empty url is stored by default, and the login screen reads it once it starts.
        AppPrefs(17).value.edit().putString(AppPrefs.PLAYLIST_URL, playlistUrl).commit()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        LoginUiTask(login, 5).run()
        // The intent that kind 5 started is reused, so MainActivity starts exactly as the login
        // screen would start it.
        val intent = shadowOf(login).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun rows(main: MainActivity): RecyclerView = main.findViewById<RecyclerView>(R.id.channel_list).also {
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt
        // would return null.
        it.measure(0, 0)
        it.layout(0, 0, 1000, 2000)
    }

    @Test
    fun playlistParsesEmptyAndIsReported() {
        val panel = PanelStandIn().start()
        try {
            val main = main(panel.url)
            assertTrue(waitFor { main.statusText.text.isNotEmpty() })
            // The panel answers but nothing is parsed, so the failure text carries the url and an
            // empty detail; the progress bar is hidden afterwards.
            assertEquals(main.getString(R.string.playlist_failed, panel.url, ""), main.statusText.text.toString())
            assertEquals(View.GONE, main.findViewById<View>(R.id.main_progress).visibility)
        } finally {
            panel.stop()
        }
    }

    @Test
    fun playlistLoadFailureIsReported() {
        // A server that is started and then stopped at once gives a url that refuses connections,
        // so the failure text has a detail after the prefix.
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
        // The three saved favourites are the only rows when no playlist has loaded.
        assertEquals(3, main.adapter.itemCount)
        val list = rows(main)
        assertEquals("News One", list.getChildAt(0).findViewById<TextView>(R.id.channel_name).text.toString())

        val search = main.findViewById<EditText>(R.id.search_input)
        // The search field trims the query and ignores case; filteredData keeps each match's index
        // in the full list, 0 and 2.
        search.setText(" NEWS ")
        assertEquals(listOf("News One", "news two"), main.adapter.filteredChannels.map { it.name })
        assertEquals(listOf(0, 2), main.adapter.filteredData.map { it.chId })
        search.setText("xyz")
        assertEquals(0, main.adapter.itemCount)
        // A blank search field shows every row, while filter(" ") called directly keeps none.
        search.setText("  ")
        assertEquals(3, main.adapter.itemCount)
        main.adapter.filter(" ")
        assertEquals(0, main.adapter.itemCount)
        // The Filter path filters off the main thread and publishes on the main looper, hence the
        // wait.
        main.adapter.filter.filter("Spo")
        assertTrue(waitFor { main.adapter.itemCount == 1 })
    }

    @Test
    fun favouriteAddAndRemove() {
        val main = main()
        main.onPlay(Source("x"), playlist(listOf("Alpha", "Beta")))
        assertEquals(2, main.adapter.itemCount)
        // Starring Beta saves it and adds it to the rows as a favourite as well, making three.
        rows(main).getChildAt(1).findViewById<View>(R.id.favorite_button).performClick()
        assertEquals("Beta ditambahkan ke favorit", ShadowToast.getTextOfLatestToast())
        assertTrue(waitFor { main.adapter.itemCount == 3 })
        assertEquals(listOf("Beta"), FavoritesStore.load().map { it.name })

        // Row 0 is now Beta's favourite entry, and starring it again removes it.
        rows(main).getChildAt(0).findViewById<View>(R.id.favorite_button).performClick()
        assertEquals("Beta dihapus dari favorit", ShadowToast.getTextOfLatestToast())
        assertTrue(waitFor { main.adapter.itemCount == 2 })
        // Row 1, Beta, is sent as catId 1 and chId 1: the playlist's first category has index 1
        // here.
        rows(main).getChildAt(1).performClick()
        @Suppress("DEPRECATION")
        val data = shadowOf(main).nextStartedActivity.getParcelableExtra<PlayData>("PLAYER_PARCELABLE")!!
        assertEquals(listOf(1, 1), listOf(data.catId, data.chId))
        // A new screen shows no rows, because the removal was saved and Playlist.favorites is
        // empty.
        assertEquals(0, main().adapter.itemCount)
        assertTrue(Playlist.favorites.isEmpty())
    }

    @Test
    fun remoteMovesFocusIntoRows() {
        FavoritesStore.save(listOf(channel("Alpha"), channel("Beta")))
        val main = main()
        // Window focus and a key event sent through the view root route the D-pad press the way a
        // real remote press is routed.
        val root = main.window.decorView.parent
        Shadow.extract<ShadowViewRootImpl>(root).callWindowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            ReflectionHelpers.callInstanceMethod<Any>(root, "dispatchInputEvent",
                ReflectionHelpers.ClassParameter.from(InputEvent::class.java, KeyEvent(action, KeyEvent.KEYCODE_DPAD_DOWN)))
        }
        shadowOf(Looper.getMainLooper()).idle()
        val row = main.findViewById<RecyclerView>(R.id.channel_list).getChildAt(0)
        assertTrue(row.isFocused)
        // The focused row scales to 1.1 through a short animation, hence the wait.
        assertTrue(waitFor { row.scaleX == 1.1f })
    }

    @Test
    fun tapPlaysChannelUnlessOffline() {
        val main = main()
        main.onPlay(Source("x"), playlist(listOf("Alpha"), listOf("Beta", "Gamma")))
        // Row 2 is Gamma: catId 2 for the second category and chId 1 within it.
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
    fun playerTouchesSeekAndChangeChannels() {
        // The player reads Playlist.cached, where catId 0 is the first category, so PlayData(0, 1)
        // is A1.
        Playlist.cached = playlist(listOf("A0", "A1", "A2"), listOf("B0"))
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("PLAYER_PARCELABLE", PlayData(0, 1))
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        assertEquals("A1", player.channel()?.name)
        val screen = player.window.decorView
        val right = player.binding.container.width - 10f
        var time = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, y: Float) {
            // Each event comes 50 ms after the previous one, so events are ordered in time and the
            // two taps fall close together.
            time += 50
            screen.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        fun swipe(dx: Float, dy: Float) {
            touch(MotionEvent.ACTION_DOWN, 150f, 200f)
            touch(MotionEvent.ACTION_MOVE, 150f + dx / 2, 200f + dy / 2)
            touch(MotionEvent.ACTION_UP, 150f + dx, 200f + dy)
        }

        assertEquals(0f, player.binding.seekForwardText.alpha)
        repeat(2) {
            // Two taps near the right edge seek forward and show "0:10" while the backward label
            // stays hidden; the text fades again after about two seconds.
            touch(MotionEvent.ACTION_DOWN, right, 100f)
            touch(MotionEvent.ACTION_UP, right, 100f)
        }
        assertEquals("0:10", player.binding.seekForwardText.text.toString())
        assertEquals(1f, player.binding.seekForwardText.alpha)
        assertEquals(0f, player.binding.seekBackwardText.alpha)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(0f, player.binding.seekForwardText.alpha)

        // A 200 px left swipe goes to the previous channel, A0; a 60 px swipe changes nothing; a
        // 200 px upward swipe moves to B0 in the next category.
        swipe(-200f, 0f)
        assertEquals("A0", player.channel()?.name)
        swipe(60f, 0f)
        assertEquals("A0", player.channel()?.name)
        swipe(0f, -200f)
        assertEquals("B0", player.channel()?.name)
        // 185 s is 3 min 5 s; 3661 s is 1 h 1 min 1 s, shown with hours.
        assertEquals("3:05", player.formatTime(185))
        assertEquals("1:01:01", player.formatTime(3661))
    }
}
