package handlers

/** Runs [action] (posted to the main thread). */
class ViewUpdateRunnable(val kind: Int, private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
