/*
 * Turns one attribute line into a StreamInfo: getStreamInfo strips a fixed prefix, splits the rest
 * into key-value parts and collects them in a string map, from which the secondary constructor
 * picks four entries.
 */
package net.obtefen.tv.model

import hidden.StringDecoder

data class StreamInfo(
    var bandwidth: String,
    var codecs: String,
    var resolution: String,
    var frameRate: Double?
) {
    /**
     * Absent entries become empty strings, and frameRate stays null when its entry is missing or
     * not a valid Double, so "abc" gives null.
     */
    constructor(propertyMap: Map<String, String>) : this(
        bandwidth = propertyMap[StringDecoder.decode("ScKit-5882f74a92ecedbe997cd067857cbeda", "ScKit-f835c51394252a21")]?: "",
        codecs = propertyMap[StringDecoder.decode("ScKit-76f5c6ee8b5b8a10c874457968efc921", "ScKit-f835c51394252a21")]?: "",
        resolution = propertyMap[StringDecoder.decode("ScKit-44d4f03c9f2ad3b7beb3c60ab849bc8e", "ScKit-f835c51394252a21")]?: "",
        frameRate = propertyMap[StringDecoder.decode("ScKit-353237b21310ae1b457be06a9e42ed87", "ScKit-f835c51394252a21")]?.toDoubleOrNull(),
    )
}

fun getStreamInfo(extXStreamInf: String): StreamInfo {
    val line = extXStreamInf.replace(
        StringDecoder.decode("ScKit-a1fdc6b12197447147c293ae755c1915944c3498cdd61d652d2c83915c1f0438", "ScKit-8a39154fa750204b"),
        ""
    )
    val separator = StringDecoder.decode("ScKit-9cf3cb55319a7be3d2fb302ce62cdd2c", "ScKit-8a39154fa750204b")
    val tuples =
        line.split(separator)
    val propertyMap = mutableMapOf<String, String>()
    var key: String? = null

    // Only a part that splits into two or more pieces starts a new key, and just its last piece is
    // kept as the value, so a key seen twice ends up with both values joined by the separator.
    for (tuple in tuples) {
        val extXStreamInfKeyValue = tuple.split(
            StringDecoder.decode("ScKit-1da48b2aec40e5e874e201500e6f8f8f", "ScKit-8a39154fa750204b")
        )
        if (extXStreamInfKeyValue.size > 1) {
            key = extXStreamInfKeyValue[0]
        }

        // A part without its own key is appended to the value of the last key seen
        val propertyKey = key.toString()
        propertyMap[propertyKey] =
            (propertyMap[key]?.plus(separator) ?: "") + extXStreamInfKeyValue.last()

    }

    return StreamInfo(propertyMap = propertyMap)
}
