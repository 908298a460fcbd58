/*
 * Holds the Drive screen's state: the account, the client, the listed files, the last download and
 * the current folder id, which starts at "root".
 */
package com.symedor.signply.drive

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File

data class DriveState(
    val isLoading: Boolean = false,
    val account: GoogleSignInAccount? = null,
    val drive: Drive? = null,
    val currentFiles: List<File> = emptyList(),
    val lastDownloadedFile: File? = null,
    val parentId: String = "root"
)
