package ui

import android.view.View

object FocusEffect {
    /** Scales a focused row up a little and back when it loses focus. */
    @JvmStatic
    fun animateFocus(view: View, hasFocus: Boolean) {
        val scale = if (hasFocus) 1.1f else 1.0f
        view.animate().scaleX(scale).scaleY(scale).setDuration(150L).start()
    }
}
