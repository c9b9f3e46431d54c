package config

import android.content.Context
import android.content.SharedPreferences
import net.obtefen.tv.App
import net.obtefen.tv.R

/**
 * The app's settings. The panel URL and API key come from here, with defaults from resources
 * (R.string.panel_url, R.string.panel_api_key); register stores the order and payment values.
 */
class AppPrefs(val kind: Int) {
    val value: SharedPreferences by lazy { App.instance.getSharedPreferences(NAME, Context.MODE_PRIVATE) }

    fun getPanelUrl(): String = read(PANEL_URL, App.instance.getString(R.string.panel_url))

    fun getApiKey(): String = read(API_KEY, App.instance.getString(R.string.panel_api_key))

    fun getOrderId(): String = read(ORDER_ID, "")

    fun getPaymentMode(): String = read(PAYMENT_MODE, "")

    fun getPaymentUrl(): String = read(PAYMENT_URL, "")

    fun getActiveUntil(): String = read(ACTIVE_UNTIL, "")

    fun getPlaylistUrl(): String = read(PLAYLIST_URL, "")

    private fun read(key: String, default: String) = value.getString(key, default).orEmpty().trim()

    companion object {
        const val NAME = "settings"
        const val PANEL_URL = "panel_url"
        const val API_KEY = "api_key"
        const val ORDER_ID = "order_id"
        const val PAYMENT_MODE = "payment_mode"
        const val PAYMENT_URL = "payment_url"
        const val ACTIVE_UNTIL = "active_until"
        const val PLAYLIST_URL = "playlist_url"
    }
}
