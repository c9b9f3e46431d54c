/*
 * Talks to the activation panel over HTTP and saves what it returns in the app's preferences. Each
 * public fetch builds an optional JSON body and hands it to call. That method signs the body with
 * HMAC-SHA256 using the stored API key and sends it through an OkHttp client. The client's
 * NetworkInterceptor runs the environment check first, then sets headers on both the request and
 * the response. Answers are read with JSON opt getters, so missing fields become defaults instead
 * of errors. Selected values are then written into the same prefs object that later calls read
 * from.
 */
package net.obtefen.tv.extra

import android.content.Context
import android.provider.Settings

import config.AppPrefs
import config.PanelConfig

import java.io.IOException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

import hidden.StringDecoder

class RootTvApiClient(private val context: Context) {
    /**
     * Shared by every request: call reads the API key from it, and the fetch methods write their
     * results through prefs.value.
     */
    private val prefs = AppPrefs(17)

    // Every panel request goes through the environment check and the headers of NetworkInterceptor.
    private val http = HttpClientProvider.shared.newBuilder().addInterceptor(NetworkInterceptor(this)).build()

    /**
     * The panel's app configuration (payment packages, backgrounds). The activation screen's logo
     * flag, background URL and background slides (one a line) are stored from it.
     */
    fun fetchConfig(): JSONObject {
        val config = call("config", null)
        // A missing array becomes empty, so the slides key is overwritten with an empty string
        // instead of keeping old slides; ["a.jpg","b.jpg"] is stored as "a.jpg\nb.jpg".
        val slides = config.optJSONArray("background_slides") ?: JSONArray()
        // The logo flag falls back to true when the panel omits it; apply writes in the
        // background, and the config is returned either way.
        prefs.value.edit()
            .putBoolean("ROOT_MAIN_LOGO_ENABLED", config.optBoolean("main_logo_enabled", true))
            .putString("ROOT_ACTIVATION_BACKGROUND_URL", config.optString("activation_background_url"))
            .putString("ROOT_BACKGROUND_SLIDES", (0 until slides.length()).joinToString("\n") { slides.optString(it) })
            .apply()
        return config
    }

    /**
     * Registers this device. With [createOrder] the panel opens an order for the selected package
     * and the name/WA inputs; without it, it only reports the device's state. Order id, payment
     * mode/url and active-until are stored in the app's prefs.
     */
    fun register(createOrder: Boolean): RegisterResult {
        val settings = prefs.value
        // Package id is 0 and name/WA are empty when nothing was saved under the companion's keys;
        // order_id sends back the one stored by an earlier register answer.
        val body = JSONObject()
            .put("device", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
            .put("create_order", createOrder)
            .put("package_id", settings.getInt(PACKAGE_ID, 0))
            .put("name", settings.getString(CUSTOMER_NAME, ""))
            .put("wa", settings.getString(CUSTOMER_WA, ""))
            .put("order_id", prefs.getOrderId())
        // call throws IOException for a non-2xx status and JSONException for a body that is not an
        // object; neither is caught here, so nothing is stored on failure.
        val json = call("register", body)
        // Absent fields read as false, "" or 0; payment mode falls back to the same decoded
        // default as the data class.
        val result = RegisterResult(
            success = json.optBoolean("success"),
            message = json.optString("message"),
            active = json.optBoolean("active"),
            orderId = json.optString("order_id"),
            amount = json.optInt("amount"),
            qrisUrl = json.optString("qris_url"),
            packages = parsePackages(json.optJSONArray("packages") ?: JSONArray()),
            paymentMode = json.optString("payment_mode", StringDecoder.decode("ScKit-409bfa160f8853bf89b3e1a37286dc9f", "ScKit-1b4a7de7d8b68822")),
            paymentUrl = json.optString("payment_url"),
            paymentNote = json.optString("payment_note"),
            activeUntil = json.optString("active_until"),
            blocked = json.optBoolean("blocked"),
            status = json.optString("status")
        )
        // Payment mode and URL are always overwritten, even with blanks, while order id and
        // active-until are kept from earlier answers when this one has them blank.
        val editor = settings.edit()
            .putString(AppPrefs.PAYMENT_MODE, result.paymentMode)
            .putString(AppPrefs.PAYMENT_URL, result.paymentUrl)
        if (result.orderId.isNotBlank()) editor.putString(AppPrefs.ORDER_ID, result.orderId)
        if (result.activeUntil.isNotBlank()) editor.putString(AppPrefs.ACTIVE_UNTIL, result.activeUntil)
        editor.apply()
        return result
    }

    /** Asks the panel for this device's playlist and stores its address for the main screen. */
    fun fetchPlaylist() {
        // Unlike the opt getters, getString throws JSONException when url is absent, so the stored
        // playlist address is then left unchanged.
        val url = call("playlist", null).getString("url")
        prefs.value.edit().putString(AppPrefs.PLAYLIST_URL, url).apply()
    }

    /** One panel request, signed with the API key; the answer must be a JSON object. */
    private fun call(endpoint: String, body: JSONObject?): JSONObject {
        // Serialized once, so the signed bytes are exactly the bytes posted; requests without a
        // body sign the empty string.
        val payload = body?.toString() ?: ""
        val key = prefs.getApiKey()
        // HMAC-SHA256 of the body with the API key; without a key there is nothing to sign with.
        val signature = if (key.isEmpty()) "" else Mac.getInstance("HmacSHA256")
            .apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
            .doFinal(payload.toByteArray()).joinToString("", transform = HmacByteFormatter)
        // trimEnd drops trailing slashes, so a base ending in "/" still gives a single slash
        // before "api"; the key header is sent even when empty.
        val builder = Request.Builder()
            .url(API_BASE.trimEnd('/') + "/api/" + endpoint)
            .header("X-Api-Key", key)
            .header("X-Signature", signature)
        // Without a body the builder keeps its default GET method.
        if (body != null) builder.post(payload.toRequestBody("application/json".toMediaType()))
        // use closes the response on every path; a null body becomes "", which JSONObject rejects
        // with JSONException.
        http.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code)
            return JSONObject(response.body?.string().orEmpty())
        }
    }

    /**
     * One register answer, filled in field by field by register; the defaults apply only when it
     * is built elsewhere.
     */
    data class RegisterResult(
        val success: Boolean,
        val message: String,
        val active: Boolean,
        val orderId: String,
        val amount: Int,
        val qrisUrl: String,
        val packages: List<PackageItem>,
        val paymentMode: String = StringDecoder.decode("ScKit-409bfa160f8853bf89b3e1a37286dc9f", "ScKit-1b4a7de7d8b68822"),
        val paymentUrl: String = "",
        val paymentNote: String = "",
        val activeUntil: String = "",
        val blocked: Boolean = false,
        val status: String = ""
    )

    data class PackageItem(
        val id: Int,
        val name: String,
        val price: Int,
        val days: Int,
        val maxDevices: Int,
        val category: String = ""
    ) {
        /**
         * Category, when not blank, is wrapped between two decoded pieces before the name; the
         * decoded price part and the price follow only when price is above 0, so a free package
         * shows no price.
         */
        override fun toString(): String {
            val base = buildString {
                if (category.isNotBlank()) {
                    append(StringDecoder.decode("ScKit-55aa59fcfa5dfd19905d3e4e102def45", "ScKit-c8d33f12228057a4"))
                    append(category)
                    append(StringDecoder.decode("ScKit-bd7a6e7ee04c7e8f604f90b3544147f6", "ScKit-c8d33f12228057a4"))
                }
                append(name)
            }
            if (price > 0) return base + StringDecoder.decode("ScKit-b7637381f272bf771acb1b574537cdb8", "ScKit-c8d33f12228057a4") + price
            return base
        }
    }

    /**
     * Every field defaults to an empty string, so a bare instance carries no text.
     */
    data class EpgProgram(
        val title: String = "",
        val desc: String = "",
        val startLabel: String = "",
        val stopLabel: String = ""
    )

    /**
     * With its defaults it stands for an unsuccessful, not-found lookup with no current or next
     * program.
     */
    data class EpgResult(
        val success: Boolean = false,
        val found: Boolean = false,
        val channelId: String = "",
        val sourceUrl: String = "",
        val now: EpgProgram? = null,
        val next: EpgProgram? = null
    )

    private class NetworkInterceptor(
        private val client: RootTvApiClient
    ) : Interceptor {
        /**
         * The check runs before the request is sent, so a refused call never reaches the network
         * or the signing headers' receiver.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            // Requests are refused when the environment check fails
            if (NetworkGuard.isCompromised(client.context, false)) {
                if (!NetworkGuard.isExempt(client.context) && !NetworkGuard.isReported(client.context)) {
                    NetworkGuard.reportViolation()
                }
                throw IOException(StringDecoder.decode("ScKit-c0c652635f644cfff5ae6c294d81fb0feed223641d4af4ec5e708994a6b584fcb7b03e09c0b687c885f8e7f5de929c0a11d816995102ad68e26669ca69c48dfc065951780555491059a4f0f5453ac945", "ScKit-7fc6b138def18dea"))
            }
            // FORCE_NETWORK bypasses OkHttp's cache, so every panel answer is fetched fresh.
            val hardened = chain.request().newBuilder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .header(StringDecoder.decode("ScKit-912822b99e4b193fbadad94cda623dec", "ScKit-3488c44d068cf869"), StringDecoder.decode("ScKit-47ce0c830beb1b15696275b7e43f0f69d7f1c1d15835d774bde350892ab9993b4d1bea18d25bc7b40bb14b9b27709236", "ScKit-3488c44d068cf869"))
                .header(StringDecoder.decode("ScKit-9e2dc241e0da551d6d8f735485685c7e", "ScKit-3488c44d068cf869"), StringDecoder.decode("ScKit-8ae194502ab5d86e0ebe200d16338468", "ScKit-3488c44d068cf869"))
                .build()
            // The same two headers are then set on the response, replacing any values the server
            // sent under those names.
            val response = chain.proceed(hardened)
            return response.newBuilder()
                .header(StringDecoder.decode("ScKit-912822b99e4b193fbadad94cda623dec", "ScKit-3488c44d068cf869"), StringDecoder.decode("ScKit-47ce0c830beb1b15696275b7e43f0f69d7f1c1d15835d774bde350892ab9993b4d1bea18d25bc7b40bb14b9b27709236", "ScKit-3488c44d068cf869"))
                .header(StringDecoder.decode("ScKit-9e2dc241e0da551d6d8f735485685c7e", "ScKit-3488c44d068cf869"), StringDecoder.decode("ScKit-8ae194502ab5d86e0ebe200d16338468", "ScKit-3488c44d068cf869"))
                .build()
        }
    }
    companion object {
        /**
         * This is a getter, so every read calls PanelConfig.panelUrl() again instead of storing
         * a value.
         */
        val API_BASE: String get() = PanelConfig.panelUrl()

        /**
         * Preference keys that register reads; the values are written by code outside this class.
         */
        const val PACKAGE_ID = "package_id"
        const val CUSTOMER_NAME = "customer_name"
        const val CUSTOMER_WA = "customer_wa"

        /**
         * Entries that are not objects are skipped by mapNotNull, and missing fields read as 0 or
         * ""; [{"id":3,"name":"A"}, 5] gives one PackageItem(3, "A", 0, 0, 0, "").
         */
        @JvmStatic
        fun parsePackages(array: JSONArray): List<PackageItem> = (0 until array.length()).mapNotNull { i ->
            array.optJSONObject(i)?.let {
                PackageItem(
                    it.optInt("id"), it.optString("name"), it.optInt("price"), it.optInt("days"),
                    it.optInt("max_devices"), it.optString("category")
                )
            }
        }
    }
    /**
     * Formats one MAC byte with a decoded pattern; call joins the pieces with no separator to
     * build the signature header.
     */
    private object HmacByteFormatter : (Byte) -> CharSequence {
        override fun invoke(b: Byte): CharSequence =
            String.format(StringDecoder.decode("ScKit-f44dee9937cc3f87c021c7770bb671da", "ScKit-ad5ed9bb6e7461f1"), b)
    }
}
