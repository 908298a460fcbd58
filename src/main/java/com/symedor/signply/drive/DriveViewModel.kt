/*
 * Runs a Google Drive file browser. It turns UI events into coroutines that sign in, build a Drive
 * client, list a folder, download a file and upload an edited PDF back. Results go into one
 * DriveState held in a StateFlow. One-off messages and downloaded documents go out through a
 * SharedFlow of UiEvent. The calls must happen in order: a sign-in result has to store the account
 * and build the client before listing, downloading or uploading can work. An upload acts only on
 * the file recorded by the last successful download. Each outcome is logged through the
 * repository.
 */
package com.symedor.signply.drive

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.symedor.signply.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class DriveViewModel @Inject constructor(
    private val repository: DriveRepository,
    @ApplicationContext private val applicationContext: Context
) : ViewModel() {

    /**
     * Every update here is a read-copy-write of the whole DriveState on the main thread.
     * Coroutines launched by separate events can interleave at their suspension points, so each
     * write keeps whatever the others last stored.
     */
    private val _state = MutableStateFlow(DriveState())
    val state: StateFlow<DriveState> = _state.asStateFlow()

    /**
     * There is no replay or buffer. An event emitted while nothing collects is dropped, and an
     * emit waits until current collectors take it.
     */
    private val _eventFlow = MutableSharedFlow<UiEvent>()
    val eventFlow: SharedFlow<UiEvent> = _eventFlow.asSharedFlow()

    /**
     * Each event starts its own coroutine in viewModelScope, so two quick clicks run side by side
     * and nothing queues them. All of them are cancelled when the ViewModel is cleared.
     */
    fun onEvent(event: DriveEvent) {
        when (event) {
            is DriveEvent.OnItemClick -> {
                viewModelScope.launch {
                    handleOnItemClick(event.file)
                }
            }
            is DriveEvent.OnBackClick -> {
                viewModelScope.launch {
                    handleOnBackClick()
                }
            }
            is DriveEvent.OnGoogleSignInResult -> {
                viewModelScope.launch {
                    handleOnGoogleSignInResult(event.result)
                }
            }
            is DriveEvent.Upload -> {
                viewModelScope.launch {
                    uploadFile(event.file)
                }
            }
        }
    }

    /**
     * "load_click" is logged for every result. RESULT_OK with an intent leads on to the signed-in
     * flow, and RESULT_OK without an intent gives an error snackbar. Result code 1 also gives the
     * snackbar, RESULT_CANCELED only logs, and any other code does nothing further.
     */
    private suspend fun handleOnGoogleSignInResult(result: ActivityResult) {
        try {
            repository.logAction("load_click")
            if (result.resultCode == Activity.RESULT_OK) {
                repository.logAction("load_success")
                val data = result.data
                if (data != null) {
                    // getResult throws ApiException when sign-in failed. The catch below then logs
                    // "load_error" and shows the snackbar, even though "load_success" was already
                    // logged.
                    val result = GoogleSignIn.getSignedInAccountFromIntent(data)
                        .getResult(ApiException::class.java)
                    if (result != null) {
                        handleOnGoogleSignedIn(result)
                    }
                } else {
                    repository.logAction("load_error")
                    _eventFlow.emit(
                        UiEvent.ShowSnackbar(
                            applicationContext.getString(
                                R.string.could_not_add_google_drive_permission
                            )
                        )
                    )
                }
            } else if (result.resultCode == 1) {
                repository.logAction("load_error")
                _eventFlow.emit(
                    UiEvent.ShowSnackbar(
                        applicationContext.getString(
                            R.string.could_not_add_google_drive_permission
                        )
                    )
                )
            } else if (result.resultCode == Activity.RESULT_CANCELED) {
                repository.logAction("load_cancel")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            repository.logAction("load_error")
            e.printStackTrace()
            _eventFlow.emit(
                UiEvent.ShowSnackbar(
                    applicationContext.getString(
                        R.string.could_not_add_google_drive_permission
                    )
                )
            )
        }
    }

    /**
     * This jumps straight to the top of the drive, whatever the depth, rather than going one
     * folder up.
     */
    private suspend fun handleOnBackClick() {
        _state.value = _state.value.copy(
            parentId = "root"
        )
        getFilesFromParent()
    }

    /**
     * The account must be in state before initDrive, which reads it from there. The client must be
     * built before getFilesFromParent, which only logs "init_error" when it finds no client.
     */
    private suspend fun handleOnGoogleSignedIn(googleSignInAccount: GoogleSignInAccount) {
        _state.value = _state.value.copy(account = googleSignInAccount)
        initDrive()
        getFilesFromParent()
    }

    /**
     * Only folders are opened. Every other item, which the listing limits to PDFs and Google Docs,
     * is downloaded.
     */
    private suspend fun handleOnItemClick(driveFile: com.google.api.services.drive.model.File) {
        if (driveFile.mimeType == "application/vnd.google-apps.folder") {
            _state.value = _state.value.copy(parentId = driveFile.id)
            getFilesFromParent()
        } else {
            downloadFile(driveFile)
        }
    }

    /**
     * With no client this only logs "init_error", and the user sees nothing. The premium check
     * comes before the data check, so a premium-gated result never emits a document.
     */
    private suspend fun downloadFile(driveFile: com.google.api.services.drive.model.File) {
        val drive = _state.value.drive
        if (drive == null) {
            repository.logAction("init_error")
        } else {
            try {
                _state.value = _state.value.copy(isLoading = true)
                val isPdf = driveFile.mimeType == "application/pdf"
                // isPdf tells the repository whether the file is a stored PDF or a Google Docs
                // file. For example, a "application/vnd.google-apps.document" item goes in with
                // false.
                val resultFile = repository.downloadFile(driveFile, drive, isPdf)
                if (resultFile.isPremiumRequired) {
                    repository.logAction("download_requires_premium")
                    _eventFlow.emit(
                        UiEvent.ShowSnackbarPremium(
                            applicationContext.getString(
                                R.string.update_feature_needs_premium,
                                applicationContext.getString(R.string.google_drive)
                            )
                        )
                    )
                } else {
                    if (resultFile.data != null) {
                        repository.logAction("download_success")
                        // Recording the file here is what allows a later Upload. uploadFile writes
                        // back to this entry's id or parents.
                        _state.value = _state.value.copy(
                            isLoading = false, lastDownloadedFile = driveFile
                        )
                        _eventFlow.emit(
                            UiEvent.OnDownloadedDocument(resultFile.data)
                        )
                    } else {
                        repository.logAction("download_error")
                        _eventFlow.emit(
                            UiEvent.ShowSnackbar(
                                applicationContext.getString(
                                    R.string.could_not_load_file
                                )
                            )
                        )
                    }
                }
                // This resets the spinner on every path that returns normally, including the
                // premium and no-data branches.
                _state.value = _state.value.copy(isLoading = false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                repository.logAction("download_error")
                _eventFlow.emit(
                    UiEvent.ShowSnackbar(
                        applicationContext.getString(
                            R.string.could_not_load_file
                        )
                    )
                )
                // On failure the remembered file is cleared, so an Upload after a failed download
                // does nothing.
                _state.value = _state.value.copy(isLoading = false, lastDownloadedFile = null)
            }
        }
    }

    private suspend fun uploadFile(file: java.io.File) {
        // The remembered file is consumed before anything else. A second Upload without a new
        // download returns here, and the slot is also cleared when there is no client or the
        // upload fails.
        val lastDownloadedFile = _state.value.lastDownloadedFile ?: return
        _state.value = _state.value.copy(lastDownloadedFile = null)
        // The local file is always sent as PDF content, whatever the type of the source.
        val gContent = FileContent("application/pdf", file)

        val drive = _state.value.drive
        if (drive == null) {
            repository.logAction("init_error")
        } else {
            _state.value = _state.value.copy(isLoading = true)
            try {
                // The Drive calls block on network I/O, so they run on the IO dispatcher. The
                // state writes stay outside that block.
                withContext(Dispatchers.IO) {
                    // A stored PDF is overwritten in place by id, and setFields("id") keeps the
                    // response small. A Google Doc cannot take PDF content, so a sibling file is
                    // created instead. For example, a Doc named "Contract" gets a new
                    // "Contract.pdf" in the same parents.
                    if (lastDownloadedFile.mimeType == "application/pdf") {
                        try {
                            drive.files().update(lastDownloadedFile.id, null, gContent)
                                .setFields("id")
                                .execute()
                        } catch (e: GoogleJsonResponseException) {
                            if (e.statusCode == 403) { // on 403, upload a new copy instead
                                val googleFile = com.google.api.services.drive.model.File()
                                googleFile.parents = lastDownloadedFile.parents
                                googleFile.name = "${lastDownloadedFile.name}.pdf"
                                drive.files().create(googleFile, gContent)
                                    .execute()
                            } else {
                                throw e
                            }
                        }
                    } else {
                        val googleFile = com.google.api.services.drive.model.File()
                        googleFile.parents = lastDownloadedFile.parents
                        googleFile.name = "${lastDownloadedFile.name}.pdf"
                        drive.files().create(googleFile, gContent)
                            .execute()
                    }
                }
                repository.logAction("upload_success")
                _state.value = _state.value.copy(isLoading = false)
                // The listing is reloaded so that a newly created copy shows up in the current
                // folder.
                getFilesFromParent()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                _eventFlow.emit(
                    UiEvent.ShowSnackbar(
                        applicationContext.getString(
                            R.string.could_not_update_file_google_drive
                        )
                    )
                )
                repository.logAction("upload_error")
                _state.value = _state.value.copy(isLoading = false)
            }
        }
    }

    /**
     * The credential asks only for the DRIVE_FILE scope, and the Drive client is bound to the
     * signed-in account. Without an account this logs "init_error" and keeps any client already in
     * state.
     */
    private fun initDrive() {
        val credential = _state.value.account
        if (credential != null) {
            val cred = GoogleAccountCredential.usingOAuth2(
                applicationContext, listOf(DriveScopes.DRIVE_FILE)
            )
            cred.selectedAccount = credential.account
            val drive = Drive.Builder(
                NetHttpTransport(),
                GsonFactory.getDefaultInstance(),
                cred
            ).setApplicationName(applicationContext.getString(R.string.app_name))
                .apply { System.getProperty("signply.baseUrl")?.let { setRootUrl(it) } }
                .build()
            _state.value = _state.value.copy(drive = drive)
        } else {
            repository.logAction("init_error")
        }
    }

    /**
     * This lists the folder named by the current parentId. On success it replaces currentFiles. On
     * failure the previous list stays and a snackbar is shown.
     */
    private suspend fun getFilesFromParent() {
        val drive = _state.value.drive
        if (drive == null) {
            repository.logAction("init_error")
        } else {
            val parent = _state.value.parentId
            _state.value = _state.value.copy(isLoading = true)
            try {
                val result = withContext(Dispatchers.IO) {
                    val files = mutableListOf<com.google.api.services.drive.model.File>()
                    var pageToken: String? = null
                    do {
                        // The query keeps only non-trashed direct children that are folders, PDFs
                        // or Google Docs. Requested fields are limited to what the browser and the
                        // upload path use: id, name, mimeType and parents.
                        val page = drive.files().list()
                            .set(
                                "q", "trashed=false and '$parent' in parents and (" +
                                        "mimeType='application/vnd.google-apps.folder' " +
                                        "or " +
                                        "mimeType='application/pdf' " +
                                        "or mimeType='application/vnd.google-apps.document'" +
                                        ")"
                            )
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, mimeType, parents)")
                            .setPageToken(pageToken)
                            .execute()
                        files.addAll(page.files.orEmpty())
                        // Paging continues until a response carries no token. For example,
                        // responses with token, token, then none mean three requests whose files
                        // are all joined in order.
                        pageToken = page.nextPageToken
                    } while (pageToken != null)
                    files
                }
                repository.logAction("list_files_success")
                _state.value = _state.value.copy(
                    isLoading = false,
                    currentFiles = result
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                repository.logAction("list_files_error")
                _eventFlow.emit(
                    UiEvent.ShowSnackbar(
                        applicationContext.getString(
                            R.string.could_not_load_file
                        )
                    )
                )
                _state.value = _state.value.copy(isLoading = false)
            }
        }
    }

    /**
     * These are the one-shot outputs: a plain error message, a message that comes with a premium
     * prompt, and the local file of a finished download.
     */
    sealed class UiEvent {
        data class ShowSnackbar(val message: String) : UiEvent()
        data class OnDownloadedDocument(val file: java.io.File) : UiEvent()
        data class ShowSnackbarPremium(val message: String) : UiEvent()
    }
}
