package com.symedor.signply.presentation.article

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Singleton de lambdas para evitar re-allocation en cada recomposición de ArticleScreen.
 */
internal object ArticleScreenSingletons {
    /**
     * Same instance every recomposition; the ColumnScope receiver lets it fill Column-scoped
     * content slots.
     */
    val blinkingCardLambda: @Composable ColumnScope.() -> Unit = {
        BlinkingEffect(Modifier.fillMaxSize())
    }
}
