package app.channel

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.focus.ChannelItemBinding

class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var itemChBinding: ChannelItemBinding
}

/** The category list adapter; FocusChangeDispatcher kind 0 casts to it. */
abstract class ItemAdapter
