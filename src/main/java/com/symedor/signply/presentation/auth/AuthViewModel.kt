/*
 * Runs the sign-in and sign-out screen logic: Google sign-in through Credential Manager with a
 * legacy fallback, Microsoft sign-in through an authorization code from a WebView, and sign-out
 * behind a confirmation dialog. UI intents arrive through onEvent, which either edits the Compose
 * state directly or starts a repository flow collected in viewModelScope. Each sign-in path ends
 * in signInOnSignply, whose Loading resources drive isLoading and whose errors become snackbar
 * events. One-shot UI actions go out through eventFlow, while the signed-in user comes from
 * userFlow.
 */
package com.symedor.signply.presentation.auth

import android.content.Context
import android.webkit.CookieManager
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.symedor.signply.R
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val repository: UserRepository
) : ViewModel() {

    private val _state = mutableStateOf(AuthState())
    val state: State<AuthState> = _state

    /**
     * Holds the repository user for the UI; it starts as null until the first emission, so null
     * does not by itself mean signed out. Upstream collection continues for 5 seconds after the
     * last subscriber leaves, so a short gap such as a configuration change does not restart it.
     */
    val userFlow: StateFlow<User?> = repository.userFlow.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        null
    )

    /**
     * Has no replay and no buffer, so an event emitted while nothing is collecting is lost, and
     * emit suspends until the current collectors take it.
     */
    private val _eventFlow = MutableSharedFlow<UiEvent>()
    val eventFlow = _eventFlow.asSharedFlow()


    fun onEvent(event: AuthEvent) {
        when (event) {
            is AuthEvent.OnGoogleSignInClick -> handleGoogleSignInClick(event.context)
            is AuthEvent.OnSignOutClick -> _state.value = state.value.copy(signOutDialog = true)
            is AuthEvent.OnCloseConfirmSignOutDialog -> _state.value = state.value.copy(signOutDialog = false)
            is AuthEvent.SignOut -> signOut()
            is AuthEvent.OnMicrosoftSignInClick -> handleMicrosoftSignInClick()
            is AuthEvent.OnDimissMicrosoftDialogClick ->  _state.value = state.value.copy(microsoftDialogUrl = "")
            is AuthEvent.OnReceivedCodeMicrosoftDialog -> handleOnReceivedMicrosoftCode(event.code)
            is AuthEvent.RefreshUserIfLogged -> refreshUserIfLogged()
            is AuthEvent.OnGoogleSignedIn -> {event.googleSignInAccount.idToken?.let { signInOnSignply(idToken = it) }}
            is AuthEvent.OnGoogleSignedInFailure -> {
                viewModelScope.launch {
                    _eventFlow.emit(
                        UiEvent.ShowSnackbar(
                            message = event.exception.localizedMessage ?: "Could not sign in"
                        )
                    )
                }
            }

            else -> Unit
        }
    }

    private fun refreshUserIfLogged() {
        // Each call starts a new collection and does not cancel an earlier one, so repeated calls
        // can run side by side.
        repository.refreshUserIfLogged().launchIn(viewModelScope)
    }

    /**
     * Limpiamos las cookies y guardamos la URL de autorización de Microsoft
     * en microsoftAuthCode para abrir el WebView.
     */
    private fun handleMicrosoftSignInClick() {
        viewModelScope.launch {
            // Cookies are cleared so that the WebView opens on a fresh Microsoft login rather than
            // reusing a previous session; flush writes the removal to persistent storage.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
            repository.getMicrosoftUrlAuthCode().also {
                _state.value = state.value.copy(microsoftDialogUrl = it)
            }

        }
    }

    private fun handleOnReceivedMicrosoftCode(code: String) {
        // The dialog URL is cleared and loading is set before the token request starts, so the
        // WebView closes as soon as the code arrives.
        _state.value = state.value.copy(isLoading = true, microsoftDialogUrl = "")
        repository
            .requestMicrosoftIdToken(code)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> result.data?.let { signInOnSignply(idToken = it) }

                    is Resource.Error ->
                        _eventFlow.emit(
                            UiEvent.ShowSnackbar(
                                result.message ?: "Could not sign in"
                            )
                        )

                    is Resource.Loading ->
                        _state.value = state.value.copy(isLoading = result.isLoading)
                }
            }.launchIn(viewModelScope)
    }


    private fun handleGoogleSignInClick(context: Context) {
        viewModelScope.launch {
            // This loading flag covers only the setup below; it is reset at the top of the try
            // before the credential picker opens.
            _state.value = state.value.copy(isLoading = true)

            // 1. Creamos el CredentialManager y las opciones
            val credentialManager = CredentialManager.create(context)
            val googleIdOption = GetSignInWithGoogleOption.Builder(
                serverClientId = context.getString(R.string.google_cloud_server_client_id)
            ).build()

            val request = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

            try {
                // 2. Obtenemos las credenciales (Esto muestra el modal de Google y se queda congelado hasta que se selecciona una)
                _state.value = state.value.copy(isLoading = false)
                // Suspends until the user picks an account or the request fails, which is why
                // isLoading was cleared just before it so no spinner shows under the system sheet.
                val result = credentialManager.getCredential(context, request)
                val credential = result.credential

                // 3. Validamos que sea el tipo correcto (TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        val googleIdTokenCredential =
                            GoogleIdTokenCredential.createFrom(credential.data)
                        signInOnSignply(idToken = googleIdTokenCredential.idToken)
                    } catch (e: GoogleIdTokenParsingException) {
                        _state.value = state.value.copy(isLoading = false)
                        _eventFlow.emit(
                            UiEvent.ShowSnackbar(context.getString(R.string.could_not_sign_in))
                        )
                        // Clearing the stored credential state means the next attempt starts with
                        // a fresh account choice; a failure here is only logged.
                        try {
                            credentialManager.clearCredentialState(ClearCredentialStateRequest())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: GetCredentialException) {
                // Al atrapar la excepción, liberamos el isLoading inmediatamente
                _state.value = state.value.copy(isLoading = false)
                _eventFlow.emit(
                    UiEvent.ShowSnackbar(message = e.localizedMessage ?: "Could not sign in")
                )
                try {
                    // The legacy Google flow is requested after the error snackbar, so the user
                    // still has a way to sign in when Credential Manager fails.
                    _eventFlow.emit(UiEvent.LaunchLegacyGoogleSignIn)
                    credentialManager.clearCredentialState(ClearCredentialStateRequest())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } catch (e: Exception) {
                // Loading was already cleared at the start of the try, so this path only requests
                // the legacy flow and shows no message.
                _eventFlow.emit(UiEvent.LaunchLegacyGoogleSignIn)
            }

        }
    }

    private fun signOut() {
        // The dialog is closed synchronously, before the repository sign-out starts in the
        // coroutine.
        _state.value = state.value.copy(signOutDialog = false)
        viewModelScope.launch {
            repository.signOut()
        }
    }

    /**
     * Success changes nothing here; isLoading follows only the Loading resources, so it keeps
     * whatever value the last Loading emission set.
     */
    private fun signInOnSignply(idToken: String) {
        repository
            .signIn(idToken = idToken)
            .onEach { resource ->
                when (resource) {
                    is Resource.Success -> Unit
                    is Resource.Error ->
                        _eventFlow.emit(
                            UiEvent.ShowSnackbar(
                                message = resource.message ?: "Could not sign in"
                            )
                        )
                    is Resource.Loading ->
                        _state.value = state.value.copy(isLoading = resource.isLoading)
                }
            }.launchIn(viewModelScope)
    }

    sealed class UiEvent {
        data class ShowSnackbar(val message: String) : UiEvent()
        data object OnSignedOut : UiEvent()
        data object LaunchLegacyGoogleSignIn : UiEvent()
    }
}
