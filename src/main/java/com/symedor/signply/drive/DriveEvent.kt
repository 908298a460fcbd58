/*
 * Closed set of Drive actions that a handler can match exhaustively: a clicked Drive file, a
 * sign-in activity result, a local file to upload, and a back press.
 */
package com.symedor.signply.drive

import androidx.activity.result.ActivityResult
import com.google.api.services.drive.model.File

sealed class DriveEvent() {

    data class OnItemClick(val file: File) : DriveEvent()
    data class OnGoogleSignInResult(val result: ActivityResult) : DriveEvent()
    data class Upload(val file: java.io.File) : DriveEvent()
    data object OnBackClick : DriveEvent()

}
