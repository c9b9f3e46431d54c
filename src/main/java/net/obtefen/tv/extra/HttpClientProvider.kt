package net.obtefen.tv.extra

import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** Hands out the one shared OkHttp client. */
class HttpClientProvider {
    fun client(): OkHttpClient = shared

    companion object {
        @JvmStatic
        val shared: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }
    }
}

/** The shared client as a lazy initializer. */
class HttpClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient = HttpClientProvider.shared

    companion object {
        @JvmField
        val INSTANCE = HttpClientFactory()
    }
}

class DaemonThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread(runnable).apply { isDaemon = true }
}
