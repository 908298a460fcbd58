/*
 * Maps article data from the remote response into the local entity, and from that entity into the
 * domain Article.
 */
package com.symedor.signply.data.mapper

import com.symedor.signply.data.local.ArticleEntity
import com.symedor.signply.data.remote.model.GetArticleResponse
import com.symedor.signply.domain.model.Article

fun ArticleEntity.toArticle() : Article = Article(
    uuid = uuid,
    tag = tag,
    title = title,
    subtitle = subtitle,
    url = url,
    base64Image = base64Image
)

/**
 * Priority is stored only on the entity, because toArticle does not pass it on.
 */
fun GetArticleResponse.toArticleEntity() : ArticleEntity = ArticleEntity(
    uuid = uuid,
    tag = tag,
    title = title,
    subtitle = subtitle,
    url = url,
    base64Image = base64Image,
    priority = priority
)
