/*
 * Signing outcome that holds a signed Uri or a failure, with both null for any other result.
 */
package com.symedor.signplysdkdni.contract

import android.net.Uri

data class SignplySdkDniResult(
    val signedUri: Uri? = null,
    val throwable: Throwable? = null
)
