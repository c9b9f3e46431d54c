package app.login.ui

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.View
import net.obtefen.tv.PlayerActivity
import net.obtefen.tv.extra.DoubleTapSeekListener

/** Gives the player's container a GestureDetector with DoubleTapSeekListener. */
@SuppressLint("ClickableViewAccessibility")
class PlayerHolder(val activity: PlayerActivity, val container: View) {
    val detector = GestureDetector(activity, DoubleTapSeekListener(this))

    init {
        container.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }
}
