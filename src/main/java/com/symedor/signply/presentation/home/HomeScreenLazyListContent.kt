/*
 * Builds the home screen's list by adding items to a LazyListScope in a fixed order. The order is
 * signatures header, validation item, latest documents, statistics, then an optional premium card,
 * with a fixed shared item after each section. Every value comes from constructor fields captured
 * when the builder is made, so the items show those values and not later changes.
 */
package com.symedor.signply.presentation.home

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import com.symedor.signply.domain.model.User
import com.symedor.signply.presentation.documents.DocumentViewModel

private class HomeScreenLazyListContent(
    private val isFreeUser: Boolean,
    private val remainingSignatures: Int,
    private val viewModel: DocumentViewModel,
    private val validationLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val maxLatestDocuments: Int,
    private val onNavigateToDocuments: () -> Unit,
    private val user: User,
    private val onNavigateToPremium: () -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { HomeScreenSignaturesHeader(isFreeUser, remainingSignatures) }
        lazyColumn.item(content = `ComposableSingletons$HomeScreenKt`.INSTANCE.`getLambda_3$app_release`())
        lazyColumn.item { HomeScreenValidationItem(viewModel, validationLauncher) }
        lazyColumn.item(content = `ComposableSingletons$HomeScreenKt`.INSTANCE.`getLambda_4$app_release`())
        lazyColumn.item { HomeScreenDocuments(maxLatestDocuments, viewModel, { onNavigateToDocuments() }) }
        lazyColumn.item(content = `ComposableSingletons$HomeScreenKt`.INSTANCE.`getLambda_5$app_release`())
        // The statistics read the user's stored counters and do not depend on remainingSignatures.
        lazyColumn.item { HomeScreenStatistics(user.performedSignatures, user.performedValidations) }
        lazyColumn.item(content = `ComposableSingletons$HomeScreenKt`.INSTANCE.`getLambda_6$app_release`())
        // The premium card is only offered to free users
        if (isFreeUser) {
            lazyColumn.item { HomeScreenPremiumCard({ onNavigateToPremium() }) }
        }
        // This item is added even when the premium card is skipped, so the list always ends with
        // it.
        lazyColumn.item(content = `ComposableSingletons$HomeScreenKt`.INSTANCE.`getLambda_7$app_release`())
    }
}
