/*
 * Renders the sign-in screen and connects it to a view model through two channels: user actions
 * and activity results go out through onEvent, while one-off UI events arrive on the receivedEvent
 * flow. On first composition it asks for a refresh of any logged-in user and starts collecting
 * events, showing snackbars or starting the legacy Google sign-in when told to. The Google result
 * comes back through an activity result launcher and is turned into a success or failure event.
 * The state decides what is shown: the Microsoft dialog while its URL is non-blank, and a loader
 * in place of both sign-in buttons while loading.
 */
package com.symedor.signply.presentation.auth

import android.annotation.SuppressLint
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.domain.util.GoogleSignInApiContract
import com.symedor.signply.presentation.components.LottieLoader
import com.symedor.signply.presentation.components.SignInGoogleButton
import com.symedor.signply.presentation.components.SignInMicrosoftButton
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest

@SuppressLint("CoroutineCreationDuringComposition")
@Composable
fun AuthScreen(
    state: AuthState,
    onEvent: (AuthEvent) -> Unit,
    receivedEvent: SharedFlow<AuthViewModel.UiEvent>
) {
    val context = LocalContext.current
    // remember keeps one host across recompositions, so the collector below and the Scaffold's
    // SnackbarHost work on the same instance.
    val snackbarHostState = remember { SnackbarHostState() }

    // The launcher is registered during composition, before the effect below can call launch on it
    // from a LaunchedEffect.
    val googleAuthResultLauncher =
        rememberLauncherForActivityResult(contract = GoogleSignInApiContract()) {
            try {
                // Check the result of ActivityResultLauncher (like cancelled, success, failed, etc.)
                if (it == null) {
                    // A null result sends a failure event; execution then continues, but
                    // signInResult stays null, so no success event follows.
                    onEvent(AuthEvent.OnGoogleSignedInFailure(Exception()))
                }
                // getResult throws when the task did not succeed, and the catch below forwards
                // that exception as a failure event.
                val signInResult = it?.getResult(ApiException::class.java)

                // A success event is sent only for a non-null account.
                signInResult?.let { _ ->
                    onEvent(
                        AuthEvent.OnGoogleSignedIn(
                            googleSignInAccount = signInResult
                        )
                    )
                }

            } catch (e: Exception) {
                // Failure
                onEvent(AuthEvent.OnGoogleSignedInFailure(e))
            }
        }

    // Request code passed to the legacy Google sign-in contract
    val googleSignInCode = 300

    // Keyed on Unit, so the refresh runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        onEvent(AuthEvent.RefreshUserIfLogged)
    }

    // receiver of UI events
    LaunchedEffect(true) {
        // collectLatest cancels the handling of an earlier event when a new one arrives, so a
        // snackbar still waiting in showSnackbar is dropped in favour of the newer event.
        receivedEvent.collectLatest { event ->
            when (event) {
                is AuthViewModel.UiEvent.ShowSnackbar -> {
                    // Suspends until the snackbar is dismissed or times out.
                    snackbarHostState.showSnackbar(
                        message = event.message
                    )
                }

                is AuthViewModel.UiEvent.OnSignedOut -> {
                }

                is AuthViewModel.UiEvent.LaunchLegacyGoogleSignIn -> {
                    // Google Sign- In
                    googleAuthResultLauncher.launch(googleSignInCode)
                }

                else -> {}
            }
        }
    }

    Scaffold(
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        }
    ) { padding ->
        // Microsoft Dialog
        if (state.microsoftDialogUrl.isNotBlank()) {
            // Arguments are positional: the dismiss callback, the callback that receives the code,
            // then the URL to load.
            SignInMicrosoftDialog(
                {
                    onEvent(AuthEvent.OnDimissMicrosoftDialogClick)
                },
                {
                    onEvent(AuthEvent.OnReceivedCodeMicrosoftDialog(it))
                },
                state.microsoftDialogUrl
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // The weighted spacer takes all free width, pushing the version text to the end of
                // the row.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = "v5.13.1",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Spacer(modifier = Modifier.height(40.dp))
            // The weights share the column's leftover height between this icon and the image below
            // in a 0.15 to 1 ratio, after the fixed-height children are measured.
            Image(
                painter = painterResource(id = R.drawable.icon_round),
                contentDescription = "icon",
                modifier = Modifier.weight(0.15f),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(id = R.string.welcome_to_signply),
                fontWeight = FontWeight(400),
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(id = R.string.welcome_message),
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            Image(
                painter = painterResource(id = R.drawable.business),
                contentDescription = "signing",
                modifier = Modifier.weight(1f),
                contentScale = ContentScale.Fit
            )

            // The fixed 130 dp height keeps the layout above from shifting when the loader and the
            // buttons swap.
            Column(
                modifier = Modifier
                    .height(130.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // While loading, the loader replaces both buttons, so neither sign-in can be
                // started again until loading ends.
                if (state.isLoading)
                    LottieLoader()
                else {
                    Box(
                        modifier = Modifier.height(45.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The current context travels with the event so the view model can use it
                        // to start the Google sign-in.
                        SignInGoogleButton(
                            onClick = {
                                onEvent(AuthEvent.OnGoogleSignInClick(context))
                            }
                        )
                    }

                    Text(
                        text = stringResource(id = R.string.or_if_you_are_a_company),
                        modifier = Modifier.padding(top = 12.dp, bottom = 8.dp),
                        style = MaterialTheme.typography.bodyMedium
                    )

                    Box(
                        modifier = Modifier.height(45.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        SignInMicrosoftButton(onClick = {
                            onEvent(AuthEvent.OnMicrosoftSignInClick)
                        })
                    }
                }
            }
        }
    }
}
