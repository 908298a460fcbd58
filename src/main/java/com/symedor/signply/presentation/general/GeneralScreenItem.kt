/*
 * Builds the highlights section of the general list as a LazyItemScope lambda: a padded title
 * above an ArticleScreen. The ArticleScreen gets the article view model's loading flag and
 * articles, and its events go to onEvent.
 */
package com.symedor.signply.presentation.general

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.presentation.article.ArticleScreen
import com.symedor.signply.presentation.article.ArticleViewModel

/**
 * Returns the lambda instead of emitting UI, so callers can hand it to item(). The .value reads
 * inside make that item recompose on changes.
 */
internal fun generalScreenItem(
    articleViewModel: ArticleViewModel
): @Composable LazyItemScope.() -> Unit = {

    Text(
        modifier = Modifier.padding(horizontal = 16.dp),
        text = stringResource(id = R.string.highlights),
        style = MaterialTheme.typography.titleMedium,
    )

    val isLoading = articleViewModel.isLoading.value
    ArticleScreen(
        isLoading = isLoading,
        articles = articleViewModel.articles.value,
        event = articleViewModel::onEvent
    )
}
