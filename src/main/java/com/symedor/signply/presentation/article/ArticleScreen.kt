/*
 * Draws the home screen's horizontal article carousel. ArticleScreen chooses between two
 * fixed-size placeholder cards and the real list. Each real card is drawn by ArticleListItem,
 * which decodes the article's Base64 image and shows it above the tag, title and subtitle.
 * BlinkingEffect animates a box's alpha back and forth. A click travels up as
 * ArticleEvent.OnArticleClick carrying the article and the current Context.
 */
package com.symedor.signply.presentation.article

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size

import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.symedor.signply.domain.model.Article
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The articles as a horizontal row of cards; while loading with nothing to show, blinking
 * placeholder cards. A tap hands the article to [event].
 */
@Composable
fun ArticleScreen(
    isLoading: Boolean,
    articles: List<Article>,
    event: (ArticleEvent) -> Unit
) {
    // Read during composition so the click lambda can pass the Context along with the article.
    val context = LocalContext.current
    LazyRow(
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp)
    ) {
        // Placeholders appear only while loading with an empty list; a refresh that runs with
        // articles already present keeps showing those articles.
        if (isLoading && articles.isEmpty()) {
            // Two placeholder cards, each the same 280 by 200 dp as a real card.
            items(2) {
                Card(
                    modifier = Modifier.size(width = 280.dp, height = 200.dp),
                    content = ArticleScreenSingletons.blinkingCardLambda
                )
            }
        } else {
            // Keying by uuid keeps each card's remembered state, such as its decoded image, tied
            // to the same article when the list is reordered or changes.
            items(articles, key = { it.uuid }) { article ->
                ArticleListItem(article = article) {
                    event(ArticleEvent.OnArticleClick(article, context))
                }
            }
        }
    }
}

@Composable
private fun ArticleListItem(article: Article, onClick: () -> Unit) {
    // Keyed on the Base64 string, so decoding runs again only when that string changes, not on
    // every recomposition.
    val image = remember(article.base64Image) {
        // runCatching turns a malformed Base64 string, which makes decode throw, into null.
        // decodeByteArray itself returns null for bytes that are not an image, so both failures
        // end as no image.
        runCatching {
            val bytes = Base64.decode(article.base64Image, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
        }.getOrNull()
    }
    Card(modifier = Modifier.size(width = 280.dp, height = 200.dp), onClick = onClick) {
        // With no image, the text column starts at the top of the card.
        if (image != null) {
            Image(
                bitmap = image,
                contentDescription = article.title,
                modifier = Modifier.fillMaxWidth().height(90.dp),
                contentScale = ContentScale.Crop
            )
        }
        Column(modifier = Modifier.padding(12.dp)) {
            Text(text = article.tag, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
            Text(text = article.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the subtitle all width left after the spacer and arrow box, so
                // long subtitles wrap to two lines and then ellipsize while the arrow keeps its
                // size.
                Text(
                    modifier = Modifier.weight(1f),
                    text = article.subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.size(8.dp))
                Box(
                    modifier = Modifier.background(MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small).padding(4.dp)
                ) {
                    ArticleListItemSingletons.arrowIconLambda()
                }
            }
        }
    }
}

/** A placeholder that fades in and out while the articles load. */
@Composable
internal fun BlinkingEffect(modifier: Modifier) {
    // Alpha moves from 0.3 to 0.8 over 800 ms and, because of Reverse, back over the next 800 ms,
    // so one full fade cycle takes 1.6 s and repeats without end.
    val alpha by rememberInfiniteTransition(label = "blinking").animateFloat(
        initialValue = 0.3f,
        targetValue = 0.8f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "blinkingAlpha"
    )
    // alpha is applied before background, so the background colour fades too.
    Box(modifier = modifier.alpha(alpha).background(MaterialTheme.colorScheme.surfaceVariant))
}
