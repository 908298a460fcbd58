/*
 * Defines article events: a plain refresh, or a click carrying the chosen Article plus a Context.
 */
package com.symedor.signply.presentation.article

import android.content.Context
import com.symedor.signply.domain.model.Article

sealed class ArticleEvent {
    data object Refresh : ArticleEvent()
    data class OnArticleClick(
        val article: Article,
        val context: Context
    ) : ArticleEvent()
}
