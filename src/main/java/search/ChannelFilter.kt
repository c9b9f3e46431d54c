package search

import android.widget.Filter
import app.channel.ChannelAdapter

/** The adapter's Filter: the published query is handed to adapter.filter. */
class ChannelFilter(private val adapter: ChannelAdapter) : Filter() {
    override fun performFiltering(constraint: CharSequence?) = FilterResults().apply { values = constraint }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        adapter.filter(constraint?.toString() ?: "")
    }
}
