/*
 * Holds a signing result: output Uris, an error, or a rejection reason.
 */
package com.symedor.signplysdk.contract

import android.net.Uri

data class SignplySDKIntentResult @JvmOverloads constructor(val file: Uri? = null, val image: Uri? = null, val throwable: Throwable? = null, val rejectReason: String? = null)
