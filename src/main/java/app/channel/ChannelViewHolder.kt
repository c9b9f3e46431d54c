package app.channel

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.focus.ChannelItemBinding

class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var itemChBinding: ChannelItemBinding
}

/** Callbacks of the category list; FocusChangeDispatcher kind 0 casts to them. */
interface ItemCallbacks

abstract class ItemAdapter : ItemCallbacks
