package net.obtefen.tv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.channel.ChannelAdapter
import base.BaseActivity
import net.obtefen.tv.extra.HttpClientProvider
import net.obtefen.tv.extra.PlaylistListener
import net.obtefen.tv.extra.ResponseCallback
import net.obtefen.tv.model.Category
import net.obtefen.tv.model.Channel
import net.obtefen.tv.model.PlayData
import net.obtefen.tv.model.Playlist
import net.obtefen.tv.model.Source
import okhttp3.Request
import store.FavoritesStore

/** The main screen: loads the activated playlist and lists its channels with search and favourites. */
class MainActivity : BaseActivity(), PlaylistListener {
    val host = prefs.PlaylistHost(17)
    lateinit var adapter: ChannelAdapter
    lateinit var statusText: TextView
    private var loaded = Playlist()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("MAIN_CALLBACK") == "REFRESH_FAVORITE") showChannels()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        statusText = findViewById(R.id.main_status)
        val list = findViewById<RecyclerView>(R.id.channel_list)
        list.layoutManager = LinearLayoutManager(this)
        adapter = ChannelAdapter(ArrayList(), ArrayList())
        list.adapter = adapter
        findViewById<EditText>(R.id.search_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = if (s.isNullOrBlank()) showChannels() else adapter.filter(s.toString())
        })
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("MAIN_CALLBACK"))

        Playlist.favorites = FavoritesStore.load()
        showChannels()

        host.listener = this
        host.progressBar = findViewById(R.id.main_progress)
        val source = Source(config.AppPrefs(17).getPlaylistUrl())
        try {
            val request = Request.Builder().url(source.path).build()
            host.setProgressbar(true)
            HttpClientProvider.shared.newCall(request).enqueue(ResponseCallback(host, source, false))
        } catch (e: IllegalArgumentException) {
            onError(source.path, e.message.toString())
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onPlay(source: Source, playlist: Playlist) {
        loaded = playlist
        statusText.text = getString(R.string.playlist_loaded, source.path)
        showChannels()
    }

    override fun onError(path: String, message: String) {
        statusText.text = getString(R.string.playlist_failed, path, message)
    }

    /** Favourites first, then the playlist's categories; every channel is listed with its ids. */
    fun showChannels() {
        val favorites = Category().apply {
            name = getString(R.string.favorites)
            channels = Playlist.favorites
        }
        val playlist = Playlist(ArrayList(listOf(favorites) + loaded.categories), loaded.drmLicenses)
        Playlist.cached = playlist
        val channels = ArrayList<Channel>()
        val data = ArrayList<PlayData>()
        playlist.categories.forEachIndexed { catId, category ->
            category.channels?.forEachIndexed { chId, channel ->
                channels.add(channel)
                data.add(PlayData(catId, chId))
            }
        }
        adapter = ChannelAdapter(channels, data).apply {
            focusable = true
            filteredChannels = ArrayList(channels)
            filteredData = ArrayList(data)
        }
        findViewById<RecyclerView>(R.id.channel_list).adapter = adapter
    }
}
