package app.crypto.text

/**
 * Stand-in for the app's string decoder, whose code is not in the sources. It decodes nothing:
 * decode always returns null, so biodata.LicenseValidator has no CA and refuses every licence.
 */
object StringDecoder {
    @JvmStatic
    fun decode(encoded: String): String? = null
}
