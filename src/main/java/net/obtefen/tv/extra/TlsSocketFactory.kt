/*
 * Builds a client-certificate TLS socket factory and restricts every socket it makes to TLS 1.1
 * and 1.2. The constructor reads a PKCS#8 private key and a certificate from raw resources, stores
 * them in an in-memory key store, and combines the resulting key managers with the system's
 * default trust managers in an SSLContext. Every createSocket overload forwards to that context's
 * factory and then passes the socket to applyTlsVersions.
 */
package net.obtefen.tv.extra

import android.os.Build
import android.util.Base64
import net.obtefen.tv.R
import hidden.StringDecoder
import okhttp3.TlsVersion
import app.login.ui.AppContextProvider
import java.io.InputStream
import java.net.InetAddress
import java.net.Socket
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

class TlsSocketFactory : SSLSocketFactory() {
    /**
     * Factory from the configured SSLContext. It is set once in init and does all of the real
     * socket work.
     */
    @JvmField
    val delegate: SSLSocketFactory
    companion object {
        /**
         * Shared by all instances and overwritten each time one is constructed, so it holds the
         * trust managers of the newest instance.
         */
        @JvmField
        var trustManagers: Array<TrustManager>? = null
        @JvmField
        val tlsVersions =
            arrayOf(
                TlsVersion.TLS_1_1.javaName,
                TlsVersion.TLS_1_2.javaName
            )

        // Restricts SSL sockets to the protocol versions in tlsVersions
        @JvmStatic
        fun applyTlsVersions(socket: Socket) {
            // Only SSL sockets are changed. A plain socket is returned with its settings as they
            // were.
            if (socket is SSLSocket) {
                socket.enabledProtocols = tlsVersions
            }
        }
    }

    init {
        val context = AppContextProvider.getContext()

        val certificateFactory: CertificateFactory =
            CertificateFactory.getInstance(StringDecoder.decode("ScKit-941d9353c889372235a9bfe0554f25c3", "ScKit-03014a8eb235b34d"))

        val keyStream: InputStream =
            context.resources.openRawResource(R.raw.ca)
        // Reads as many bytes as available() reports in a single read call and turns them into
        // text with the platform default charset.
        val rawKeyContent: String = keyStream.let {
            val buffer = ByteArray(it.available())
            it.read(buffer)
            String(buffer, Charset.defaultCharset())
        }
        // Removes two decoded marker strings and every line separator, so only the Base64 key text
        // is left for decoding.
        val privateKeyContent: String =
            rawKeyContent.replace(StringDecoder.decode("ScKit-b1af6d7ad1aefbad715cf259d40ee6fb9710c49e9c771955138eb733dd88a083", "ScKit-03014a8eb235b34d"), "")
                .replace(System.lineSeparator().toRegex(), "")
                .replace(StringDecoder.decode("ScKit-b9a6c2fff161cab0a760ef19efe2bda2f694508ccefb3db5a27f6e8c4aaf4a03", "ScKit-03014a8eb235b34d"), "")

        val decodedKey: ByteArray =
            Base64.decode(privateKeyContent, Base64.DEFAULT)
        // The decoded bytes must be in PKCS#8 form. Otherwise generatePrivate fails further down
        // and the constructor throws.
        val keySpec = PKCS8EncodedKeySpec(decodedKey)
        val keyFactory: KeyFactory = KeyFactory.getInstance(StringDecoder.decode("ScKit-cc44378c71a8ffd9b7440d99c7bf0ded", "ScKit-03014a8eb235b34d"))

        val certificateStream: InputStream = context.resources.openRawResource(R.raw.client)
        val cert: Certificate = certificateFactory.generateCertificate(certificateStream)
        // A key store of the platform default type is loaded empty (null stream) and then gets one
        // key entry: the private key with a chain made of the single client certificate.
        val certificateStore =
            KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                val password = StringDecoder.decode("ScKit-afa21c0871f95388012dfffef00aba45f73389a5f8177545e3602046ee1e06c9", "ScKit-03014a8eb235b34d")
                this.load(null, password.toCharArray())
                this.setKeyEntry(
                    StringDecoder.decode("ScKit-4c113b6bc41b12b2bc8bb4ba6a35838f", "ScKit-686f6be99f1f6482"),
                    keyFactory.generatePrivate(keySpec),
                    password.toCharArray(),
                    arrayOf<Certificate>(cert)
                )
                certificateStream.close()
            }

        // Initialising with a null KeyStore makes the factory use the system's default trusted
        // certificates, so server certificates are checked against those.
        trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply {
            this.init(null as KeyStore?)
        }.trustManagers

        // Holds the key managers array, not the factory. It is unlocked with the same decoded
        // password that protects the key entry.
        val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply {
                this.init(certificateStore, StringDecoder.decode("ScKit-afa21c0871f95388012dfffef00aba45f73389a5f8177545e3602046ee1e06c9", "ScKit-03014a8eb235b34d").toCharArray())
            }.keyManagers

        // On selected SDK levels try the first protocol, otherwise or on failure use the second one
        val sslContext = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // Example: SDK 23 or SDK 29 and higher tries the first protocol here. SDK 24 to 28
            // skips it. A NoSuchAlgorithmException gives null, and the elvis branch then requests
            // the second protocol.
            try {
                SSLContext.getInstance(StringDecoder.decode("ScKit-3af5dd414e195211ebd9fc6a1ca8a4a0", "ScKit-686f6be99f1f6482"))
            } catch (ex: NoSuchAlgorithmException) {
                null
            }
        } else {
            null
        } ?: SSLContext.getInstance(StringDecoder.decode("ScKit-5e1f01b0b515c1c0275c5005c8d0d251", "ScKit-686f6be99f1f6482"))

        sslContext
            .apply {
                // The context uses the client key managers and the default trust managers, with a
                // new SecureRandom for each constructed instance.
                init(
                    keyManagerFactory,
                    trustManagers,
                    SecureRandom()
                )
            }

        delegate = sslContext.socketFactory
    }

    /**
     * Each overload follows the same order: the delegate creates the socket, then its enabled
     * protocols are limited before it is returned.
     */
    override fun createSocket(): Socket = delegate.createSocket().also { applyTlsVersions(it) }

    override fun createSocket(host: String, port: Int): Socket =
        delegate.createSocket(host, port).also { applyTlsVersions(it) }

    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int
    ): Socket =
        delegate.createSocket(host, port, localHost, localPort).also { applyTlsVersions(it) }

    override fun createSocket(host: InetAddress, port: Int): Socket =
        delegate.createSocket(host, port).also { applyTlsVersions(it) }

    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket =
        delegate.createSocket(address, port, localAddress, localPort).also { applyTlsVersions(it) }

    /**
     * Wraps an existing connected socket in TLS. Whether closing the wrapper closes that socket is
     * decided by autoClose.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        delegate.createSocket(s, host, port, autoClose).also { applyTlsVersions(it) }

    /**
     * The cipher suite lists come straight from the delegate, so only protocol versions are
     * restricted here.
     */
    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites
}
