/*
 * The final result action, holding a signed URI or an error, both optional; equals is still
 * generated from both fields.
 */
package app.pin

import android.net.Uri

data class ReturnSignatureResponse(val signedUri: Uri? = null, val error: Throwable? = null) : ActionBase() {
    override fun hashCode(): Int = (error?.hashCode() ?: 0) * 31 + (signedUri?.hashCode() ?: 0)

    override fun toString(): String = "ReturnSignatureResponse(error=$error, signedUri=$signedUri)"
}
