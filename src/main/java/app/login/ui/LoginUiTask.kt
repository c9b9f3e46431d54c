/*
 * Drives the login screen as a set of Runnable steps picked by kind, where each step touches the
 * activity's views or state or starts the next step. Kinds 4, 6 and 7 call activity.api and hand
 * their outcome to the UI thread through runOnUiThread, as a new LoginUiTask or an
 * ErrorStatusTask. Kind 7 loads the packages and then kind 2 fills the spinner and the background.
 * Kind 6 checks registration and routes to banned (10), waiting for payment (11), reloadData or
 * the prompt (0). Kind 4 fetches the playlist and then kind 5 opens MainActivity.
 */
package app.login.ui

import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter

import net.obtefen.tv.LoginActivity
import net.obtefen.tv.MainActivity
import net.obtefen.tv.R
import net.obtefen.tv.extra.ImageLoader
import net.obtefen.tv.extra.RootTvApiClient

import org.json.JSONArray

/**
 * Kinds 1, 8 and 9 are aliases that run another instance inline on the current thread, and unknown
 * kinds behave as kind 10.
 */
class LoginUiTask(private val activity: LoginActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> activity.binding.textStatus.text = "Pilih paket lalu tekan tombol Buat QR/Masuk untuk tampilkan QRIS. Nama dan WA boleh dikosongkan. Setelah pembayaran lunas, aplikasi otomatis masuk channel."
            // Kind 6 posts this when its registration check throws, so the user sees the same
            // prompt as kind 0.
            1 -> LoginUiTask(activity, 0).run()
            2 -> {
                // When no packages were parsed, the spinner gets one placeholder entry, so it is
                // never empty.
                val items = if (activity.packages.isEmpty()) listOf("Paket default panel") else activity.packages
                activity.binding.spinnerPackage.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, items)
                // The selection event fired by setting the adapter is ignored once by the listener
                activity.enabled = true
                activity.binding.spinnerPackage.onItemSelectedListener = SelectionListener(0, activity)
                activity.refreshSelectedPackage()
                activity.binding.textStatus.text = "Pilih paket lalu tekan tombol Buat QR/Masuk untuk tampilkan QRIS. Nama dan WA boleh dikosongkan. Setelah pembayaran lunas, aplikasi otomatis masuk channel."
                val preferences = activity.prefs.value
                // The logo stays visible when the key is absent.
                if (!preferences.getBoolean("ROOT_MAIN_LOGO_ENABLED", true)) {
                    activity.binding.imageLogo.visibility = View.GONE
                } else {
                    activity.binding.imageLogo.visibility = View.VISIBLE
                    activity.binding.imageLogo.setBackgroundColor(0)
                    activity.binding.imageLogo.setImageResource(R.drawable.logo)
                }
                // A missing key returns null, which toString turns into "null". That value fails
                // the http checks below, so the slides are used instead.
                val activationBackground = preferences.getString("ROOT_ACTIVATION_BACKGROUND_URL", "").toString().trim()
                val slides = preferences.getString("ROOT_BACKGROUND_SLIDES", "").toString()
                    .split("\n")
                    .map { it.trim() }
                    .filter { it.startsWith("http://") || it.startsWith("https://") }
                var background = ""
                if (activationBackground.startsWith("http://") || activationBackground.startsWith("https://")) {
                    background = activationBackground
                } else {
                    val firstSlide = slides.firstOrNull()
                    if (firstSlide != null) background = firstSlide
                }
                if (background.isNotBlank()) ImageLoader.fetchBitmap(activity.binding.root, background)
            }
            3 -> activity.showMessage("Mengambil playlist...")
            // On success, kind 5 runs on the UI thread; any exception instead shows
            // ErrorStatusTask kind 1.
            4 -> try {
                activity.api.fetchPlaylist()
                activity.runOnUiThread(LoginUiTask(activity, 5))
            } catch (e: Exception) {
                activity.runOnUiThread(ErrorStatusTask(activity, e, 1))
            }
            5 -> {
                activity.showMessage(null)
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
            6 -> {
                val prefs = activity.prefs
                try {
                    // Without a panel URL or API key, register is never called, and a stored order
                    // id alone decides between waiting for payment and the prompt.
                    if (prefs.getPanelUrl().isBlank() || prefs.getApiKey().isBlank()) {
                        if (prefs.getOrderId().isNotBlank()) {
                            activity.runOnUiThread(LoginUiTask(activity, 8))
                            // scheduleRetry runs on the current thread right after the status
                            // update is posted, not inside that update.
                            activity.scheduleRetry(prefs.getOrderId())
                        } else {
                            activity.runOnUiThread(LoginUiTask(activity, 9))
                        }
                    } else {
                        val result = activity.api.register(false)
                        // The ban check comes before active, so a status such as "BANNED" wins
                        // even if active is true.
                        if (result.blocked || result.status.contains("banned", ignoreCase = true)) {
                            activity.runOnUiThread(LoginUiTask(activity, 10))
                        } else if (result.active) {
                            activity.reloadData()
                        } else if (prefs.getOrderId().isNotBlank()) {
                            activity.runOnUiThread(LoginUiTask(activity, 11))
                            activity.scheduleRetry(prefs.getOrderId())
                        } else {
                            activity.runOnUiThread(LoginUiTask(activity, 0))
                        }
                    }
                } catch (e: Exception) {
                    // Any exception here, including one from reloadData or scheduleRetry, falls
                    // back to the prompt text.
                    activity.runOnUiThread(LoginUiTask(activity, 1))
                }
            }
            7 -> try {
                val payment = activity.api.fetchConfig().optJSONObject("payment")
                // A missing "payment" object or "packages" array becomes an empty JSONArray, so
                // the packages are parsed from empty input rather than failing.
                val array = payment?.optJSONArray("packages")
                activity.packages = RootTvApiClient.parsePackages(array ?: JSONArray())
                activity.runOnUiThread(LoginUiTask(activity, 2))
            } catch (e: Exception) {
                activity.runOnUiThread(ErrorStatusTask(activity, e, 0))
            }
            8 -> LoginUiTask(activity, 11).run()
            9 -> LoginUiTask(activity, 0).run()
            10 -> {
                activity.binding.textStatus.text = "Perangkat ini dibanned dari panel. Hubungi admin."
                // The details text is cleared so no earlier package or payment details remain next
                // to the ban notice.
                activity.binding.textDetails.text = ""
            }
            11 -> {
                val prefs = activity.prefs
                var paymentInfo = ""
                // The payment link is added only in saweria or gateway mode, and only when
                // LoginActivity.isPaymentLink accepts the stored URL.
                if ((prefs.getPaymentMode() == "saweria" || prefs.getPaymentMode() == "gateway") && LoginActivity.isPaymentLink(prefs.getPaymentUrl())) {
                    paymentInfo = "\nLink pembayaran: " + prefs.getPaymentUrl().trim() + "\nOrder/Pesan: " + prefs.getOrderId()
                }
                // With order id "A1" and no accepted link, the text is "Order sebelumnya Id:
                // A1\nMenunggu pembayaran." with nothing after it.
                activity.binding.textStatus.text = "Order sebelumnya Id: " + prefs.getOrderId() + "\nMenunggu pembayaran." + paymentInfo
            }
            else -> LoginUiTask(activity, 10).run()
        }
    }
}
