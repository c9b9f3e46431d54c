/*
 * Keeps byte arrays as encrypted files in a subdirectory of the app cache, one file per caller
 * key, named by a hex digest of that key. store encrypts with the key from getOrCreateKey, writes
 * to a temporary file and renames it into place; load reads the file, checks its age, decrypts it
 * and refreshes the file's modification time. load, store, remove and cleanupExpired each do their
 * file work inside synchronized(LOCK), and trimToSize runs inside that lock when called from store
 * and cleanupExpired. File modification times drive both expiry after MAX_AGE_MS and the
 * oldest-first order in which trimToSize evicts.
 */
package net.obtefen.tv.extra

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.security.KeyStore
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import hidden.StringDecoder

object EncryptedFileCache {
    /**
     * 604,800,000 ms is seven days. load and cleanupExpired compare it with now minus the file's
     * last-modified time, and load resets that time on each hit, so an entry expires seven days
     * after its last read or write.
     */
    private const val MAX_AGE_MS = 604_800_000L
    /**
     * Limit on the plaintext size passed to store; larger arrays are silently not cached.
     */
    private const val MAX_ENTRY_SIZE = 3 * 1024 * 1024
    /**
     * trimToSize starts evicting only when files total more than 20 MiB, then stops once the total
     * is at or below TRIM_TARGET_SIZE (18 MiB), so each trim frees more than 2 MiB.
     */
    private const val MAX_CACHE_SIZE = 20L * 1024 * 1024
    private const val TRIM_TARGET_SIZE = 18L * 1024 * 1024

    /**
     * Header that starts every blob from encrypt; decrypt compares it byte by byte before reading
     * anything else.
     */
    @JvmField
    val MAGIC: ByteArray = byteArrayOf(82, 84, 76, 67, 1)

    /**
     * Monitor shared by load, store, remove and cleanupExpired; trimToSize and deleteQuietly take
     * no lock of their own.
     */
    @JvmField
    val LOCK = Any()

    @JvmField
    val EXECUTOR: ExecutorService = Executors.newFixedThreadPool(2, DaemonThreadFactory())

    /**
     * Only builds the File; store and cleanupExpired create the directory when it is missing.
     */
    @JvmStatic
    fun getCacheDir(context: Context): File = File(
        context.cacheDir,
        StringDecoder.decode(
            "ScKit-ac284498ecf0ea01fd753e87546d816b",
            "ScKit-46515e9d0d29e43a"
        )
    )

    @JvmStatic
    fun decrypt(data: ByteArray): ByteArray {
        // Rejecting inputs under 34 bytes first keeps the reads at indexes 0 to 5 in range.
        if (data.size < 34) {
            throw IllegalArgumentException(
                StringDecoder.decode(
                    "ScKit-af88df1b8d5d73569e8583290a291ee9",
                    "ScKit-96b6f0e364806bd0"
                )
            )
        }
        for (index in MAGIC.indices) {
            if (data[index] != MAGIC[index]) {
                throw IllegalArgumentException(
                    StringDecoder.decode(
                        "ScKit-d47fc3ecd4baa347ad8214666f3d7ec93934ebe32f83e8775a55a9ef6cc7ed34",
                        "ScKit-96b6f0e364806bd0"
                    )
                )
            }
        }
        // The length byte is read unsigned, so a stored 0xff gives 255, not -1.
        val ivLength: Int = data[5].toInt() and 0xff
        val ivEnd: Int = 6 + ivLength
        // Accepts IV lengths 12 to 16 inclusive; for a 12-byte IV the ciphertext starts at index
        // 18.
        if (12 > ivLength || ivLength >= 17 || ivEnd >= data.size) {
            throw IllegalArgumentException(
                StringDecoder.decode(
                    "ScKit-2d32c71f246f41cb1f990ddcca91f718",
                    "ScKit-96b6f0e364806bd0"
                )
            )
        }
        val iv: ByteArray = data.copyOfRange(6, ivEnd)
        val ciphertext: ByteArray = data.copyOfRange(ivEnd, data.size)
        return Cipher.getInstance(
            StringDecoder.decode(
                "ScKit-af3e12b17b677008f76e835b42f407794d1226de331bfb6ac6b9d98ff8a98716",
                "ScKit-96b6f0e364806bd0"
            )
        ).apply {
            // doFinal checks the 128-bit GCM tag and throws if the data or key do not match; load
            // treats any such throw as a bad entry.
            init(
                Cipher.DECRYPT_MODE,
                getOrCreateKey(),
                GCMParameterSpec(128, iv)
            )
        }.doFinal(ciphertext)
    }

    // Output layout: magic bytes, IV length (one byte), IV, ciphertext.
    @JvmStatic
    fun encrypt(plain: ByteArray): ByteArray {
        val cipher: Cipher = Cipher.getInstance(
            StringDecoder.decode(
                "ScKit-af3e12b17b677008f76e835b42f407794d1226de331bfb6ac6b9d98ff8a98716",
                "ScKit-96b6f0e364806bd0"
            )
        )
        // No IV is passed, so the cipher generates one. The key requires randomized encryption, so
        // each call gets a fresh IV that must be stored with the output.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        val iv: ByteArray = cipher.iv
        val encrypted = cipher.doFinal(plain)
        // The capacity is exact: five MAGIC bytes plus one length byte make the 6.
        return ByteArrayOutputStream(
            6 + iv.size + encrypted.size
        ).use { stream: ByteArrayOutputStream ->
            stream.write(MAGIC)
            // write(Int) keeps only the low 8 bits of the length, which decrypt reads back
            // unsigned.
            stream.write(iv.size)
            stream.write(iv)
            stream.write(encrypted)
            stream.toByteArray()
        }
    }

    @JvmStatic
    fun load(context: Context, key: String): ByteArray? {
        val appContext: Context = context.applicationContext
        return synchronized(LOCK) {
            val cacheDir: File = getCacheDir(appContext)
            val file: File = File(cacheDir, hashKey(key))
            // A missing entry, or a directory at that path, is a plain miss.
            if (!file.isFile) {
                return@synchronized null
            }
            val now: Long = System.currentTimeMillis()
            // Expired entries are deleted as well as skipped, so they stop counting toward the
            // size limit.
            if (now - file.lastModified() > MAX_AGE_MS) {
                deleteQuietly(file)
                return@synchronized null
            }
            try {
                val decrypted: ByteArray = decrypt(file.readBytes())
                // An empty plaintext is treated as a bad entry; store never writes one because it
                // rejects empty data.
                if (decrypted.isEmpty()) {
                    deleteQuietly(file)
                    null
                } else {
                    // Touching the file on a hit restarts its seven-day age and moves it to the
                    // back of trimToSize's eviction order.
                    file.setLastModified(now)
                    decrypted
                }
            } catch (ignored: Throwable) {
                deleteQuietly(file)
                null
            }
        }
    }

    @JvmStatic
    fun getOrCreateKey(): SecretKey {
        val provider: String = StringDecoder.decode(
            "ScKit-727ae138d57c1b7c889df7cf3729c72d",
            "ScKit-e97f54d9dd2816e8"
        )
        val keyStore: KeyStore = KeyStore.getInstance(provider)
        // load(null) initializes the keystore without an input stream.
        keyStore.load(null)
        val alias: String = StringDecoder.decode(
            "ScKit-ff9e14f6a23e91efa0c3a90577460b9de1a6aa0788a86c02e77f76a26b0de3b4",
            "ScKit-e97f54d9dd2816e8"
        )
        (keyStore.getKey(alias, null) as? SecretKey)?.let {
            // An existing key under the alias is reused, so entries written earlier stay readable;
            // a new key is generated only when none is found.
            return@getOrCreateKey it
        }
        val keyGenerator: KeyGenerator = KeyGenerator.getInstance(
            StringDecoder.decode(
                "ScKit-4828e027eaba39a487ea7b41ac25edc7",
                "ScKit-e97f54d9dd2816e8"
            ), provider
        )
        // The key may only encrypt and decrypt, and it requires randomized encryption, which is
        // why encrypt lets the cipher choose the IV.
        val spec: KeyGenParameterSpec = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(
                StringDecoder.decode(
                    "ScKit-7b30161b76c236a62b4ec9bcbf300a0a",
                    "ScKit-e97f54d9dd2816e8"
                )
            )
            .setEncryptionPaddings(
                StringDecoder.decode(
                    "ScKit-3d7c5a4638b4702ea8e931a99a6e902a",
                    "ScKit-e97f54d9dd2816e8"
                )
            )
            .setRandomizedEncryptionRequired(true)
            .build()
        keyGenerator.init(spec)
        return keyGenerator.generateKey()
    }

    /**
     * Hex-encodes the digest as two lowercase digits per byte, so the same key always maps to the
     * same file name, made only of 0-9 and a-f.
     */
    @JvmStatic
    fun hashKey(key: String): String =
        MessageDigest.getInstance(
            StringDecoder.decode(
                "ScKit-e15496aefb9abaafd334fa070578dfce",
                "ScKit-e97f54d9dd2816e8"
            )
        ).digest(key.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    // Runs at most once every 12 hours; removes leftover temporary files and expired entries.
    @JvmStatic
    fun cleanupExpired(context: Context) {
        val appContext: Context = context.applicationContext
        synchronized(LOCK) {
            val preferences: SharedPreferences = appContext.getSharedPreferences(
                StringDecoder.decode(
                    "ScKit-e51f4528b76f99a05da616412a77cb17de4e8750f350326e1c1e5f52be2391e3",
                    "ScKit-e97f54d9dd2816e8"
                ), Context.MODE_PRIVATE
            )
            val now: Long = System.currentTimeMillis()
            // A missing timestamp reads as 0, so the first call always runs a full pass; later
            // calls within 12 hours (43,200,000 ms) return at once.
            if (now - preferences.getLong(
                    StringDecoder.decode(
                        "ScKit-4bb13619f8f90b3e839854b9d6a545346b31725517a3b1bd57f2d6e6496fccbb",
                        "ScKit-e97f54d9dd2816e8"
                    ), 0L
                ) < 43_200_000L
            ) {
                return@synchronized
            }
            val cacheDir: File = getCacheDir(appContext)
            // A new directory holds nothing to clean, so the method creates it, records the run
            // time and stops.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
                preferences.edit()
                    .putLong(
                        StringDecoder.decode(
                            "ScKit-d96638f14b6379a852f8f3a76a147a52da8217d1bc7917ce27ee5fe9edf87050",
                            "ScKit-2cba45f1d34db7fc"
                        ), now
                    )
                    .apply()
                return@synchronized
            }
            // Temporary files are removed whatever their age. store holds LOCK from the write
            // through the rename, so none of them can belong to a write in progress.
            cacheDir.listFiles()?.forEach { file: File ->
                if (file.name.endsWith(
                        StringDecoder.decode(
                            "ScKit-74a4bd430c9db8c586ef54e0d08fa6b1",
                            "ScKit-2cba45f1d34db7fc"
                        )
                    ) || now - file.lastModified() > MAX_AGE_MS
                ) {
                    deleteQuietly(file)
                }
            }
            // Trimming after the expiry pass means only surviving entries count toward the size
            // limit.
            trimToSize(cacheDir)
            preferences.edit()
                .putLong(
                    StringDecoder.decode(
                        "ScKit-d96638f14b6379a852f8f3a76a147a52da8217d1bc7917ce27ee5fe9edf87050",
                        "ScKit-2cba45f1d34db7fc"
                    ), now
                )
                .apply()
        }
    }

    @JvmStatic
    fun store(context: Context, key: String, data: ByteArray) {
        // The limit is checked on plaintext; the stored file is larger by the header and the GCM
        // tag.
        if (data.isEmpty() || data.size > MAX_ENTRY_SIZE) {
            return
        }
        val appContext: Context = context.applicationContext
        synchronized(LOCK) {
            val cacheDir: File = getCacheDir(appContext)
            // If the directory cannot be created, the call does nothing.
            if (cacheDir.exists() || cacheDir.mkdirs()) {
                val target: File = File(cacheDir, hashKey(key))
                // Written to a temporary file first, then renamed over the entry.
                val tempFile: File =
                    File(
                        cacheDir,
                        target.name + StringDecoder.decode(
                            "ScKit-74a4bd430c9db8c586ef54e0d08fa6b1",
                            "ScKit-2cba45f1d34db7fc"
                        )
                    )
                try {
                    val encrypted: ByteArray = encrypt(data)
                    FileOutputStream(tempFile).use {
                        it.write(encrypted)
                        // sync forces the bytes to disk before the rename, so a renamed entry is
                        // not left with partial content after a crash.
                        it.fd.sync()
                    }
                    // The old entry is deleted first because renameTo may fail on some file
                    // systems when the destination exists.
                    if (target.exists()) {
                        deleteQuietly(target)
                    }
                    if (tempFile.renameTo(target)) {
                        // Stamping the time makes the new entry the newest in trimToSize's order,
                        // and trimming runs only after a successful rename.
                        target.setLastModified(System.currentTimeMillis())
                        trimToSize(cacheDir)
                    } else {
                        deleteQuietly(tempFile)
                    }
                } catch (ignored: Throwable) {
                    // A failure while encrypting or writing happens before the old entry is
                    // deleted, so that entry stays in place; only the temporary file is removed.
                    deleteQuietly(tempFile)
                }
            }
        }
    }

    @JvmStatic
    fun remove(context: Context, key: String) {
        // A missing file is a no-op here, because deleteQuietly checks that the file exists.
        synchronized(LOCK) {
            deleteQuietly(
                File(
                    getCacheDir(context.applicationContext),
                    hashKey(key)
                )
            )
        }
    }

    @JvmStatic
    fun deleteQuietly(file: File) {
        try {
            // deleteRecursively handles both plain files and directories. Its result and any
            // exception are dropped, so callers cannot tell whether the delete worked.
            if (file.exists()) {
                file.deleteRecursively()
            }
        } catch (ignored: Throwable) {
        }
    }

    // Once the cache exceeds its limit, deletes entries in sorted order until it is back under the target size.
    @JvmStatic
    fun trimToSize(directory: File) {
        // Only regular files without the suffix are counted or evicted.
        val files: List<File> = directory.listFiles()?.filter {
            it.isFile && !it.name.endsWith(
                StringDecoder.decode(
                    "ScKit-6a537e8cbfd3cfa58cea49ccc2373a7e",
                    "ScKit-e492faba293d32fd"
                )
            )
        }?.sortedWith(Comparator { first: File, second: File ->
            val firstModified: Long = first.lastModified()
            val secondModified: Long = second.lastModified()
            // Ties on modification time fall back to name order, so the eviction sequence is
            // fixed.
            if (firstModified != secondModified) {
                return@Comparator compareValues(firstModified, secondModified)
            }
            return@Comparator compareValues(first.name, second.name)
        }) ?: return
        var totalSize: Long = files.sumOf { file -> file.length() }
        if (totalSize <= MAX_CACHE_SIZE) {
            return
        }
        // Deletes oldest first. Example: seven 3 MiB files total 21 MiB; deleting the oldest
        // leaves 18 MiB, which meets the target, so only one file goes.
        files.forEach { file: File ->
            val length: Long = file.length()
            deleteQuietly(file)
            totalSize -= length
            if (totalSize <= TRIM_TARGET_SIZE) {
                // Because forEach is inline, this return exits trimToSize itself, not just the
                // lambda.
                return
            }
        }
    }
}
