/*
 * Builds the General tab's lazy list and provides the parts of the delete-all-documents dialog.
 * Each row is a clickable ListItem, and a tap sends one GeneralEvent to GeneralViewModel.onEvent.
 * Most events carry the Activity; share, rate and delete-all do not. The three dialog helpers wrap
 * GeneralDeleteDismissClick, GeneralDeleteConfirmButton and GeneralDeleteDismissButton as plain or
 * composable lambdas, so a caller can pass them straight into a dialog's slots.
 */
package com.symedor.signply.presentation.general

import android.app.Activity
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.symedor.signply.R
import com.symedor.signply.domain.model.User
import com.symedor.signply.presentation.article.ArticleViewModel
import com.symedor.signply.presentation.documents.DocumentViewModel

/**
 * The General tab's list: the articles first, then one row per link or action. "Sign with DNIe"
 * shows only where GeneralViewModel.shouldShowFirmarDNIeItem allows it.
 */
internal fun LazyListScope.generalScreenLazyContent(
    articleViewModel: ArticleViewModel,
    viewModel: GeneralViewModel,
    user: User,
    activity: Activity
) {
    // generalScreenItem supplies the content of a single item, so the whole article block is one
    // lazy item and sits before every link row.
    item(content = generalScreenItem(articleViewModel))
    item { GeneralListItem(R.string.general_signply_web) { viewModel.onEvent(GeneralEvent.OnSignplyWebClick(activity)) } }
    item { GeneralListItem(R.string.general_faq) { viewModel.onEvent(GeneralEvent.OnFaqClick(activity)) } }
    item { GeneralListItem(R.string.general_contact_us) { viewModel.onEvent(GeneralEvent.OnContactUsClick(activity)) } }
    item { GeneralListItem(R.string.general_enterprise_services) { viewModel.onEvent(GeneralEvent.OnEnterpriseServicesClick(activity)) } }
    // This check runs while the list is built, not inside an item. When it fails, the row is left
    // out entirely instead of rendered empty, and the rows below it move up by one.
    if (viewModel.shouldShowFirmarDNIeItem(user)) {
        item { GeneralListItem(R.string.general_sign_with_dnie) { viewModel.onEvent(GeneralEvent.OnSignWithDNIeClick(activity)) } }
    }
    item { GeneralListItem(R.string.general_share_app) { viewModel.onEvent(GeneralEvent.OnShareAppClick) } }
    item { GeneralListItem(R.string.general_rate_us) { viewModel.onEvent(GeneralEvent.OnRateUsClick) } }
    item { GeneralListItem(R.string.general_privacy_policy) { viewModel.onEvent(GeneralEvent.OnPrivacyPolicyClick(activity)) } }
    item { GeneralListItem(R.string.delete_all_documents) { viewModel.onEvent(GeneralEvent.OnDeleteAllDocumentsClick) } }
}

/**
 * The headline text is resolved from the resource id, and the whole ListItem is the click target.
 */
@Composable
private fun GeneralListItem(@StringRes text: Int, onClick: () -> Unit) {
    ListItem(
        modifier = Modifier.clickable(onClick = onClick),
        headlineContent = { Text(text = stringResource(id = text)) }
    )
}

/**
 * Returns the dismiss request for the delete-all dialog. GeneralDeleteDismissClick is used here as
 * a () -> Unit, so its behavior is defined there.
 */
internal fun deleteAllDocumentsDialogDismiss(viewModel: GeneralViewModel): () -> Unit =
    GeneralDeleteDismissClick(viewModel)

/**
 * Wraps GeneralDeleteConfirmButton in a composable lambda so the dialog composes it in its own
 * slot. Both view models are passed through unchanged.
 */
internal fun deleteAllDocumentsConfirmButton(
    viewModel: GeneralViewModel,
    documentViewModel: DocumentViewModel
): @Composable () -> Unit = { GeneralDeleteConfirmButton(viewModel, documentViewModel) }

/**
 * The dismiss button is also wrapped as a composable lambda, matching the confirm button so both
 * fit the dialog's button slots.
 */
internal fun deleteAllDocumentsDismissButton(viewModel: GeneralViewModel): @Composable () -> Unit =
    { GeneralDeleteDismissButton(viewModel) }
