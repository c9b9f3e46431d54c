package net.obtefen.tv.extra

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import net.obtefen.tv.App
import net.obtefen.tv.R

/** Connection and transport checks before the app talks to the network. */
object NetworkGuard {
    private const val PREFS = "guard"
    private const val REPORTED = "violation_reported"

    /** Without a connection: shows a dialog (its button finishes the activity when [finish]) and returns true. */
    @JvmStatic
    fun checkAndHandle(activity: Activity, finish: Boolean): Boolean {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cm.activeNetworkInfo?.isConnected == true) return false
        AlertDialog.Builder(activity)
            .setMessage(R.string.no_connection)
            .setPositiveButton(android.R.string.ok) { _, _ -> if (finish) activity.finish() }
            .show()
        return true
    }

    /** True when the active network runs over a VPN (unless [allowVpn]) or a proxy is set. */
    @JvmStatic
    fun isCompromised(context: Context, allowVpn: Boolean): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        val vpn = caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        return (vpn && !allowVpn) || cm.defaultProxy != null || !System.getProperty("http.proxyHost").isNullOrBlank()
    }

    /** Debuggable builds are not reported. */
    @JvmStatic
    fun isExempt(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    @JvmStatic
    fun isReported(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(REPORTED, false)

    /** Records that a compromised transport was seen, so it is reported once. */
    @JvmStatic
    fun reportViolation() {
        App.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(REPORTED, true).apply()
    }
}
