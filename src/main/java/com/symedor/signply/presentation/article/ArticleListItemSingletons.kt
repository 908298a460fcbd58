package com.symedor.signply.presentation.article

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowRightAlt
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Singleton de lambdas para evitar la recreación en cada recomposición de ArticleListItem.
 */
internal object ArticleListItemSingletons {
    /**
     * One shared instance keeps the icon slot's parameter equal across recompositions; the null
     * description marks the icon as decorative.
     */
    val arrowIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowRightAlt,
            contentDescription = null,
            tint = Color.White
        )
    }
}
