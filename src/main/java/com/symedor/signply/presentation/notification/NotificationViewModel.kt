/*
 * Holds the notification screen's state and loads the user's notifications from the repository
 * when created and again on each Refresh. Each result from the repository flow is folded into one
 * Compose state object: Success replaces the list, Loading sets isLoading, and Error is sent as a
 * one-shot snackbar event on a shared flow. Clicking a notification opens a detail dialog and, if
 * it is unread, asks the repository to mark it read and swaps in the returned list. The UI reads
 * state and eventFlow and changes them only through onEvent.
 */
package com.symedor.signply.presentation.notification

import android.Manifest
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.symedor.signply.domain.model.UserNotification
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class NotificationViewModel @Inject constructor(
    private val repository: UserRepository,
) : ViewModel() {

    /**
     * Every update goes through copy on the current value, so fields that a branch does not touch
     * keep their values.
     */
    private val _state: MutableState<UserNotificationState> = mutableStateOf(UserNotificationState())
    val state: State<UserNotificationState> = _state

    /**
     * With no replay or buffer, emit suspends until current collectors take the event, and an
     * event sent while nothing collects is dropped.
     */
    private val _eventFlow = MutableSharedFlow<UiEvent>()
    val eventFlow: SharedFlow<UiEvent> = _eventFlow.asSharedFlow()

    /** Read from the current list, so the badge follows loading and read-marking. */
    val areAtLeastOneUreadedNotification: Boolean
        get() = state.value.notifications.any { !it.readed }

    init {
        // Loading starts on creation, so the screen does not need to send Refresh for the first
        // load.
        getNotifications()
    }

    fun onEvent(event: UserNotificationEvent) {
        when (event) {
            is UserNotificationEvent.Refresh -> getNotifications()
            is UserNotificationEvent.OnNotificationClick -> handleOnNotificationClick(event.notification)
            is UserNotificationEvent.OnDetailDialogDimiss -> _state.value = _state.value.copy(detailDialog = false, detailNotification = null)
            is UserNotificationEvent.OnNotificationPermissionResult -> {}
        }
    }

    /**
     * POST_NOTIFICATIONS became a runtime permission in Android 13, so on older versions the
     * result is true without asking the repository.
     */
    fun hasNotificationPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            repository.isPermissionGranted(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            true
        }
    }

    private fun handleOnNotificationClick(notification: UserNotification) {
        // The dialog opens before the read-marking call, so it shows even if that call later
        // fails.
        _state.value = _state.value.copy(detailDialog = true, detailNotification = notification)

        // Already-read notifications make no repository call at all.
        if (!notification.readed) {
            repository.makeNotificationReaded(
                notification.notificationId
            ).onEach { result ->
                if (result is Resource.Success) {
                    // Only Success changes state; a null data list becomes an empty list, and
                    // Loading or Error results from this call are ignored.
                    _state.value = _state.value.copy(
                        notifications = result.data ?: emptyList()
                    )
                }
            }.launchIn(viewModelScope)
        }
    }

    private fun getNotifications() {
        // Each call starts its own collection in viewModelScope, which lasts until that flow
        // completes or the ViewModel is cleared.
        repository.getUserNotification()
            .onEach { result ->
                when(result){
                    is Resource.Success -> {
                        _state.value = _state.value.copy(notifications = result.data ?: emptyList())
                    }
                    is Resource.Error -> {
                        // A null error message falls back to a fixed text, so the snackbar is
                        // never empty.
                        _eventFlow.emit(UiEvent.ShowSnackbar(result.message?: "Could not get notifications"))
                    }
                    is Resource.Loading -> {
                        // The flag is copied from the Loading result, so the repository's Loading
                        // emissions both set and clear the spinner.
                        _state.value = _state.value.copy(isLoading = result.isLoading)
                    }
                }
            }.launchIn(viewModelScope)
    }
    /**
     * Events carry one-time UI actions that should not persist in state across recompositions.
     */
    sealed class UiEvent {
        data class ShowSnackbar(val message: String) : UiEvent()
    }
}
