// Stand-in for the app's own string hiding (StringDecoder.decode, StringDecryptor.decrypt and the int-array
// paths of PanelConfig.hiddenPath). It decodes nothing and reveals nothing: every hidden string reads as an empty string.
package hidden

object StringDecoder {
    @JvmStatic
    fun decode(text: String, key: String): String = ""

    @JvmStatic
    fun decode(data: IntArray, key: Int): String = ""
}

object StringDecryptor {
    @JvmStatic
    fun decrypt(text: String, key: String): String = ""
}
