/*
 * Builds a Release from a JSON text whose layout can vary. fromJson first uses findPayload to
 * locate the nested object that holds a version-code key, then fills each field from that payload
 * and falls back to the root object when the payload yields nothing usable. Each reader walks an
 * ordered array of alternative keys and coerces loosely typed values: numbers from strings, flags
 * from booleans, numbers or fixed words, and a changelog from an array or a block of text. Fields
 * that are never found keep their defaults of 0, "", false and an empty list.
 */
package net.obtefen.tv.model

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import hidden.StringDecoder

/**
 * Plain mutable holder. fromJson creates a fresh instance per call and assigns every field, so a
 * value equal to its default means nothing usable was found.
 */
class Release {
    /**
     * fromJson treats any value that is not positive as missing, so 0 here also covers a zero or
     * negative value in the input.
     */
    var versionCode = 0
    var versionName = ""
    /**
     * Entries have already passed cleanLine, so none is empty.
     */
    var changelog = emptyList<String>()
    var downloadUrl = ""
    var required = false

    companion object {
        /**
         * Array order is priority: each reader returns on the first key that gives a usable value.
         * findPayload also uses this array, via containsAny, to decide which object is the
         * payload.
         */
        private val versionCodeKeys = arrayOf(
            StringDecoder.decode("ScKit-0bfa8b793a319effe161585713b98450", "ScKit-fd1115a31ed9eed0"),
            StringDecoder.decode("ScKit-127bca612a6da5a3fa65c1794ebdbed7", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-147c66bb12c99d9ecf7f64e5c2a0a5f04820b107a7c56366ef24daf25010099f", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-1a76c811eff606c5b830a8d7a1fb5f56504b73b4007832b8e7c1690eb4e3cd4e", "ScKit-fd1115a31ed9eed0"),
            StringDecoder.decode("ScKit-38542de088214ce2b38a3f41167f3434", "ScKit-fd1115a31ed9eed0")
        )

        private val versionNameKeys = arrayOf(
            StringDecoder.decode("ScKit-d1e3a71ef2491cbaecf0513b96cbb5b3", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-c0a69f71ad4e436b111ddc2d89812358", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-6cb6b7a993c1bdef4db1919cda64460a4820b107a7c56366ef24daf25010099f", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-6f2107cc26623a0c7d5ef0624b15060d7e44b455d702c18a9a65aa92ef15ed81", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-795947da22512c3767ff7240381bb5ba", "ScKit-599850ed0bc05efd")
        )

        private val downloadUrlKeys = arrayOf(
            StringDecoder.decode("ScKit-fa97a6dcb1059b926e38e73b1e47c117", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-9300dfc523e8306307d0500dc70219e1", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-db203f7e4a423ebdbdd6a5bff8985c12", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-c86df0f883ba3746e500653afced8fd5", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-cb2c2624a7c0524763faedee3d2f9a86", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-91f9d024cea87e2798e210e49e60b8ba", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-36b01c40a639f069704206fd3ba96d17", "ScKit-599850ed0bc05efd")
        )

        /**
         * Order matters even more here, because readBoolean stops at the first key that is present
         * and non-null, even when its value cannot be read.
         */
        private val requiredKeys = arrayOf(
            StringDecoder.decode("ScKit-932eeab46457b2d36b3b909dabd30f67", "ScKit-1dd60e3f5f855d41"),
            StringDecoder.decode("ScKit-d1ec668337fa0fff9f61fb4c33924db2", "ScKit-1dd60e3f5f855d41"),
            StringDecoder.decode("ScKit-9904683c8646c6c3ac687741f00a6a9f", "ScKit-1dd60e3f5f855d41"),
            StringDecoder.decode("ScKit-be1a0cd24e0d34234aff02bc9c85f22c", "ScKit-1dd60e3f5f855d41"),
            StringDecoder.decode("ScKit-530575cb7c45f9a3012fe0832b0957e7", "ScKit-1dd60e3f5f855d41"),
            StringDecoder.decode("ScKit-791f17777ce93a35709ca68d79f30079", "ScKit-1dd60e3f5f855d41"),
            StringDecoder.decode("ScKit-34cc5d1ebbb360e003d70879628d821e", "ScKit-1dd60e3f5f855d41"),
            StringDecoder.decode("ScKit-49e21ecd5e508072c293e739d095e879", "ScKit-599850ed0bc05efd"),
            StringDecoder.decode("ScKit-10e0dd08a6f6fc8a77aaa28471956b1b", "ScKit-599850ed0bc05efd")
        )

        /**
         * readChangelog also commits to the first present, non-null key, even if that key's value
         * yields no lines.
         */
        private val changelogKeys = arrayOf(
            StringDecoder.decode("ScKit-6e6431a819062307b9b24ca546a8d727", "ScKit-1dd60e3f5f855d41"),
            StringDecoder.decode("ScKit-2f1daaae24ec61d08f92ddefd53ff0c3", "ScKit-1dd60e3f5f855d41"),
            StringDecoder.decode("ScKit-8db6013ed931bcae4bb93aab00e18b96", "ScKit-1dd60e3f5f855d41"),
            StringDecoder.decode("ScKit-3b314a0ebf8981332fd4edcf5e87f66264495fc9d9c26089648202ca42f6231e", "ScKit-1dd60e3f5f855d41"),
            StringDecoder.decode("ScKit-db923b31594eb525d0ed05bf4d6ddb10", "ScKit-1dd60e3f5f855d41"),
            StringDecoder.decode("ScKit-8ee74739a6482f8783ee83bbad38b904", "ScKit-1dd60e3f5f855d41")
        )

        @Throws(JSONException::class)
        fun fromJson(raw: String): Release {
            val root = JSONObject(raw)
            val payload = findPayload(root)
            val release = Release()
            // A payload value of 0 or less, for example "-3", makes the root be read instead; if
            // the root also has nothing, the result stays 0.
            release.versionCode = readInt(payload, versionCodeKeys).takeIf { it > 0 } ?: readInt(root, versionCodeKeys)
            // readString returns "" rather than null when nothing matches, so ifBlank is what
            // triggers the root fallback.
            release.versionName = readString(payload, versionNameKeys).ifBlank { readString(root, versionNameKeys) }
            release.downloadUrl = readString(payload, downloadUrlKeys).ifBlank { readString(root, downloadUrlKeys) }
            // An explicit false in the payload is non-null and therefore wins over the root; only
            // an absent or unreadable payload flag reaches the root, then false.
            release.required = readBoolean(payload, requiredKeys) ?: readBoolean(root, requiredKeys) ?: false
            val changelog = readChangelog(payload)
            // When findPayload returned the root itself, this fallback reads the same object again
            // and simply returns the same empty list.
            release.changelog = if (changelog.isEmpty()) readChangelog(root) else changelog
            return release
        }

        // Looks for the object carrying a version code, descending at most three levels
        // and trying the known wrapper keys before any other nested object.
        private fun findPayload(root: JSONObject, depth: Int = 0): JSONObject {
            // Stops at depth 3 without looking further, so at most the root plus three nested
            // levels are searched. An object at depth 3 is returned as is, even if it lacks the
            // key.
            if (containsAny(root, versionCodeKeys) || depth >= 3) return root
            val nested = arrayOf(
                StringDecoder.decode("ScKit-fca64de39e77e7e6f4cbd95c2a845377", "ScKit-1fe720f76eeb31f4"),
                StringDecoder.decode("ScKit-26ae0aca2509642e727d1e22e26e4e0f", "ScKit-1fe720f76eeb31f4"),
                StringDecoder.decode("ScKit-26d501e49765b89b0687ee08f635ffca", "ScKit-1fe720f76eeb31f4"),
                StringDecoder.decode("ScKit-46cf9cf44ac3223cbb661e15284f5539", "ScKit-33b4b44029bbe50d"),
                StringDecoder.decode("ScKit-e841139093bbd419681c7b1852489d89", "ScKit-1fe720f76eeb31f4"),
                StringDecoder.decode("ScKit-7d8e2e42b09411d608e1494e47366b7a", "ScKit-1fe720f76eeb31f4")
            )
            // Wrapper keys are tried before the generic scan, so a match under them beats a match
            // under any other child.
            for (key in nested) {
                root.optJSONObject(key)?.let {
                    val found = findPayload(it, depth + 1)
                    // A failed recursion returns its own input, so this check is what tells a real
                    // hit from a miss.
                    if (containsAny(found, versionCodeKeys)) return found
                }
            }
            // The generic scan revisits the wrapper children too. The first matching child in the
            // order keys() yields wins.
            val keys = root.keys()
            while (keys.hasNext()) {
                val child = root.optJSONObject(keys.next()) ?: continue
                val found = findPayload(child, depth + 1)
                if (containsAny(found, versionCodeKeys)) return found
            }
            // With no match anywhere, the root is the payload, and each field in fromJson is read
            // from the root twice.
            return root
        }

        /**
         * has() is true for a key holding JSON null, so such a key marks an object as the payload
         * even though readInt later skips it.
         */
        private fun containsAny(obj: JSONObject, keys: Array<String>): Boolean = keys.any(obj::has)

        /**
         * Values that are not strings are stringified, so a number 12 becomes "12" and a nested
         * object becomes its JSON text.
         */
        private fun readString(obj: JSONObject, keys: Array<String>): String {
            for (key in keys) {
                if (!obj.has(key) || obj.isNull(key)) continue
                val value = obj.opt(key)?.toString()?.trim().orEmpty()
                // A value equal to this fixed word, ignoring case, is treated like an empty one,
                // and the next key is tried.
                if (value.isNotEmpty() && !value.equals(StringDecoder.decode("ScKit-fd9255f67e501b0d1f13d19b1efc66ee", "ScKit-057939e4c94de9b5"), true)) return value
            }
            return ""
        }

        /**
         * Numbers are truncated by toInt, so 2.9 gives 2. A string such as "1.2" fails toIntOrNull
         * and is skipped in favour of later keys; when no key gives an integer, the result is 0.
         */
        private fun readInt(obj: JSONObject, keys: Array<String>): Int {
            for (key in keys) {
                if (!obj.has(key) || obj.isNull(key)) continue
                val value = obj.opt(key)
                if (value is Number) return value.toInt()
                if (value is String) value.trim().toIntOrNull()?.let { return it }
            }
            return 0
        }

        // Only the first present key counts; a value that cannot be read as a flag gives null.
        private fun readBoolean(obj: JSONObject, keys: Array<String>): Boolean? {
            for (key in keys) {
                if (!obj.has(key) || obj.isNull(key)) continue
                val value = obj.opt(key)
                if (value is Boolean) return value
                // Any non-zero integer part means true: 2 gives true, but 0.5 truncates to 0 and
                // gives false.
                if (value is Number) return value.toInt() != 0
                if (value is String) {
                    // Matching is done after trim and lowercase, so surrounding spaces and letter
                    // case in the input do not matter.
                    when (value.trim().lowercase()) {
                        StringDecoder.decode("ScKit-602da611726020435bb384f6f7a09caa", "ScKit-057939e4c94de9b5"), StringDecoder.decode("ScKit-713011c4ed29e9ae0384f426b1df15a8", "ScKit-057939e4c94de9b5"), StringDecoder.decode("ScKit-601f9fdab0fa7146b2aef98db7911c34", "ScKit-ae139380ccaa30d8"), StringDecoder.decode("ScKit-8f9d8f50627a205cec54b597260cc312", "ScKit-ae139380ccaa30d8"), StringDecoder.decode("ScKit-823d5eb9076bbd4d7d15ba62969365fa", "ScKit-ae139380ccaa30d8"), StringDecoder.decode("ScKit-7ae534f36dc47b6cd5b127f0cb05dff5", "ScKit-ae139380ccaa30d8"), StringDecoder.decode("ScKit-c0b4143adcf9e66311d48471a8f6ba13", "ScKit-ae139380ccaa30d8"), StringDecoder.decode("ScKit-10604571de0192d5118ae8a729b6730c", "ScKit-ae139380ccaa30d8") -> return true
                        StringDecoder.decode("ScKit-f0229bb1ae4c936538b6b6f919ca974c", "ScKit-057939e4c94de9b5"), StringDecoder.decode("ScKit-e80f9b3537ced628f90d289a78e17945", "ScKit-057939e4c94de9b5"), StringDecoder.decode("ScKit-6934dce99124dd3067432ee65a2c8ee6", "ScKit-ae139380ccaa30d8"), StringDecoder.decode("ScKit-dc6648ad995f656f73252637e21f9557", "ScKit-ae139380ccaa30d8"), StringDecoder.decode("ScKit-4c37e80667f280793b54b30937763ad4", "ScKit-ae139380ccaa30d8"), StringDecoder.decode("ScKit-29dcf8c9b37bc991678fe0db14fbe3dc", "ScKit-ae139380ccaa30d8"), StringDecoder.decode("ScKit-c54caeffcd25e242e051b34272c99ce3", "ScKit-ae139380ccaa30d8") -> return false
                    }
                }
                // A present key whose value is not understood ends the search here, leaving
                // fromJson to try the root and then default to false.
                return null
            }
            return null
        }

        private fun readChangelog(obj: JSONObject): List<String> {
            for (key in changelogKeys) {
                if (!obj.has(key) || obj.isNull(key)) continue
                val value = obj.opt(key)
                // An array goes through parseArray; any other value is stringified and split as
                // text by parseText.
                return if (value is JSONArray) parseArray(value) else parseText(value?.toString().orEmpty())
            }
            return emptyList()
        }

        /**
         * Entries that are objects give their text through readString over a fixed key list; other
         * entries are stringified. Every line then goes through cleanLine, and lines it rejects
         * are left out.
         */
        private fun parseArray(arr: JSONArray): List<String> {
            val items = mutableListOf<String>()
            for (i in 0 until arr.length()) {
                val value = arr.opt(i)
                val line = if (value is JSONObject) readString(value, arrayOf(StringDecoder.decode("ScKit-14f6f71e4ee21d30317f176386a3ddab", "ScKit-33b4b44029bbe50d"), StringDecoder.decode("ScKit-0c615fc00ab1943a1f131055dd968fc7", "ScKit-33b4b44029bbe50d"), StringDecoder.decode("ScKit-72c6521bfb20d2d7b00754bae04302b8", "ScKit-33b4b44029bbe50d"), StringDecoder.decode("ScKit-f75c5c38fd4f748385e905728f47fdc8", "ScKit-33b4b44029bbe50d"), StringDecoder.decode("ScKit-3f38a45e78e0e1a4446bb1ec271bbec5", "ScKit-33b4b44029bbe50d"))) else value?.toString().orEmpty()
                cleanLine(line)?.let(items::add)
            }
            return items
        }

        private fun parseText(text: String): List<String> {
            // Blank input returns early, so whitespace-only text gives no lines.
            if (text.isBlank()) return emptyList()
            // Two substitutions first rewrite certain sequences into one replacement. The text is
            // then split on '\n', each piece is split again on a further delimiter, and every
            // fragment is cleaned, with rejected ones dropped.
            return text
                .replace(StringDecoder.decode("ScKit-f8de575018451b22410a2e9bc8803bdb", "ScKit-33b4b44029bbe50d"), StringDecoder.decode("ScKit-a943f1e4e48035a47c351451beccfbe0", "ScKit-33b4b44029bbe50d"))
                .replace(StringDecoder.decode("ScKit-02b18adebc056f2fd332328b4a21e218", "ScKit-33b4b44029bbe50d"), StringDecoder.decode("ScKit-a943f1e4e48035a47c351451beccfbe0", "ScKit-33b4b44029bbe50d"))
                .split('\n')
                .flatMap { it.split(StringDecoder.decode("ScKit-c2b819c985146a92e1becc1746e6202c", "ScKit-33b4b44029bbe50d")) }
                .mapNotNull(::cleanLine)
        }

        // Trims a changelog line and strips its leading markers; null when the line is to be dropped.
        private fun cleanLine(value: String): String? {
            // Each removePrefix strips at most one occurrence and only at the current start, so
            // the markers are removed in this order. A line that starts with the second marker
            // followed by the first keeps the first marker. The final trim drops any space left
            // behind a removed marker.
            val cleaned = value.trim()
                .removePrefix(StringDecoder.decode("ScKit-f2631381074adedcc8420ea47c3a0404", "ScKit-1fe720f76eeb31f4"))
                .removePrefix(StringDecoder.decode("ScKit-12e7d8ff3035da649bfc606b25d248fb", "ScKit-1fe720f76eeb31f4"))
                .removePrefix(StringDecoder.decode("ScKit-1ce47db8cbc85ead69cb2971c81c5a48", "ScKit-1fe720f76eeb31f4"))
                .trim()
            // A line is also dropped when it equals this fixed word, ignoring case.
            return cleaned.takeIf { it.isNotEmpty() && !it.equals(StringDecoder.decode("ScKit-136315e5fd10c23e7befac08d50923a5", "ScKit-1fe720f76eeb31f4"), true) }
        }
    }
}
