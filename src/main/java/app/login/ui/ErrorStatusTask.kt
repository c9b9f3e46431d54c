/*
 * Shows an exception's message in the login status text, with a prefix chosen by kind; any kind
 * other than 0 first clears the shown message through showMessage(null).
 */
package app.login.ui

import net.obtefen.tv.LoginActivity

class ErrorStatusTask(
    private val activity: LoginActivity,
    private val error: Exception,
    private val kind: Int
) : Runnable {
    override fun run() {
        // LoginUiTask posts kind 0 when the config fetch fails and kind 1 when the playlist fetch
        // fails.
        when (kind) {
            0 -> activity.binding.textStatus.text = "Gagal konek panel: ${error.message}"
            1 -> {
                activity.showMessage(null)
                activity.binding.textStatus.text = "Aktif, tapi playlist gagal: ${error.message}"
            }
            else -> {
                activity.showMessage(null)
                activity.binding.textStatus.text = "Gagal: ${error.message}"
            }
        }
    }
}
