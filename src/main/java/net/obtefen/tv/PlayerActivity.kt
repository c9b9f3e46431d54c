package net.obtefen.tv

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import app.login.ui.PlayerHolder
import base.BaseActivity
import net.obtefen.tv.model.Channel
import net.obtefen.tv.model.PlayData
import net.obtefen.tv.model.Playlist

/** Plays the channel of PLAYER_PARCELABLE; the container's gestures seek and change channels. */
class PlayerActivity : BaseActivity() {
    class Binding(root: View) {
        val container: View = root
        val playerView: PlayerView = root.findViewById(R.id.player_view)
        val seekBackwardText: TextView = root.findViewById(R.id.seek_backward_text)
        val seekForwardText: TextView = root.findViewById(R.id.seek_forward_text)
    }

    lateinit var binding: Binding
    var player: ExoPlayer? = null
    lateinit var holder: PlayerHolder
    private val dataSource = DefaultHttpDataSource.Factory()
    var catId = 0
    var chId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        binding = Binding(findViewById(R.id.player_container))
        holder = PlayerHolder(this, binding.container)
        player = ExoPlayer.Builder(this).setMediaSourceFactory(DefaultMediaSourceFactory(dataSource)).build()
        binding.playerView.player = player
        @Suppress("DEPRECATION")
        val data = intent.getParcelableExtra<PlayData>("PLAYER_PARCELABLE") ?: PlayData(0, 0)
        play(data.catId, data.chId)
    }

    fun channel(): Channel? = Playlist.cached?.categories?.getOrNull(catId)?.channels?.getOrNull(chId)

    /** Plays channel [chId] of category [catId] with its user agent and referer when set. */
    fun play(catId: Int, chId: Int) {
        this.catId = catId
        this.chId = chId
        val channel = channel() ?: return
        title = channel.name
        dataSource.setUserAgent(channel.userAgent)
        dataSource.setDefaultRequestProperties(channel.referer?.let { mapOf("Referer" to it) } ?: emptyMap())
        player?.setMediaItem(MediaItem.fromUri(channel.streamUrl.orEmpty()))
        player?.prepare()
        player?.play()
    }

    /** 0/1: previous/next channel in the category; 2/3: first channel of the previous/next category. */
    fun changeChannel(direction: Int) {
        val categories = Playlist.cached?.categories ?: return
        if (categories.isEmpty()) return
        when (direction) {
            0, 1 -> {
                val count = categories[catId].channels?.size ?: 0
                if (count == 0) return
                play(catId, (chId + if (direction == 1) 1 else count - 1) % count)
            }
            else -> {
                val next = (catId + if (direction == 3) 1 else categories.size - 1) % categories.size
                play(next, 0)
            }
        }
    }

    /** Seconds as m:ss, or h:mm:ss from an hour up. */
    fun formatTime(seconds: Int): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%d:%02d", m, s)
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }
}
