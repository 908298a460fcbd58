/*
 * Backs the general information screen by turning each GeneralEvent into analytics logging through
 * UserRepository, an external page opened in a custom tab, a dialog flag change, or a bulk
 * document delete. Lasting UI flags live in the Compose state, while one-off actions (store page,
 * in-app review, share, snackbar) go out through eventFlow for the screen to perform. The
 * requestReviewInApp flag decides between in-app review and the store page, and is cleared once
 * used.
 */
package com.symedor.signply.presentation.general

import android.os.Build
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.repository.DocumentRepository
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.openUrlCustomTab
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class GeneralViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val documentRepository: DocumentRepository
) : ViewModel() {
    /**
     * Updated only by copy(), so Compose sees a new GeneralState instance on every change.
     */
    private val _state = mutableStateOf(GeneralState())
    val state: State<GeneralState> = _state

    /**
     * Created with no replay, so an event emitted while nothing is collecting is lost rather than
     * delivered later.
     */
    private val _eventFlow = MutableSharedFlow<UiEvent>()
    val eventFlow: SharedFlow<UiEvent> = _eventFlow.asSharedFlow()

    // Comprueba los parámetros necesarios para mostrar el elemento "Firmar DNIe"
    // dentro de "Información general" (versión de Android actual y país del usuario)
    fun shouldShowFirmarDNIeItem(currentUser: User): Boolean {
        // Both checks must hold: API 30 (Android 11) or newer and a country exactly equal to "ES".
        // For example, API 29 with "ES" gives false, and so does API 33 with "es".
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && currentUser.country == "ES"
    }

    /**
     * Some branches finish on the calling thread, while others launch in viewModelScope because
     * emit or the repository call runs inside a coroutine.
     */
    fun onEvent(event: GeneralEvent) {
        when (event) {
            is GeneralEvent.OnRateUsClick -> {
                handleRateUsClick()
            }
            is GeneralEvent.RequestInAppReviewFail -> {
                // Fallback when the in-app review fails: the user is sent to the store page
                // instead.
                viewModelScope.launch {
                    _eventFlow.emit(
                        UiEvent.OpenAppOnPlayStore
                    )
                }
            }
            is GeneralEvent.OnShareAppClick -> {
                userRepository.logShareApp()

                viewModelScope.launch {
                    _eventFlow.emit(UiEvent.ShareApp)
                }
            }
            is GeneralEvent.OnEnterpriseServicesClick -> {
                // The label passed to logExternalLink names the link and is logged before the page
                // opens.
                userRepository.logExternalLink("signply_sdk_web")
                openUrlCustomTab(event.context, "https://esign.example/sdk?req=app_android")
            }
            is GeneralEvent.OnSignWithDNIeClick -> {
                userRepository.logExternalLink("firmar_dni")
                openUrlCustomTab(event.context, "https://esign.example/firmar-dni")
            }
            is GeneralEvent.OnSignplyWebClick -> {
                userRepository.logExternalLink("signply_web")
                openUrlCustomTab(event.context,
                    "https://esign.example/?utm_source=App50Users&utm_medium=MobileApp&utm_campaign=InApp&utm_term=&utm_content=CTA")
            }
            is GeneralEvent.OnContactUsClick -> {
                // The URL comes from the repository, not a constant, and the captured context is
                // used only after that lookup returns.
                viewModelScope.launch {
                    userRepository.logExternalLink("contact_us")
                    val contactUsUrl = userRepository.getContactUsUrl()
                    openUrlCustomTab(event.context, contactUsUrl)
                }
            }
            is GeneralEvent.OnFaqClick -> {
                userRepository.logExternalLink("faq")
                openUrlCustomTab(event.context, "https://esign.example/contactar?CTA=botonContactar")
            }
            is GeneralEvent.OnPrivacyPolicyClick -> {
                viewModelScope.launch {
                    userRepository.logExternalLink("privacy_policy")
                    openUrlCustomTab(event.context, "https://esign.example/politica-de-privacidad?req=app_android")
                }
            }
            is GeneralEvent.OnDeleteAllDocumentsClick -> {
                // Only shows the confirmation dialog; nothing is deleted until the confirm event
                // arrives.
                _state.value = state.value.copy(
                    deleteAllDocumentsDialog = true
                )
            }
            is GeneralEvent.OnDeleteAllDocumentsDismissClick -> {
                _state.value = state.value.copy(
                    deleteAllDocumentsDialog = false
                )
            }
            is GeneralEvent.OnDeleteAllDocumentsConfirmClick -> {
                // The dialog is closed first, then deleteAll runs on the calling thread and its
                // returned text becomes the snackbar message.
                _state.value = state.value.copy(
                    deleteAllDocumentsDialog = false
                )

                val responseMessage = documentRepository.deleteAll()
                viewModelScope.launch {
                    _eventFlow.emit(
                        UiEvent.ShowSnackbar(responseMessage)
                    )
                }
            }
        }
    }

    private fun handleRateUsClick() {
        viewModelScope.launch {
            userRepository.logRateUs()
            // With the flag true, RequestReviewInApp is emitted and the flag is set to false, so a
            // second tap goes straight to the store page.
            if (!_state.value.requestReviewInApp) {
                // Lanza directamente externamente
                _eventFlow.emit(
                    UiEvent.OpenAppOnPlayStore
                )
            } else {
                // Lanza In-App Review
                _eventFlow.emit(
                    UiEvent.RequestReviewInApp
                )
                // Reset variable
                _state.value = state.value.copy(
                    requestReviewInApp = false
                )
            }
        }
    }

    /**
     * One-shot actions that the screen's eventFlow collector carries out; ShowSnackbar holds the
     * text returned by deleteAll.
     */
    sealed class UiEvent {
        data object OpenAppOnPlayStore : UiEvent()
        data object RequestReviewInApp : UiEvent()
        data object ShareApp : UiEvent()
        data class ShowSnackbar(val message: String) : UiEvent()
    }
}
