/*
 * A single-line text view whose marquee keeps scrolling without real focus, because isFocused
 * always answers true. Attaching to a window, a text change, becoming visible and regaining window
 * focus each call startMarquee, which schedules three ScrollTextTask runs on the view's message
 * queue.
 */
package net.obtefen.tv.extra

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import widget.BaseTextView

class ScrollTextView: BaseTextView {
    
    companion object {
        const val INITIAL_INDEX = 0
    }
    
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // A repeat limit of -1 makes the marquee repeat without end instead of stopping after a
        // fixed count.
        marqueeRepeatLimit = -1
        isSingleLine = true
        setHorizontallyScrolling(true)
        isFocusable = false
        isFocusableInTouchMode = false
        isSelected = true
        
    }
    
    fun restartMarquee() {
        // A hidden view is left untouched, so nothing changes until it becomes visible again.
        if (visibility != VISIBLE) return
        
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
        isSingleLine = true
        setHorizontallyScrolling(true)
        
        // Switching selection off and then on again makes the view start its marquee again from a
        // fresh state.
        isSelected = false
        isSelected = true
    }
    
    /**
     * Posts tasks with indexes 0, 1 and 2, run right away and after 350 ms and 1200 ms, so each
     * trigger adds three more posts to the queue.
     */
    override fun startMarquee() {
        this.post(
            ScrollTextTask(
                this,
                INITIAL_INDEX
            )
        )
    
        this.postDelayed(
            ScrollTextTask(
                this,
                1,
            ), 350
        )
    
        this.postDelayed(
            ScrollTextTask(
                this,
                2,
            ), 1200
        )
    }
    
    // Always report focus so the marquee keeps scrolling
    override fun isFocused(): Boolean {
        return true
    }
    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startMarquee()
    }
    
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, after: Int) {
        super.onTextChanged(text, start, before, after)
        startMarquee()
    }
    
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            startMarquee()
        }
    }
    
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            startMarquee()
        }
    }
}
