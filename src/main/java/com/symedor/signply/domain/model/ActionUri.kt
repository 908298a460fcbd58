/*
 * Pairs an action string with an Android Uri that may be null.
 */
package com.symedor.signply.domain.model

import android.net.Uri

data class ActionUri(
    val action: String,
    val uri: Uri?
)
