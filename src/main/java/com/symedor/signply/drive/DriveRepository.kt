/*
 * Contract for logging an action string and downloading a Drive file to a local java.io.File
 * through a given Drive client.
 */
package com.symedor.signply.drive

import com.symedor.signply.domain.util.Resource
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File

interface DriveRepository {
    fun logAction(action: String)
    suspend fun downloadFile(
        driveFile: File,
        drive: Drive,
        isPdf: Boolean
    ): Resource<java.io.File>
}
