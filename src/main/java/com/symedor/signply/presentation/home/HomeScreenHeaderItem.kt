/*
 * Holds the free-user flag and remaining signature count, and passes both unchanged to
 * HomeScreenHeader when rendered as a lazy-list item.
 */
package com.symedor.signply.presentation.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HomeScreenHeaderItem(
    private val isFreeUser: Boolean,
    private val remainingSignatures: Int
) {
    @Composable
    fun LazyItemScope.Content() = HomeScreenHeader(
        isFreeUser = isFreeUser,
        remainingSignatures = remainingSignatures
    )
}
