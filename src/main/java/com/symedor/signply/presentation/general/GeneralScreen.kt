/*
 * Renders the general screen: a top bar, a lazy list built by generalScreenLazyContent, a snackbar
 * host and a delete-all-documents dialog shown while the state flag is set. One collector started
 * at composition turns each view model UI event into a platform side effect: an in-app review
 * request, opening the Play Store listing, a share intent, or a snackbar. When the review flow
 * fails, the failure goes back to the view model as RequestInAppReviewFail. The dialog's callbacks
 * come from helper functions bound to the view model, and the confirm button also gets
 * documentViewModel.
 */
package com.symedor.signply.presentation.general

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import com.symedor.signply.R
import com.symedor.signply.domain.model.User
import com.symedor.signply.presentation.article.ArticleViewModel
import com.symedor.signply.presentation.documents.DocumentViewModel
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.flow.collectLatest

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GeneralScreen(
    user: User,
    articleViewModel: ArticleViewModel,
    documentViewModel: DocumentViewModel,
    viewModel: GeneralViewModel = hiltViewModel()
) {
    // The screen must be hosted with an Activity as LocalContext, because the review flow and
    // every startActivity call below need an Activity.
    val activity = LocalContext.current as Activity
    // remember keeps one host across recompositions, so snackbars queued by the collector appear
    // in the Scaffold's SnackbarHost.
    val snackbar = remember { SnackbarHostState() }
    val manager: ReviewManager = remember { ReviewManagerFactory.create(activity) }
    // Reading .value during composition subscribes this screen, so it recomposes when the view
    // model replaces the state.
    val state = viewModel.state.value

    // A constant key starts the collector once when the screen enters composition and cancels it
    // when the screen leaves. collectLatest cancels an unfinished handler, such as a suspended
    // showSnackbar, when a newer event arrives.
    LaunchedEffect(true) {
        viewModel.eventFlow.collectLatest { event ->
            when (val uiEvent = event) {
                is GeneralViewModel.UiEvent.RequestReviewInApp -> {
                    // Two asynchronous Play tasks run in order: first fetch the review info, then
                    // launch the flow with that result.
                    manager.requestReviewFlow().addOnCompleteListener { request ->
                        if (request.isSuccessful) {
                            // Only a failed launch is reported here; a successful launch does not
                            // show whether the user left a review.
                            manager.launchReviewFlow(activity, request.result).addOnFailureListener {
                                    it.printStackTrace()
                                    viewModel.onEvent(GeneralEvent.RequestInAppReviewFail)
                            }
                        } else {
                            // A failed info request is reported the same way as a failed launch.
                            viewModel.onEvent(GeneralEvent.RequestInAppReviewFail)
                        }
                    }
                }
                is GeneralViewModel.UiEvent.OpenAppOnPlayStore -> {
                    val package_name = activity.packageName

                    // The market: scheme opens the Play Store app. If no activity handles it, the
                    // web listing URL is opened instead, and that fallback call has no catch of
                    // its own.
                    try {
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$package_name")
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$package_name")
                            )
                        )
                    }
                }
                is GeneralViewModel.UiEvent.ShareApp -> {
                    try {
                        // The intent is started directly, without a chooser. Any exception from
                        // startActivity, such as no app handling ACTION_SEND, is caught and only
                        // printed.
                        Intent().apply {
                            action = Intent.ACTION_SEND
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, "SIGNply App: Android & iOS")
                            putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text))
                            activity.startActivity(this)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                is GeneralViewModel.UiEvent.ShowSnackbar -> snackbar.showSnackbar(uiEvent.message)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(id = R.string.general)) }
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbar) }
    ) { contentPadding ->

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = contentPadding
        ) {
            // The list items come from generalScreenLazyContent, which receives the activity so
            // its items can act on it.
            generalScreenLazyContent(
                articleViewModel = articleViewModel,
                viewModel = viewModel,
                user = user,
                activity = activity
            )
        }

        // The dialog exists only while deleteAllDocumentsDialog is true, so closing it depends on
        // the view model clearing that flag.
        if (state.deleteAllDocumentsDialog) {
            AlertDialog(
                onDismissRequest = deleteAllDocumentsDialogDismiss(viewModel),
                confirmButton = deleteAllDocumentsConfirmButton(viewModel, documentViewModel),
                dismissButton = deleteAllDocumentsDismissButton(viewModel),
                icon = { Icon(imageVector = Icons.Default.Delete, contentDescription = null) },
                title = { Text(text = stringResource(id = R.string.delete_all_documents)) },
                text = { Text(text = stringResource(id = R.string.delete_all_documents_message)) }
            )
        }
    }
}
