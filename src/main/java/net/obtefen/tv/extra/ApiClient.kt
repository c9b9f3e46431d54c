package net.obtefen.tv.extra

import config.PanelConfig
import com.google.gson.GsonBuilder
import net.obtefen.tv.interfaces.ApiService
import hidden.StringDecryptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The service is built once, on first access. Kotlin's default lazy is synchronized, so concurrent
 * first calls share one instance.
 */
object ApiClient {
    // Create an instance of the ApiService interface
    val apiService: ApiService by lazy {
        // Gson with the date format
        val gson = GsonBuilder()
            .setDateFormat(StringDecryptor.decrypt("ScKit-89e6d66124e4e5ae3382e000567ae5d9408d450e7f3d268cd3757d13bd534d77", "ScKit-af4851be0fbd132c"))
            .create()

        // Retrofit with the base URL and the Gson converter
        Retrofit.Builder()
            .baseUrl(PanelConfig.panelUrl().trimEnd('/') + PanelConfig.hiddenPath(intArrayOf(68, 235, 217, 161, 200, 112, 20, 107), 107))
            .client(HttpClientProvider().client())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }
}
