/*
 * Hosts the app's Compose UI inside SIGNplyTheme and picks the top-level screen from the user that
 * AuthViewModel exposes. A non-null user shows MainScreen and null shows AuthScreen. The same view
 * model instance goes to both screens, so a change to userFlow swaps the screen on the next
 * recomposition.
 */
package com.symedor.signply.presentation

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.symedor.signply.presentation.auth.AuthScreen
import com.symedor.signply.presentation.auth.AuthViewModel
import com.symedor.signply.presentation.main.MainScreen
import com.symedor.signply.theme.SIGNplyTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SIGNplyTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // hiltViewModel returns the instance scoped to this activity, so recomposition
                    // reuses it rather than creating a new one.
                    val authViewModel = hiltViewModel<AuthViewModel>()
                    // Despite its name, this holds the current user object or null, collected from
                    // userFlow as Compose state.
                    val isAuthorized = authViewModel.userFlow.collectAsState().value
                    if (isAuthorized != null) {
                        MainScreen(
                            user = isAuthorized,
                            authViewModel = authViewModel
                        )
                    } else {
                        // AuthScreen receives the current state value, the view model's event
                        // handler and its eventFlow.
                        AuthScreen(
                            state = authViewModel.state.value,
                            onEvent = authViewModel::onEvent,
                            receivedEvent = authViewModel.eventFlow
                        )
                    }
                }
            }
        }
    }
}
