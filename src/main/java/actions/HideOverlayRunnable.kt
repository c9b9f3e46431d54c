package actions

import app.login.ui.PlayerHolder
import net.obtefen.tv.App
import net.obtefen.tv.extra.DoubleTapSeekListener
import net.obtefen.tv.extra.EncryptedFileCache

/**
 * Kind 13 (first = DoubleTapSeekListener, second = PlayerHolder): applies the seek the taps
 * collected and hides the seek labels. Kind 15 (first = cache key, second = bytes): stores the
 * bytes in EncryptedFileCache.
 */
class HideOverlayRunnable(val kind: Int, private val first: Any, private val second: Any) : Runnable {
    override fun run() {
        when (kind) {
            13 -> {
                val listener = first as DoubleTapSeekListener
                val activity = (second as PlayerHolder).activity
                val player = activity.player
                if (player != null && !player.isCurrentWindowLive) {
                    val seconds = if (listener.lastTapLeft) -listener.leftTapCount * 10 else listener.rightTapCount * 10
                    player.seekTo((player.currentPosition + seconds * 1000L).coerceAtLeast(0L))
                }
                listener.tapPending = false
                listener.leftTapCount = 0
                listener.rightTapCount = 0
                activity.binding.seekBackwardText.alpha = 0f
                activity.binding.seekForwardText.alpha = 0f
            }
            else -> EncryptedFileCache.store(App.instance, first as String, second as ByteArray)
        }
    }
}
