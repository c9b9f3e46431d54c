/*
 * Drives the polling: the splash is watched until it either opens LoginActivity or shows its retry
 * button, and the login screen until its status starts with "Gagal"; each new status text is
 * printed once.
 */
package net.obtefen.tv

import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import panel.PanelStandIn

/**
 * Starts the app under Robolectric, its host here (not a test of the jobs): the panel stand-in,
 * then SplashActivity as the launcher entry; answers the permission request as a user would and
 * prints what each screen shows. Run: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun launch() {
        val panel = PanelStandIn().start()
        // setPanelUrl runs before any activity is built, so the screens start with the server's
        // url in place.
        setPanelUrl(panel.url)
        println("[launcher] panel stand-in at ${panel.url}")
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        val status = splash.binding.statusText
        waitFor { status.text.isNotEmpty() }
        println("[splash] ${status.text}")
        // Null when the splash asked for no permission, in which case no answer is sent.
        val request = shadowOf(splash).lastRequestedPermission
        if (request != null) {
            println("[splash] permission request ${request.requestCode}: user grants it")
            splash.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
            )
        }
        var last = ""
        waitFor {
            if (status.text.toString() != last) { last = status.text.toString(); println("[splash] $last") }
            // nextStartedActivity hands out each started intent once; the sequence ends at the
            // first null, and only a LoginActivity intent is followed.
            generateSequence { shadowOf(splash).nextStartedActivity }
                .firstOrNull { it.component?.className == LoginActivity::class.java.name }
                ?.also { login(it) } != null || splash.binding.retryButton.isShown
        }
        // The loop also ends when the retry button is visible, which StartupTask shows after a
        // failed update check.
        if (splash.binding.retryButton.isShown) println("[splash] retry button shown")
        panel.stop()
    }

    private fun login(intent: Intent) {
        println("[splash] opens ${intent.component?.className}")
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        val status = login.binding.textStatus
        println("[login] ${login.binding.infoText.text}")
        var last = ""
        waitFor {
            if (status.text.toString() != last) { last = status.text.toString(); println("[login] $last") }
            // Only a status starting with "Gagal", the failure prefix the login tests expect, ends
            // this wait.
            last.startsWith("Gagal")
        }
    }
}
