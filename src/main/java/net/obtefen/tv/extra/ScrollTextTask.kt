package net.obtefen.tv.extra

class ScrollTextTask(
    @JvmField val textView: ScrollTextView,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> textView.restartMarquee()
            1 -> textView.restartMarquee()
            else -> textView.restartMarquee()
        }
    }
}
