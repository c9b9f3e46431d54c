/*
 * Declares the row actions a channel list binding calls: playing, toggling a favorite and
 * reporting focus.
 */
package app.channel

import android.view.View

import net.obtefen.tv.model.Channel

/**
 * Callbacks invoked from channel-list view bindings.
 */
interface ChannelCallbacks {
    fun playChannel(ch: Channel, catId: Int, chId: Int)

    fun toggleFavorite(ch: Channel, ref: Int)

    fun onFocusChanged(view: View, hasFocus: Boolean)
}
