/*
 * Shows a searchable list of channels in a RecyclerView and handles the actions its rows report
 * back. filter rebuilds filteredChannels and filteredData as a pair from the full channels and
 * listData, and counting and binding read only that filtered pair, so no rows show until a
 * matching search runs. onBindViewHolder gives each row its channel, its ids and this adapter as
 * the ChannelCallbacks, so taps and focus changes come back to playChannel, toggleFavorite and
 * onFocusChanged. context is set in onCreateViewHolder, so those callbacks need a row to have been
 * created first, or the lateinit read throws.
 */
package app.channel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import search.ChannelFilter

import ui.FocusEffect

import bindings.ViewBinderFactory

import app.focus.ChannelItemBinding

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import net.obtefen.tv.PlayerActivity
import net.obtefen.tv.R
import net.obtefen.tv.extra.NetworkGuard
import net.obtefen.tv.model.Channel
import net.obtefen.tv.model.PlayData
import net.obtefen.tv.model.Playlist

import store.FavoritesStore

/**
 * channels and listData must have matching length and order, because filter pairs channels[i] with
 * listData[i].
 */
class ChannelAdapter(
    val channels: ArrayList<Channel>,
    val listData: ArrayList<PlayData>
) : RecyclerView.Adapter<ChannelViewHolder>(), Filterable, ChannelCallbacks {

    lateinit var context: Context
    /**
     * Applied to each row's container in onBindViewHolder, so a change shows only on rows bound
     * after it.
     */
    var focusable = false

    // Working copies that shrink/grow as the user searches. Always in sync with
    // each other (index i of one corresponds to index i of the other).
    var filteredChannels = ArrayList<Channel>()
    /**
     * Both start empty, so getItemCount returns 0 until filter gets a keyword that matches.
     */
    var filteredData = ArrayList<PlayData>()

    /** Launches the player for the tapped channel/stream. */
    override fun playChannel(ch: Channel, catId: Int, chId: Int) {
        val activity = context as? Activity
        // When context is not an Activity the network check is skipped and the player opens
        // anyway.
        if (activity != null && NetworkGuard.checkAndHandle(activity, false)) {
            return
        }
        val intent = Intent(context, PlayerActivity::class.java)
        intent.putExtra("PLAYER_PARCELABLE", PlayData(catId, chId))
        context.startActivity(intent)
    }

    /** Forwards the row's focus change to the shared focus effect. */
    override fun onFocusChanged(v: View, hasFocus: Boolean) {
        FocusEffect.animateFocus(v, hasFocus)
    }

    /** Updates the favorites with the channel and shows a toast with the result. */
    override fun toggleFavorite(ch: Channel, ref: Int) {
        val favorites = Playlist.favorites
        // isAdded only chooses the toast text below.
        val isAdded = FavoritesStore.update(favorites, ch)
        // An addition and a removal alike broadcast REFRESH_FAVORITE and persist the favorites.
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("MAIN_CALLBACK").putExtra("MAIN_CALLBACK", "REFRESH_FAVORITE"))
        FavoritesStore.save(favorites)
        val message = if (isAdded) {
            context.getString(R.string.text_add_to_favorites_success).format(ch.name)
        } else {
            context.getString(R.string.text_remove_favorites_success).format(ch.name)
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Filters the channel list by [keyword] (case-insensitive contains) and refreshes the
     * RecyclerView. An empty/blank keyword clears the results.
     */
    fun filter(keyword: String) {
        // Surrounding spaces are dropped, so "  news " searches for "news" and "   " counts as
        // empty.
        val query = keyword.trim()
        if (query.isEmpty()) {
            filteredChannels = ArrayList()
            filteredData = ArrayList()
        } else {
            val newChannels = ArrayList<Channel>()
            val newData = ArrayList<PlayData>()
            for (i in channels.indices) {
                val name = channels[i].name
                // Channels with a null name never match; for example "spo" matches "Sports 1" but
                // not "News".
                if (name != null && name.contains(query, ignoreCase = true)) {
                    newChannels.add(channels[i])
                    newData.add(listData[i])
                }
            }
            // The new lists are assigned one after the other once the loop is done, so both always
            // hold the same number of entries.
            filteredChannels = newChannels
            filteredData = newData
        }
        // Every row is rebound, as no finer change is reported.
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return ChannelFilter(this@ChannelAdapter)
    }

    override fun getItemCount(): Int {
        return filteredChannels.size
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val ch = filteredChannels.get(position)
        val playData = filteredData.get(position)
        holder.itemChBinding.setChannel(ch)
        holder.itemChBinding.executePendingBindings()
        // Focus flags are reset on each bind because recycled holders keep the values of their
        // previous row.
        holder.itemChBinding.container.setFocusable(focusable)
        holder.itemChBinding.container.setFocusableInTouchMode(focusable)
        holder.itemChBinding.setCatId(playData.catId)
        holder.itemChBinding.setChId(playData.chId)
        holder.itemChBinding.setCallbacks(this@ChannelAdapter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        // context is taken from the parent here; the callbacks above depend on it.
        context = parent.context
        val itemBinding = ViewBinderFactory.inflate(R.layout.item_channel, LayoutInflater.from(context), parent) as ChannelItemBinding
        val viewHolder = ChannelViewHolder(itemBinding.root)
        viewHolder.itemChBinding = itemBinding
        return viewHolder
    }
}
