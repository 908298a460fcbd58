package displayunits

object ByteHexEncoder {
    /**
     * Lower-case hexadecimal, two digits a byte.
     */
    @JvmStatic
    fun encode(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
