/*
 * Pairs a text string with a size, for entries in SignRequest.customText.
 */
package biodata

data class SignatureCustomText(val text: String, val size: Double) {

    override fun toString(): String {
        return "EssSignatureCustomText(text=$text, size=$size)"
    }
}
