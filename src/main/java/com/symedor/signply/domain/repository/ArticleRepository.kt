/*
 * Exposes articles as a flow, refreshes them into a Resource result, and handles a click on one
 * article using a Context.
 */
package com.symedor.signply.domain.repository

import android.content.Context
import com.symedor.signply.domain.model.Article
import com.symedor.signply.domain.util.Resource
import kotlinx.coroutines.flow.Flow

interface ArticleRepository {
    val articles: Flow<List<Article>>

    suspend fun onArticleClick(article: Article, context: Context)
    suspend fun refreshArticles(): Resource<Unit>
}
