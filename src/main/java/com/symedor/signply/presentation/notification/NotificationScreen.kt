/*
 * Renders the notification screen from the view model's state: a centred spinner while loading, an
 * empty-state image and message when the list is empty, a lazy list of items once loading ends,
 * and a detail dialog when the state asks for one. One-time events from the view model's event
 * flow are turned into snackbar messages. On Android 13 and later, the screen asks for the
 * notification permission on first composition if it is missing, and reports the answer back
 * through onEvent. The large top bar and the list share one nested-scroll connection, so scrolling
 * the list collapses the bar.
 */
package com.symedor.signply.presentation.notification

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import kotlinx.coroutines.flow.collectLatest

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationScreen(
    viewModel: NotificationViewModel,
    onDismiss: () -> Unit
) {
    val topAppBarScrollState = rememberTopAppBarState()
    // exitUntilCollapsed shrinks the bar as content scrolls up and grows it back only when the
    // content returns to its top. The remembered state keeps the collapsed height across
    // recompositions.
    val scrollBehavior =
        TopAppBarDefaults.exitUntilCollapsedScrollBehavior(topAppBarScrollState)
    val snackbarHostState = remember { SnackbarHostState() }
    val state = viewModel.state.value

    // The launcher must be registered during composition, before the effect below launches it. Its
    // boolean result goes straight to the view model as an event rather than being kept here.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        viewModel.onEvent(UserNotificationEvent.OnNotificationPermissionResult(isGranted))
    }

    val context = LocalContext.current

    // Handle one-time events from ViewModel
    LaunchedEffect(true) {
        // The constant key keeps this collector alive for as long as the screen is composed.
        // collectLatest cancels the handling of an earlier event when a newer one arrives, so a
        // snackbar still showing is dropped in favour of the next.
        viewModel.eventFlow.collectLatest(notificationScreenEvents(snackbarHostState))
    }

    // The Unit key runs this check once per entry into composition. POST_NOTIFICATIONS is a
    // runtime permission only from API 33 (TIRAMISU), so older devices never see a request.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!viewModel.hasNotificationPermission()) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            LargeTopAppBar(
                title = {
                    NotificationScreenTitle()
                },
                navigationIcon = {
                    NotificationScreenNavigationIcon(onDismiss = onDismiss)
                },
                actions = { NotificationScreenActions(state, viewModel) },
                scrollBehavior = scrollBehavior
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        }
    ) { innerPadding ->
        if (state.isLoading) {
            // While loading, only the spinner is drawn, and the Scaffold's inner padding is not
            // applied.
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            if (state.notifications.isEmpty()) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.no_notification),
                        contentDescription = "notifications",
                        modifier = Modifier.fillMaxWidth(0.6f),
                        contentScale = ContentScale.Fit
                    )
                    Text(
                        text = stringResource(R.string.no_notifications_found),
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
            }
            
            // The list is composed whenever loading has finished, including right after the
            // empty-state column above.
            LazyColumn(
                contentPadding = innerPadding
            ) {
                notificationItems(
                    state = state,
                    viewModel = viewModel,
                )
            }
        }

        // The dialog needs both the flag and a non-null notification, so the title and text slots
        // always have a notification to read. A back press or outside tap goes through
        // NotificationDetailDismiss with the view model.
        if (state.detailDialog && state.detailNotification != null) {
            AlertDialog(
                onDismissRequest = {  NotificationDetailDismiss(viewModel)  },
                confirmButton = {
                    NotificationDetailConfirm()
                },
                dismissButton = { NotificationDetailDismissButton(viewModel) },
                title = { NotificationDetailTitle(state) },
                text = { NotificationDetailText(state, context) }
            )
        }
    }
}
