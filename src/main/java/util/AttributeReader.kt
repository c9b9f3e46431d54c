package util

object AttributeReader {
    /** The first group of [regex]'s first match in [line], or null. */
    @JvmStatic
    fun read(line: String, regex: String): String? = Regex(regex).find(line)?.groups?.drop(1)?.firstOrNull()?.value
}
