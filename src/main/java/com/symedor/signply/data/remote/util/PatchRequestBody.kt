/*
 * Describes one patch operation; op defaults to "Replace" and value may be null.
 */
package com.symedor.signply.data.remote.util

data class PatchRequestBody(
    val op: String = "Replace",
    val path: String,
    val value: String?
)
