package config

import android.app.Activity
import android.app.ProgressDialog
import hidden.StringDecoder
import net.obtefen.tv.App

/** Panel addresses, the package header value, hidden paths and the progress dialog. */
object PanelConfig {
    /** The progress dialog showProgress shows. */
    @JvmField
    var progressDialog: ProgressDialog? = null

    /** The panel base URL (setting panel_url). */
    @JvmStatic
    fun panelUrl(): String = AppPrefs(17).getPanelUrl()

    /** The base URL of relative image paths: the panel's. */
    @JvmStatic
    fun imageBaseUrl(): String = panelUrl()

    /** The value of the package header: this app's package name, else [fallback]. */
    @JvmStatic
    fun packageHeader(fallback: String): String = runCatching { App.instance.packageName }.getOrDefault(fallback)

    /** A hidden path: read through the hidden-string stand-in. */
    @JvmStatic
    fun hiddenPath(data: IntArray, key: Int): String = StringDecoder.decode(data, key)

    /** Shows [msg] in a progress dialog, replacing the one shown before. */
    @JvmStatic
    fun showProgress(activity: Activity, msg: String) {
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(activity).apply {
            setMessage(msg)
            setCancelable(false)
            show()
        }
    }
}
