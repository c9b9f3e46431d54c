/*
 * Forwards a view's focus change to the target picked by kind: the no-argument constructor sets 1
 * for a ChannelCallbacks held in mCallback, and the SearchView constructor sets 2 to reach that
 * view's own listener.
 */
package app.focus

import android.view.View

import androidx.appcompat.widget.SearchView

import ui.FocusEffect

import app.channel.ChannelCallbacks
import app.channel.ItemAdapter

class FocusChangeDispatcher : View.OnFocusChangeListener {

    // Selects which kind of target in mCallback handles the focus change.
    val kind: Int
    /**
     * With kind 1, mCallback must hold a ChannelCallbacks before any focus change, or the cast
     * throws.
     */
    var mCallback: Any? = null

    constructor() {
        kind = 1
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                mCallback as ItemAdapter
                FocusEffect.animateFocus(view, hasFocus)
            }
            1 -> (mCallback as ChannelCallbacks).onFocusChanged(view, hasFocus)
            else -> {
                val searchView = mCallback as SearchView
                val listener = searchView.onFocusChangeListener
                if (listener != null) listener.onFocusChange(searchView, hasFocus)
            }
        }
    }

    constructor(searchView: SearchView) {
        kind = 2
        mCallback = searchView
    }
}
