/*
 * Backs the account settings screen: each dialog copies the current user value into an edit field
 * of AccountState, edits change only that field, and a confirm click sends the edited value to
 * UserRepository and closes the dialog. Toggle settings skip the dialog and go to the repository
 * right away. Every repository call returns a flow of Resource values. Loading results switch one
 * loading flag per setting in state, and errors become one-shot UiEvents on eventFlow. A separate
 * LiveData section loads the profile, credits and credit packages through the other UserRepository
 * for the AppCompat screen.
 */
package com.symedor.signply.presentation.account

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.symedor.signply.api.user.model.UserCreditPackageItemResponse
import com.symedor.signply.api.user.model.UserCreditsResponse
import com.symedor.signply.api.user.model.UserProfileResponse
import com.symedor.signply.domain.model.ValueRes
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Constants
import com.symedor.signply.domain.util.Resource
import com.symedor.signply.state.DataState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Two repositories with the same simple name are injected, so the second one is written with its
 * full package name to tell them apart.
 */
@HiltViewModel
class AccountViewModel @Inject constructor(
    private val repository: UserRepository,
    private val openIdUserRepository: com.symedor.signply.repository.user.UserRepository,
) : ViewModel() {

    /**
     * One immutable AccountState snapshot. Every handler replaces it through copy, so any field a
     * handler does not name keeps its current value.
     */
    private val _state = mutableStateOf(AccountState())
    val state: State<AccountState> = _state

    /**
     * Built with default arguments, so there is no replay and no buffer. An event emitted while
     * nothing collects eventFlow is dropped, and emit suspends until every active collector has
     * taken it.
     */
    private val _eventFlow = MutableSharedFlow<UiEvent>()
    val eventFlow = _eventFlow.asSharedFlow()

    /**
     * A single entry point for UI events. Dialog events only change state; confirm and toggle
     * events also start a repository flow through the private update methods below.
     */
    fun onEvent(event: AccountEvent) {
        when (event) {
            is AccountEvent.OnEditActionAfterSigningClick -> {
                // Loads the dialog's edit field from the user passed with the click, so any
                // earlier unconfirmed edit is thrown away.
                _state.value = _state.value.copy(
                    isEditActionAfterSigningDialogShowing = true,
                    editActionAfterSigning = event.user.actionAfterSigning
                )
            }

            is AccountEvent.OnEditActionAfterSigningConfirmClick -> {
                // The dialog closes before the update starts. The copy keeps
                // editActionAfterSigning, so the next line still reads the value the user picked.
                _state.value =
                    _state.value.copy(isEditActionAfterSigningDialogShowing = false)
                // Sends the buffered value, not the one from the user object. If the user confirms
                // without changing anything, the original value is sent again.
                updateActionAfterSigning(_state.value.editActionAfterSigning)
            }

            is AccountEvent.OnEditActionAfterSigningDismissClick -> {
                _state.value =
                    _state.value.copy(isEditActionAfterSigningDialogShowing = false)
            }

            is AccountEvent.OnActionAfterSigningChanged -> {
                // Changes only the buffer. Nothing goes to the repository until the confirm click.
                _state.value = _state.value.copy(editActionAfterSigning = event.actionAfterSigning)
            }

            is AccountEvent.OnSignatureLtvChanged -> {
                // Toggle settings have no edit buffer or dialog. Each change starts its own
                // repository flow at once, so quick toggling can leave several updates running at
                // the same time.
                updateSignatureLtv(event.signatureLtv)
            }

            is AccountEvent.OnSignatureGpsChanged -> {
                updateSignatureGps(event.signatureGps)
            }

            is AccountEvent.OnSignatureUserCertificateChanged -> {
                updateUserCertificate(event.signatureUserCertificate)
            }

            is AccountEvent.OnUploadGoogleDriveChanged -> {
                updateUploadGoogleDrive(event.uploadGoogleDrive)
            }

            is AccountEvent.OnEditSignatureCustomTextClick -> {
                // Both custom-text fields are loaded together because the confirm click sends them
                // together as one update.
                _state.value = _state.value.copy(
                    isEditSignatureCustomTextDialogShowing = true,
                    editRequestSignatureCustomText = event.user.signatureRequestCustomText,
                    editSignatureCustomText = event.user.signatureCustomText
                )
            }

            is AccountEvent.OnSignatureRequestCustomTextChanged -> {
                _state.value =
                    _state.value.copy(editRequestSignatureCustomText = event.value)
            }

            is AccountEvent.OnEditSignatureCustomTextConfirmClick -> {
                // The order is the reverse of the action-after-signing confirm: the update reads
                // the buffers first, then the dialog closes. The result is the same because
                // closing leaves both buffers as they are.
                updateSignatureCustomText(
                    _state.value.editRequestSignatureCustomText,
                    _state.value.editSignatureCustomText
                )
                // Closes the dialog without waiting for the update. A failure shows up only as a
                // snackbar or premium event.
                _state.value = _state.value.copy(isEditSignatureCustomTextDialogShowing = false)
            }

            is AccountEvent.OnEditSignatureCustomTextDismissClick -> {
                _state.value = _state.value.copy(isEditSignatureCustomTextDialogShowing = false)
            }

            is AccountEvent.OnSignatureCustomTextChanged -> {
                _state.value = _state.value.copy(editSignatureCustomText = event.customText)
            }

            is AccountEvent.OnSignAllPagesChanged -> {
                updateSignAllPages(event.signAllPages)
            }

            is AccountEvent.OnEditSignatureColorClick -> {
                // The same open, edit, confirm or dismiss cycle as the other dialogs. The buffer
                // holds the ValueRes, and only its value goes to the repository.
                _state.value = _state.value.copy(
                    isEditSignatureColorDialogShowing = true,
                    editSignatureColor = event.user.signatureColor,
                )
            }

            is AccountEvent.OnEditSignatureColorConfirmClick -> {
                // Closing first is safe here because the copy keeps editSignatureColor for the
                // update on the next line.
                _state.value = _state.value.copy(isEditSignatureColorDialogShowing = false)

                updateSignatureColor(_state.value.editSignatureColor)
            }

            is AccountEvent.OnEditSignatureColorDismissClick -> {
                _state.value = _state.value.copy(isEditSignatureColorDialogShowing = false)
            }

            is AccountEvent.OnSignatureColorChanged -> {
                _state.value = _state.value.copy(editSignatureColor = event.signatureColor)
            }

            is AccountEvent.OnEditSignatureThicknessClick -> {
                _state.value = _state.value.copy(
                    isEditSignatureThicknessDialogShowing = true,
                    editSignatureThickness = event.user.signatureThickness,
                )
            }

            is AccountEvent.OnEditSignatureThicknessConfirmClick -> {
                _state.value = _state.value.copy(isEditSignatureThicknessDialogShowing = false)

                updateSignatureThickness(_state.value.editSignatureThickness)
            }

            is AccountEvent.OnEditSignatureThicknessDismissClick -> {
                _state.value = _state.value.copy(isEditSignatureThicknessDialogShowing = false)
            }

            is AccountEvent.OnSignatureThicknessChanged -> {
                _state.value =
                    _state.value.copy(editSignatureThickness = event.signatureThickness)
            }

            is AccountEvent.OnEditSignatureBoxTypeClick -> {
                _state.value = _state.value.copy(
                    isEditSignatureBoxTypeDialogShowing = true,
                    editSignatureBoxType = event.user.signatureBoxType
                )
            }

            is AccountEvent.OnEditSignatureBoxTypeConfirmClick -> {
                _state.value = _state.value.copy(isEditSignatureBoxTypeDialogShowing = false)

                updateSignatureBoxType(_state.value.editSignatureBoxType)
            }

            is AccountEvent.OnEditSignatureBoxTypeDismissClick -> {
                _state.value = _state.value.copy(isEditSignatureBoxTypeDialogShowing = false)
            }

            is AccountEvent.OnSignatureBoxTypeChanged -> {
                _state.value =
                    _state.value.copy(editSignatureBoxType = event.signatureBoxType)
            }

            is AccountEvent.OnEditCompanyConfirmClick -> {
                // Sends whatever text is in the buffer, even an empty string. There is no check in
                // this layer.
                updateCompany(_state.value.editCompanyText)

                _state.value = _state.value.copy(isEditCompanyShowing = false)
            }

            is AccountEvent.OnEditCompanyDismissClick -> {
                _state.value = _state.value.copy(isEditCompanyShowing = false)
            }

            is AccountEvent.OnCompanyChanged -> {
                _state.value = _state.value.copy(editCompanyText = event.company)
            }

            is AccountEvent.OnCompanyClick -> {
                _state.value = _state.value.copy(
                    isEditCompanyShowing = true,
                    editCompanyText = event.user.company
                )
            }

            is AccountEvent.OnUserKeyConfirmClick -> {
                // The user key dialog is seeded from the user's subscriptionCode on click, so the
                // value sent here starts as that code.
                updateUserKey(_state.value.editUserKeyText)

                _state.value = _state.value.copy(isEditUserKeyDialogShowing = false)
            }

            is AccountEvent.OnEditUserKeyDismissClick -> {
                _state.value = _state.value.copy(isEditUserKeyDialogShowing = false)
            }

            is AccountEvent.OnUserKeyChanged -> {
                _state.value = _state.value.copy(editUserKeyText = event.userKey)
            }

            is AccountEvent.OnUserKeyClick -> {
                // Opening the user key dialog also sets the username dialog flag to false, so both
                // dialogs are never marked as showing at once.
                _state.value = _state.value.copy(
                    isEditUsernameDialogShowing = false,
                    isEditUserKeyDialogShowing = true,
                    editUserKeyText = event.user.subscriptionCode
                )
            }

            is AccountEvent.OnEditUsernameConfirmClick -> {
                // Sends the first name and surname as one update. Both buffers are filled together
                // when the username dialog opens.
                updateUsername(_state.value.editUsernameText, _state.value.editSurnameText)

                _state.value = _state.value.copy(isEditUsernameDialogShowing = false)
            }

            is AccountEvent.OnEditUsernameDismissClick -> {
                _state.value = _state.value.copy(isEditUsernameDialogShowing = false)
            }

            is AccountEvent.OnSurnameChanged -> {
                _state.value = _state.value.copy(editSurnameText = event.surname)
            }

            is AccountEvent.OnUsernameChanged -> {
                _state.value = _state.value.copy(editUsernameText = event.username)
            }

            is AccountEvent.OnEditUsernameClick -> {
                _state.value = _state.value.copy(
                    isEditUsernameDialogShowing = true,
                    editUsernameText = event.user.username,
                    editSurnameText = event.user.surname,
                )
            }

            is AccountEvent.OnDismissNotificationsClick -> _state.value =
                _state.value.copy(isShowingNotifications = false)

            is AccountEvent.OnShowNotificationClick -> _state.value =
                _state.value.copy(isShowingNotifications = true)
        }
    }

    /**
     * Unlike most update methods, errors here skip processError. Every error becomes a plain
     * snackbar, with fixed text when the message is null, and premium messages are not handled
     * separately.
     */
    private fun updateUserKey(userKey: String) {
        repository.updateUserKey(userKey)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {
                    }

                    is Resource.Error -> {
                        // A non-null message is shown as it is. The fallback text appears only
                        // when the Error has no message.
                        _eventFlow.emit(
                            UiEvent.ShowSnackbar(
                                result.message
                                    ?: "Could not update user key"
                            )
                        )
                    }

                    is Resource.Loading -> {
                        // The loading flag changed here is isEditUsernameLoading, the same flag
                        // updateUsername uses.
                        _state.value =
                            _state.value.copy(isEditUsernameLoading = result.isLoading)
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    private fun updateCompany(company: String) {
        // Collection stops when viewModelScope is cancelled, so an update still running when the
        // ViewModel is cleared is abandoned on the client side.
        repository.updateCompany(company)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {
                    }

                    is Resource.Error -> {
                        // Like updateUserKey, it emits a plain snackbar directly, with a fallback
                        // when the message is null.
                        _eventFlow.emit(
                            UiEvent.ShowSnackbar(
                                result.message
                                    ?: "Could not update user key"
                            )
                        )
                    }

                    is Resource.Loading -> {
                        _state.value =
                            _state.value.copy(isCompanyLoading = result.isLoading)
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Sorts repository error messages into UI events. A message containing "Premium", checked
     * case-sensitively, becomes ShowRequiresPremiumSnackbar; for example "Premium account
     * required" takes that branch but "premium" does not. Any other non-null message becomes a
     * plain snackbar, and a null message emits nothing.
     */
    private suspend fun processError(errorMessage: String?) {
        when {
            // The safe call makes the test false for a null message, so null falls through to the
            // else branch and is ignored there.
            errorMessage?.contains("Premium") == true ->
                _eventFlow.emit(
                    UiEvent.ShowRequiresPremiumSnackbar(
                        errorMessage
                    )
                )

            else -> if (errorMessage != null) {
                // Suspends the calling flow's onEach until every collector has taken the event, so
                // the next Resource is not handled before that.
                _eventFlow.emit(
                    UiEvent.ShowSnackbar(
                        errorMessage
                    )
                )
            }
        }
    }

    /**
     * Each confirm starts a new collection in viewModelScope. Two quick confirms run two updates
     * at the same time, and either loading result can set the flag last.
     */
    private fun updateUsername(username: String, surname: String) {
        repository.updateUsername(username, surname)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {}

                    is Resource.Error -> {
                        processError(result.message)
                    }

                    is Resource.Loading -> {
                        _state.value =
                            _state.value.copy(isEditUsernameLoading = result.isLoading)
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Passes the box type as ValueRes.value. The confirm handler calls this after closing the
     * dialog.
     */
    private fun updateSignatureBoxType(signatureBoxType: ValueRes) {
        repository.updateSignatureBoxType(signatureBoxType.value)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {
                    }

                    is Resource.Error -> {
                        processError(result.message)
                    }

                    is Resource.Loading -> {
                        _state.value =
                            _state.value.copy(isEditSignatureBoxTypeLoading = result.isLoading)
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Shares the same Resource handling as the other dialog updates; only the repository call and
     * the loading flag differ.
     */
    private fun updateSignatureThickness(signatureThickness: ValueRes) {
        repository.updateSignatureThickness(signatureThickness.value)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {}

                    is Resource.Error -> {
                        processError(result.message)
                    }

                    is Resource.Loading -> {
                        _state.value =
                            _state.value.copy(isEditSignatureThicknessLoading = result.isLoading)
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Sends signatureColor.value. Success changes nothing in state, so the screen shows the new
     * color only if the user data it reads is updated somewhere else.
     */
    private fun updateSignatureColor(signatureColor: ValueRes) {
        repository.updateSignatureColor(signatureColor.value)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {}

                    is Resource.Error -> {
                        processError(result.message)
                    }

                    is Resource.Loading -> {
                        _state.value =
                            _state.value.copy(
                                isEditSignatureColorLoading = result.isLoading,
                            )
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Both arguments go to one repository call, so the request flag and the text are stored
     * together or fail together.
     */
    private fun updateSignatureCustomText(
        requestCustomText: Boolean,
        signatureCustomText: String
    ) {
        repository.updateSignatureCustomText(requestCustomText, signatureCustomText)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {}
                    is Resource.Error -> processError(result.message)
                    is Resource.Loading -> _state.value =
                        _state.value.copy(isEditSignatureCustomTextLoading = result.isLoading)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Called straight from the toggle event with no buffer. The loading flag is the only state
     * this method changes.
     */
    private fun updateSignAllPages(signAllPages: Boolean) {
        repository.updateSignAllPages(signAllPages)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {}

                    is Resource.Error -> {
                        processError(result.message)
                    }

                    is Resource.Loading -> {
                        _state.value =
                            _state.value.copy(isEditSignAllPagesLoading = result.isLoading)
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Receives the buffered ValueRes from the confirm handler and sends its value.
     */
    private fun updateActionAfterSigning(actionAfterSigning: ValueRes) {
        repository.updateActionAfterSigning(actionAfterSigning.value)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {}
                    is Resource.Error -> processError(result.message)
                    is Resource.Loading -> _state.value =
                        _state.value.copy(isEditActionAfterSigningLoading = result.isLoading)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * This is the only update whose errors can ask for a permission instead of showing text.
     */
    private fun updateUploadGoogleDrive(uploadGoogleDrive: Boolean) {
        repository.updateUploadGoogleDrive(uploadGoogleDrive)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {}

                    is Resource.Error -> {
                        // Uses exact equality with the constant. A message that only contains that
                        // text falls through to processError.
                        if (result.message == Constants.GOOGLE_DRIVE_ERROR_PERMISSION) {
                            // RequestDrivePermission has no payload. The collector decides how to
                            // ask for the permission, and nothing here retries the update
                            // afterwards.
                            _eventFlow.emit(UiEvent.RequestDrivePermission)
                        } else {
                            processError(result.message)
                        }
                    }

                    is Resource.Loading -> {
                        _state.value =
                            _state.value.copy(isUploadGoogleDriveLoading = result.isLoading)
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * The repository method is named updateSignatureLTV. Errors go through processError, so a
     * premium-related message opens the premium snackbar.
     */
    private fun updateSignatureLtv(signatureLtv: Boolean) {
        repository.updateSignatureLTV(signatureLtv)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {}
                    is Resource.Error -> processError(result.message)
                    is Resource.Loading -> _state.value =
                        _state.value.copy(isSignatureLtvLoading = result.isLoading)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Same pattern as updateSignatureLtv, with its own loading flag, isSignatureGpsLoading.
     */
    private fun updateSignatureGps(signatureGps: Boolean) {
        repository.updateSignatureGPS(signatureGps)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {}
                    is Resource.Error -> processError(result.message)
                    is Resource.Loading -> _state.value =
                        _state.value.copy(isSignatureGpsLoading = result.isLoading)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * The toggle is called a user certificate in the event and a signature user certificate in the
     * repository. Only isSignatureUserCertificateLoading changes in state.
     */
    private fun updateUserCertificate(userCertificate: Boolean) {
        repository.updateSignatureUserCertificate(userCertificate)
            .onEach { result ->
                when (result) {
                    is Resource.Success -> {}
                    is Resource.Error -> processError(result.message)
                    is Resource.Loading -> _state.value =
                        _state.value.copy(isSignatureUserCertificateLoading = result.isLoading)
                }
            }
            .launchIn(viewModelScope)
    }

    // The AppCompat account screen (AccountFragment): profile, credits and credit packages of the
    // OpenID account, each request's states in its own LiveData.
    private val _userProfileState = MutableLiveData<DataState<UserProfileResponse>>()
    /**
     * Read-only views of the MutableLiveData above. Only this ViewModel posts DataState values to
     * them.
     */
    val userProfileState: LiveData<DataState<UserProfileResponse>> = _userProfileState
    private val _userCreditsState = MutableLiveData<DataState<UserCreditsResponse>>()
    val userCreditsState: LiveData<DataState<UserCreditsResponse>> = _userCreditsState
    private val _userCreditPackagesState = MutableLiveData<DataState<List<UserCreditPackageItemResponse>>>()
    val userCreditPackagesState: LiveData<DataState<List<UserCreditPackageItemResponse>>> = _userCreditPackagesState

    /**
     * Runs the two repository calls one after the other in a single coroutine. The profile request
     * starts only after sendLoginEvent returns, and it never starts if that call throws.
     */
    fun handleUserLoggedIn() {
        viewModelScope.launch {
            openIdUserRepository.sendLoginEvent()
            // postValue can be called from any thread. If several values are posted before the
            // main thread runs, observers get only the latest one.
            openIdUserRepository.getUserProfile().collect { _userProfileState.postValue(it) }
        }
    }

    /**
     * Each call starts a new collection. Calling it again before the last one finishes lets both
     * post into userCreditsState.
     */
    fun getUserCredits() {
        viewModelScope.launch { openIdUserRepository.getUserCredits().collect { _userCreditsState.postValue(it) } }
    }

    /**
     * Collects every DataState the repository emits for the package list and posts each one as it
     * arrives, without filtering.
     */
    fun getUserCreditPackages() {
        viewModelScope.launch { openIdUserRepository.getUserCreditPackages().collect { _userCreditPackagesState.postValue(it) } }
    }

    /**
     * One-shot messages for the Compose screen, carried by eventFlow rather than by state, so they
     * are not shown again when state is read again.
     */
    sealed class UiEvent {
        /**
         * Emitted only by updateUploadGoogleDrive when its error message equals the Drive
         * permission constant.
         */
        object RequestDrivePermission : UiEvent()
        data class ShowSnackbar(val message: String) : UiEvent()
        /**
         * Emitted only by processError, for messages that contain "Premium". The message is passed
         * through unchanged.
         */
        data class ShowRequiresPremiumSnackbar(val message: String) : UiEvent()
    }
}
