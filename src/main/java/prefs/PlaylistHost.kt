package prefs

import android.view.View
import net.obtefen.tv.extra.PlaylistListener

/** Host of a playlist load: who hears the result and which progress bar shows while it runs. */
class PlaylistHost(val kind: Int) {
    var listener: PlaylistListener? = null
    var progressBar: View? = null

    fun setProgressbar(show: Boolean) {
        progressBar?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
