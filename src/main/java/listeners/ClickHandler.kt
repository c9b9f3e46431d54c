package listeners

import android.view.View
import app.login.ui.ErrorStatusTask
import app.login.ui.RegisterResultTask
import net.obtefen.tv.LoginActivity
import net.obtefen.tv.extra.RootTvApiClient

/** The login button: registers with the selected package and the name/WA inputs on a thread. */
class ClickHandler(val kind: Int, private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.prefs.value.edit()
            .putString(RootTvApiClient.CUSTOMER_NAME, activity.binding.primaryInput.text.toString().trim())
            .putString(RootTvApiClient.CUSTOMER_WA, activity.binding.secondaryInput.text.toString().trim())
            .apply()
        activity.refreshSelectedPackage()
        activity.showMessage("Membuat pesanan...")
        Thread {
            try {
                val result = activity.api.register(true)
                activity.runOnUiThread(RegisterResultTask(activity, result, 0))
            } catch (e: Exception) {
                activity.runOnUiThread(ErrorStatusTask(activity, e, 2))
            }
        }.start()
    }
}
