/*
 * Carries one patch operation, where op defaults to "Replace" and value may be null.
 */
package com.symedor.signply.data.remote.model

data class PatchRequestBody(
    val op: String = "Replace",
    val path: String,
    val value: String?
)
