/*
 * Runnable that calls restartMarquee on its text view when run.
 */
package net.obtefen.tv.extra

class ScrollTextTask(
    @JvmField val textView: ScrollTextView,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        textView.restartMarquee()
    }
}
