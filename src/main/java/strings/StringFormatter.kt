package strings

object StringFormatter {
    /** Formats [arg] into [pattern]. */
    @JvmStatic
    fun format(arg: Any?, pattern: String): String = String.format(pattern, arg)
}
