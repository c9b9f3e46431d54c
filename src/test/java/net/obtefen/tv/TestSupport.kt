package net.obtefen.tv

import android.os.Looper
import config.AppPrefs
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, for at most ten seconds. */
fun waitFor(done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** Points the panel_url setting at [url]. */
fun setPanelUrl(url: String) {
    AppPrefs(17).value.edit().putString(AppPrefs.PANEL_URL, url).commit()
}
