/*
 * Turns gestures on the player container into seek labels and channel changes. onDoubleTap arms
 * tapPending and schedules hideRunnable after doubleTapIntervalMs. While armed, each finger lift
 * in onDoubleTapEvent counts a tap on one half of the container, updates that side's label and
 * pushes the hide back again. Flings beyond 100 px and 100 px/s pass a direction code to
 * changeChannel.
 */
package net.obtefen.tv.extra

import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import app.login.ui.PlayerHolder
import actions.HideOverlayRunnable
import hidden.StringDecryptor

class DoubleTapSeekListener(val owner: PlayerHolder) : GestureDetector.SimpleOnGestureListener() {
    val handler = Handler(Looper.getMainLooper())
    val hideRunnable = HideOverlayRunnable(13, this, owner)
    val doubleTapIntervalMs = 2000L
    /**
     * Set to true by onDoubleTap and never cleared within this listener.
     */
    var tapPending = false
    /**
     * Per-side tap totals; the value times 10 is what goes to formatTime.
     */
    var leftTapCount = 0
    var rightTapCount = 0
    var lastTapLeft = false

    /**
     * While armed, the down event is reported handled; otherwise the default returns false.
     */
    override fun onDown(e: MotionEvent): Boolean = tapPending || super.onDown(e)

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        // Taps are counted on finger lift, and only after onDoubleTap has set tapPending.
        if (e.actionMasked == MotionEvent.ACTION_UP) {
            if (tapPending) {
                tapPending = true
                // Restarting the delay keeps the labels up until 2000 ms after the latest tap.
                handler.removeCallbacks(hideRunnable)
                handler.postDelayed(hideRunnable, doubleTapIntervalMs)
                val container = owner.container
                // Integer half width: on a 1920 px container, x below 960 is left and 960 or more
                // is right.
                if (e.x < (container.width / 2)) {
                    val leftTap = leftTapCount + 1
                    leftTapCount = leftTap
                    lastTapLeft = true
                    val activity = owner.activity
                    val player = activity.player
                    if (player != null && !player.isCurrentWindowLive) {
                        // The label shows formatTime(leftTapCount * 10), so three left taps give
                        // formatTime(30). No label is shown for a live window.
                        activity.binding.seekBackwardText.text = StringBuilder(
                            StringDecryptor.decrypt("ScKit-c8ec6fb17d7d217c54c9d673baa7638b", "ScKit-0e97c33142b3d534")
                        ).append(activity.formatTime(leftTap * 10)).toString()
                        activity.binding.seekBackwardText.alpha = 1.0f
                        // Fades the label in from transparent, and fillAfter holds the opaque end
                        // state.
                        val animation: Animation = AlphaAnimation(0.0f, 1.0f)
                        animation.fillAfter = true
                        activity.binding.seekBackwardText.startAnimation(animation)
                    }
                } else {
                    val rightTap = rightTapCount + 1
                    rightTapCount = rightTap
                    lastTapLeft = false
                    val activity = owner.activity
                    val player = activity.player
                    if (player != null && !player.isCurrentWindowLive) {
                        activity.binding.seekForwardText.text = StringBuilder(
                            StringDecryptor.decrypt("ScKit-3a00da15925272903d966569aa76137c", "ScKit-0e97c33142b3d534")
                        ).append(activity.formatTime(rightTap * 10)).toString()
                        activity.binding.seekForwardText.alpha = 1.0f
                        val animation: Animation = AlphaAnimation(0.0f, 1.0f)
                        animation.fillAfter = true
                        activity.binding.seekForwardText.startAnimation(animation)
                    }
                }
                return true
            }
        }
        return super.onDoubleTapEvent(e)
    }

    /**
     * Fires on the second tap's down event, so that tap's ACTION_UP then reaches onDoubleTapEvent
     * already armed and a plain double tap counts as one tap, shown as formatTime(10).
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (tapPending) {
            return true
        }
        tapPending = true
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, doubleTapIntervalMs)
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        try {
            // A null e1 throws here and lands in the catch, which returns false.
            val diffY = e2.y - e1!!.y

            // Horizontal wins when its travel is larger, for example dx 150 and dy 40 at velocityX
            // 300 gives changeChannel(1); every branch returns false.
            if (Math.abs(e2.x - e1.x) > Math.abs(diffY)) {
                if (Math.abs(e2.x - e1.x) <= 100.0f || Math.abs(velocityX) <= 100.0f) {
                    return false
                } else if (e2.x - e1.x > 0.0f) {
                    owner.activity.changeChannel(1)
                    return false
                } else {
                    owner.activity.changeChannel(0)
                    return false
                }
            }
            // Downward travel (positive diffY) passes 2 and upward passes 3.
            if (Math.abs(diffY) <= 100.0f || Math.abs(velocityY) <= 100.0f) {
                return false
            } else if (diffY > 0.0f) {
                owner.activity.changeChannel(2)
                return false
            } else {
                owner.activity.changeChannel(3)
                return false
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            return false
        }
    }
}
