/*
 * Holds one article's text fields, link, inline Base64 image and integer priority.
 */
package com.symedor.signply.data.remote.model

data class GetArticleResponse(
    val uuid: String,
    val tag: String,
    val title: String,
    val subtitle: String,
    val url: String,
    val base64Image: String,
    val priority: Int
)
