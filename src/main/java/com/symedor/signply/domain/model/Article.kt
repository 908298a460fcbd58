/*
 * Holds an article's uuid, tag, title, subtitle, url and image string, all read-only.
 */
package com.symedor.signply.domain.model

data class Article(
    val uuid: String,
    val tag: String,
    val title: String,
    val subtitle: String,
    val url: String,
    val base64Image: String
)
