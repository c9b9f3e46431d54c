package tasks

import android.view.View
import app.login.ui.RegisterResultTask
import net.obtefen.tv.LoginActivity
import net.obtefen.tv.SplashActivity

/** The pending-order check LoginActivity.scheduleRetry posts: paid opens the channels, else it polls again. */
class DelayedAction(val kind: Int, private val activity: LoginActivity, private val orderId: String) : Runnable {
    override fun run() {
        activity.busy = false
        Thread {
            try {
                val result = activity.api.register(false)
                if (result.active) {
                    activity.runOnUiThread(RegisterResultTask(activity, result, 1))
                } else {
                    activity.scheduleRetry(orderId)
                }
            } catch (e: Exception) {
                activity.scheduleRetry(orderId)
            }
        }.start()
    }
}

/** Shows [msg] with the progress bar on the splash screen and hides the retry button. */
class ShowStatusRunnable(val kind: Int, private val activity: SplashActivity, private val msg: String?) : Runnable {
    override fun run() {
        activity.binding.statusText.text = msg
        activity.binding.statusText.visibility = View.VISIBLE
        activity.binding.progressBar.visibility = View.VISIBLE
        activity.binding.retryButton.visibility = View.GONE
    }
}
