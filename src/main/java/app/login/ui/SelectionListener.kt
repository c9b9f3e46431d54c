package app.login.ui

import android.view.View
import android.widget.AdapterView

import androidx.appcompat.widget.SearchView

import net.obtefen.tv.LoginActivity

import androidx.appcompat.widget.ListPopupWindow

/**
 * One listener class for several targets. Kind 0 expects a LoginActivity, kind 1 a ListPopupWindow, and any
 * other kind a SearchView. The target is cast without a check.
 */
class SelectionListener(
    private val kind: Int,
    private val target: Any
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (kind) {
            0 -> {
                val activity = target as LoginActivity
                // The first selection after the adapter is set is ignored
                if (activity.enabled) activity.enabled = false else {
                    activity.resetPosterView()
                    // While busy is set the status text is kept, but the poster is still reset.
                    if (!activity.busy) activity.binding.textStatus.text = "Paket dipilih. Tekan tombol untuk tampilkan QRIS paket ini."
                }
            }
            1 -> if (position != -1) (target as ListPopupWindow).setSelection(position)
            else -> {
                val searchView = target as SearchView
                val cursor = searchView.suggestionsAdapter?.cursor
                if (cursor != null && cursor.moveToPosition(position)) {
                    searchView.setQuery(searchView.suggestionsAdapter.convertToString(cursor), false)
                }
            }
        }
    }

    /**
     * Losing the selection is ignored for every kind.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
