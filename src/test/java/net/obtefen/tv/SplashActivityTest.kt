/*
 * Drives SplashActivity end to end under Robolectric against a local HTTP panel server. Each test
 * points the panel_url setting at the server, builds the activity, then answers the permission
 * request, clicks retry or sends keys. Background work is awaited with waitFor, which idles the
 * main looper until a condition holds. A queued LoginActivity intent shows that the splash moved
 * on. The panel field keeps the running server so that the @After hook stops it even when a test
 * fails.
 */
package net.obtefen.tv

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import download.UpdateDownloader
import java.io.File
import net.obtefen.tv.extra.DispatchRunnable
import net.obtefen.tv.extra.DownloadListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import panel.PanelStandIn
import ui.PlaylistCallback

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Holds the server last started; a test that stops its own server sets this to null so
     * stopPanel does not stop it twice.
     */
    private var panel: PanelStandIn? = null

    @After
    fun stopPanel() {
        panel?.stop()
    }

    /**
     * Besides starting the server, this records it and writes its URL into the panel_url setting,
     * which is where the splash screen looks.
     */
    private fun startPanel(document: File = File("stubs/panel/update.json")): PanelStandIn =
        PanelStandIn(document).start().also { panel = it; setPanelUrl(it.url) }

    /**
     * setup() takes the activity through create, start and resume, so whatever it does on creation
     * has already run when this returns.
     */
    private fun startSplash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun grant(splash: SplashActivity, result: Int) {
        // Waits until a permission has been requested, checks the request code, then answers with
        // a single result.
        assertTrue(waitFor { shadowOf(splash).lastRequestedPermission != null })
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(260621, request.requestCode)
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so loginsStarted can still count it
     * afterwards.
     */
    private fun opensLogin(splash: SplashActivity): Boolean = waitFor {
        shadowOf(splash).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name
    }

    /** Takes every started intent and counts the ones for LoginActivity. */
    private fun loginsStarted(splash: SplashActivity): Int =
        generateSequence { shadowOf(splash).nextStartedActivity }.count { it.component?.className == LoginActivity::class.java.name }

    @Test
    fun grantedRequestChecksForUpdateAndOpensLogin() {
        startPanel()
        val splash = startSplash()
        grant(splash, PackageManager.PERMISSION_GRANTED)
        // Checked right after granting, without waiting: the status already shows the
        // loading-playlist text.
        assertEquals(splash.getString(R.string.loading_playlist), splash.binding.statusText.text.toString())
        assertTrue(opensLogin(splash))
        // Opening login also finishes the splash.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun permissionAlreadyGrantedStartsWithoutRequest() {
        startPanel()
        // With the permission granted beforehand, the activity never asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("")
        val splash = startSplash()
        assertTrue(opensLogin(splash))
        assertNull(shadowOf(splash).lastRequestedPermission)
    }

    @Test
    fun deniedRequestShowsToastAndStillChecks() {
        startPanel()
        val splash = startSplash()
        grant(splash, PackageManager.PERMISSION_DENIED)
        // A denial only warns with a toast; the update check and login still follow.
        assertEquals(splash.getString(R.string.storage_is_required_app_to_work_properly), ShadowToast.getTextOfLatestToast())
        assertTrue(opensLogin(splash))
    }

    @Test
    fun otherRequestCodeIsIgnoredAndInitializationRunsOnce() {
        startPanel()
        val splash = startSplash()
        // A result with another request code is ignored, so initialization has not started.
        splash.onRequestPermissionsResult(1, arrayOf(""), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertFalse(splash.started)
        splash.startInitialization()
        // Starting twice must still open login only once.
        splash.startInitialization()
        assertTrue(opensLogin(splash))
        // The pause and idle give a duplicate background check time to post a second login before
        // counting.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, loginsStarted(splash))
    }

    @Test
    fun panelDownShowsErrorAndRetryReachesLogin() {
        val down = startPanel()
        // The server is stopped straight away, so its port refuses connections; clearing panel
        // keeps @After from stopping it again.
        down.stop()
        panel = null
        val splash = startSplash()
        grant(splash, PackageManager.PERMISSION_GRANTED)
        assertTrue(waitFor { splash.binding.retryButton.isShown })
        // A failed check shows retry and the update_check_failed text.
        assertEquals(splash.getString(R.string.update_check_failed), splash.binding.statusText.text.toString())
        // A new server binds a fresh port and startPanel rewrites the setting, so retry then
        // succeeds.
        startPanel()
        splash.binding.retryButton.performClick()
        assertTrue(opensLogin(splash))
    }

    @Test
    fun unreadableAnswerShowsError() {
        // The server answers 200 with a body that is not JSON, which counts as a failure: retry is
        // shown and no login intent is started.
        val document = File.createTempFile("update", ".json").apply { writeText("not json") }
        startPanel(document)
        val splash = startSplash()
        grant(splash, PackageManager.PERMISSION_GRANTED)
        assertTrue(waitFor { splash.binding.retryButton.isShown })
        assertEquals(0, loginsStarted(splash))
    }

    @Test
    fun failedUpdateDownloadShowsErrorAndRetry() {
        val panel = startPanel()
        val splash = startSplash()
        // The server answers this path with 404; the failure reaches the splash screen through
        // PlaylistCallback, and no file is left at the returned path.
        val file = UpdateDownloader(splash, PlaylistCallback(splash)).download(panel.url + "missing.apk")
        assertTrue(waitFor { splash.binding.retryButton.isShown })
        assertEquals(splash.getString(R.string.update_check_failed), splash.binding.statusText.text.toString())
        assertFalse(file.exists())
    }

    @Test
    fun noConnectionShowsDialogAndStops() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network info means offline: a dialog appears, and even after 200 ms and idling
        // no permission is requested.
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = startSplash()
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog())
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(splash).lastRequestedPermission)
    }

    @Test
    fun backShowsToastAndStays() {
        startPanel()
        val splash = startSplash()
        val decor = splash.window.decorView
        // A full back press, down then up, is consumed: a toast points to the home key and the
        // activity keeps running.
        decor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        decor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(splash.getString(R.string.please_use_home_initiate_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(splash.isFinishing)
    }

    @Test
    fun downloadReportsProgressToListenerOnMainThread() {
        val panel = startPanel()
        val events = ArrayList<String>()
        val listener = object : DownloadListener {
            override fun onProgress(state: Int) { events.add("progress $state") }
            override fun onFinished() { events.add("finished") }
        }
        val client = UpdateDownloader(RuntimeEnvironment.getApplication(), listener)
        // DispatchRunnable posts to the main looper instead of calling the listener: nothing
        // arrives until idle, then progress 40.
        DispatchRunnable(client, 40, 0).run()
        assertTrue(events.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("progress 40"), events)

        events.clear()
        val file = client.download(panel.url)
        assertTrue(waitFor { events.lastOrNull() == "finished" })
        // Downloading the server root reports progress 100, then 0, then finished, and the saved
        // file holds the served document's text.
        assertEquals(listOf("progress 100", "progress 0", "finished"), events)
        assertEquals(File("stubs/panel/update.json").readText(), file.readText())
    }
}
