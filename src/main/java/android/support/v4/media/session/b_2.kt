package android.support.v4.media.session

import android.app.Activity
import android.app.ProgressDialog
import config.AppPrefs
import hidden.StringDecoder
import net.obtefen.tv.App

/** Panel addresses, the package header value, hidden paths and the progress dialog. */
object b_2 {
    /** The progress dialog F shows. */
    @JvmField
    var m: ProgressDialog? = null

    /** The panel base URL (setting panel_url). */
    @JvmStatic
    fun g(): String = AppPrefs(17).getPanelUrl()

    /** The base URL of relative image paths: the panel's. */
    @JvmStatic
    fun d0(): String = g()

    /** The value of the package header: this app's package name, else [fallback]. */
    @JvmStatic
    fun C(fallback: String): String = runCatching { App.instance.packageName }.getOrDefault(fallback)

    /** A hidden path: read through the hidden-string stand-in. */
    @JvmStatic
    fun A(data: IntArray, key: Int): String = StringDecoder.decode(data, key)

    /** Shows [msg] in a progress dialog, replacing the one shown before. */
    @JvmStatic
    fun F(activity: Activity, msg: String) {
        m?.dismiss()
        m = ProgressDialog(activity).apply {
            setMessage(msg)
            setCancelable(false)
            show()
        }
    }
}
