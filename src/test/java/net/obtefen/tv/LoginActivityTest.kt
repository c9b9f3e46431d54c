/*
 * Robolectric tests for LoginActivity that run LoginUiTask and RegisterResultTask by kind number
 * and check the status texts, the busy flag, the spinner and the stored preferences. Settings are
 * written before they are needed, and login() waits for the start tasks before a test drives the
 * screen. Messages are compared word for word, so any change to their wording breaks these tests.
 */
package net.obtefen.tv

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import app.login.ui.LoginUiTask
import app.login.ui.RegisterResultTask
import config.AppPrefs
import java.io.IOException
import net.obtefen.tv.extra.NetworkGuard
import net.obtefen.tv.extra.RootTvApiClient
import net.obtefen.tv.extra.RootTvApiClient.PackageItem
import net.obtefen.tv.extra.RootTvApiClient.RegisterResult
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import tasks.DelayedAction

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * The status expected when no order is pending: after kind 6 with blank settings, after a
     * failed register, and on the first package selection.
     */
    private val prompt = "Pilih paket lalu tekan tombol Buat QR/Masuk untuk tampilkan QRIS. Nama dan WA boleh dikosongkan. Setelah pembayaran lunas, aplikasi otomatis masuk channel."

    /**
     * Writes one string into AppPrefs(17) with commit, which finishes before it returns.
     */
    private fun store(key: String, value: String) = AppPrefs(17).value.edit().putString(key, value).commit()

    /** A LoginActivity whose two start tasks have finished. */
    private fun login(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Sleeping lets the background start tasks finish; idling then runs what they posted to
        // the main looper.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Builds a RegisterResult with true, "" and an empty list in their fixed places; every other
     * field defaults to empty, zero or false.
     */
    private fun result(
        active: Boolean = false, orderId: String = "", amount: Int = 0, qris: String = "", mode: String = "",
        url: String = "", note: String = "", until: String = "", blocked: Boolean = false, status: String = ""
    ) = RegisterResult(true, "", active, orderId, amount, qris, emptyList(), mode, url, note, until, blocked, status)

    @Test
    fun startShowsDeviceAndReportsConfigFailure() {
        val activity = login()
        assertTrue(activity.binding.infoText.text.contains(android.os.Build.MODEL))
        // Kind 7 shows the config failure with the error's message appended to "Gagal konek panel:
        // ".
        LoginUiTask(activity, 7).run()
        assertEquals("Gagal konek panel: name is empty", activity.binding.textStatus.text.toString())
    }

    @Test
    fun packagesFillSpinnerWithPlaceholderWhenNone() {
        val activity = login()
        activity.packages = emptyList()
        // With no packages, the spinner's first item is a placeholder text and the logo is
        // visible.
        LoginUiTask(activity, 2).run()
        assertEquals("Paket default panel", activity.binding.spinnerPackage.adapter.getItem(0))
        assertEquals(View.VISIBLE, activity.binding.imageLogo.visibility)
        val packages = RootTvApiClient.parsePackages(JSONArray("""[{"id":7,"name":"Bulanan","price":0,"days":30,"max_devices":1}]"""))
        activity.packages = packages
        // With a parsed package, the spinner holds the package object itself, and its id 7 is
        // stored under PACKAGE_ID.
        LoginUiTask(activity, 2).run()
        assertEquals(packages[0], activity.binding.spinnerPackage.adapter.getItem(0))
        assertEquals(7, AppPrefs(17).value.getInt(RootTvApiClient.PACKAGE_ID, 0))
    }

    @Test
    fun blankSettingsShowPromptOrPendingOrder() {
        val activity = login()
        // Blank settings give the prompt and leave busy false.
        LoginUiTask(activity, 6).run()
        assertEquals(prompt, activity.binding.textStatus.text.toString())
        assertFalse(activity.busy)

        // A stored order id, mode and url make kind 6 show the earlier order, its link and its id
        // again, and set busy.
        store(AppPrefs.ORDER_ID, "ORD-9")
        store(AppPrefs.PAYMENT_MODE, "gateway")
        store(AppPrefs.PAYMENT_URL, "https://pay.example/ORD-9")
        LoginUiTask(activity, 6).run()
        assertEquals(
            "Order sebelumnya Id: ORD-9\nMenunggu pembayaran.\nLink pembayaran: https://pay.example/ORD-9\nOrder/Pesan: ORD-9",
            activity.binding.textStatus.text.toString()
        )
        assertTrue(activity.busy)
    }

    @Test
    fun registerFailureAfterSettingsFallsBackToPrompt() {
        // The API key is stored before the activity starts, so the start tasks run with it; the
        // status is cleared so that the prompt seen afterwards comes from kind 6.
        store(AppPrefs.API_KEY, "key")
        val activity = login()
        activity.binding.textStatus.text = ""
        LoginUiTask(activity, 6).run()
        assertEquals(prompt, activity.binding.textStatus.text.toString())
    }

    @Test
    fun buttonRegistersAndReportsFailure() {
        val activity = login()
        // The name is typed with spaces; the click stores it trimmed and shows a dialog, which is
        // dismissed once the register fails.
        activity.binding.primaryInput.setText(" Budi ")
        activity.binding.serverField.performClick()
        assertNotNull(ShadowDialog.getLatestDialog())
        assertEquals("Budi", AppPrefs(17).value.getString(RootTvApiClient.CUSTOMER_NAME, null))
        assertTrue(waitFor { activity.binding.textStatus.text.toString() == "Gagal: name is empty" })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun packageChangeIgnoresFirstSelectionAndKeepsStatusWhileBusy() {
        val activity = login()
        LoginUiTask(activity, 2).run()
        val listener = activity.binding.spinnerPackage.onItemSelectedListener!!
        // The first selection leaves the prompt; only later selections announce the chosen
        // package, and none of them touch the status while busy.
        listener.onItemSelected(null, null, 0, 0)
        assertEquals(prompt, activity.binding.textStatus.text.toString())
        listener.onItemSelected(null, null, 0, 0)
        assertEquals("Paket dipilih. Tekan tombol untuk tampilkan QRIS paket ini.", activity.binding.textStatus.text.toString())
        activity.binding.textStatus.text = "x"
        activity.busy = true
        listener.onItemSelected(null, null, 0, 0)
        assertEquals("x", activity.binding.textStatus.text.toString())
    }

    @Test
    fun noConnectionShowsDialogAndSkipsSetup() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the dialog is shown, imageQris stays GONE and the lateinit api is
        // never assigned.
        shadowOf(cm).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.GONE, activity.binding.imageQris.visibility)
        assertThrows(UninitializedPropertyAccessException::class.java) { activity.api }
    }

    @Test
    fun compromisedTransportIsRefusedAndReported() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val vpn = ShadowNetworkCapabilities.newInstance()
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        // A VPN transport on the active network counts as compromised unless VPN is allowed.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, vpn)
        assertTrue(NetworkGuard.isCompromised(app, false))
        assertFalse(NetworkGuard.isCompromised(app, true))
        // fetchConfig refuses with IOException and records the violation, which isReported then
        // reads.
        assertThrows(IOException::class.java) { RootTvApiClient(app).fetchConfig() }
        assertTrue(NetworkGuard.isReported(app))
    }

    @Test
    fun registerResultBannedAndUnpaid() {
        val activity = login()
        RegisterResultTask(activity, result(status = "Banned"), 0).run()
        assertEquals("Perangkat ini dibanned dari panel. Hubungi admin.", activity.binding.textStatus.text.toString())

        // An order id with a note shows the scan instruction and details, and sets busy.
        RegisterResultTask(activity, result(orderId = "A1", note = "Catatan"), 0).run()
        assertEquals(
            "Scan QRIS lalu tunggu admin/otomatisasi panel menandai lunas. Aplikasi cek otomatis.",
            activity.binding.textStatus.text.toString()
        )
        assertEquals("Order Id: A1\nCatatan\nAplikasi cek otomatis tiap 7 detik.", activity.binding.textDetails.text.toString())
        assertTrue(activity.busy)

        activity.busy = false
        // An amount with the Saweria mode shows the sum and the trimmed url; with an empty order
        // id, busy stays false.
        RegisterResultTask(activity, result(amount = 5000, mode = "saweria", url = " saweria/x "), 0).run()
        assertEquals("Nominal: Rp5000\nBayar Saweria: saweria/x\nAplikasi cek otomatis tiap 7 detik.", activity.binding.textDetails.text.toString())
        assertFalse(activity.busy)
    }

    @Test
    fun activeAndPaidResultsReloadAndMainOpens() {
        val activity = login()
        store(AppPrefs.ACTIVE_UNTIL, "2027-01-01")
        // An active result first shows its own until date, then the playlist load ends in the
        // failure text.
        RegisterResultTask(activity, result(active = true, until = "2026-12-31"), 0).run()
        assertEquals("Aktif sampai: 2026-12-31\nMembuka playlist...", activity.binding.textStatus.text.toString())
        assertTrue(waitFor { activity.binding.textStatus.text.startsWith("Aktif, tapi playlist gagal") })

        // Kind 1 with an empty until shows 2027-01-01, the date stored beforehand, not the earlier
        // result's date.
        RegisterResultTask(activity, result(active = true), 1).run()
        assertEquals("Pembayaran lunas. Aktif sampai: 2027-01-01\nMembuka channel...", activity.binding.textStatus.text.toString())

        // Kind 5 starts MainActivity and finishes the login screen.
        LoginUiTask(activity, 5).run()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pendingOrderCheckPollsAgainWhenNotPaid() {
        val activity = login()
        // busy is set again only when the check schedules the next poll; the check's own thread
        // may do so at once, so busy is not read before.
        DelayedAction(6, activity, "ORD-1").run()
        assertTrue(waitFor { activity.busy })
    }

    @Test
    fun unknownKindShowsBanned() {
        val activity = login()
        activity.binding.textDetails.text = "x"
        // An unknown kind shows the banned text and clears the details.
        LoginUiTask(activity, 42).run()
        assertEquals("Perangkat ini dibanned dari panel. Hubungi admin.", activity.binding.textStatus.text.toString())
        assertEquals("", activity.binding.textDetails.text.toString())
    }
}
