/*
 * Downloads a Drive file as a PDF into the app's cache directory and reports the outcome as a
 * Resource, and forwards Drive actions to analytics. downloadFile loads the stored user first and
 * stops with an error if there is none or the plan is "free". It then fetches the bytes on the IO
 * dispatcher, cleans the name and writes the file.
 */
package com.symedor.signply.drive

import android.content.Context
import com.symedor.signply.data.local.SignplyDatabase
import com.symedor.signply.data.local.UserDao
import com.symedor.signply.domain.util.Resource
import com.symedor.signply.service.AnalyticsService
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DriveRepositoryImpl @Inject constructor(
    private val context: Context,
    db: SignplyDatabase,
    private val analytics: AnalyticsService
) : DriveRepository {
    private val userDao: UserDao = db.userDao

    override fun logAction(action: String) = analytics.logDrive(action)

    override suspend fun downloadFile(driveFile: File, drive: Drive, isPdf: Boolean): Resource<java.io.File> {
        // The user is read on the IO dispatcher, and a missing user ends the call with an empty
        // error message.
        val user = withContext(Dispatchers.IO) { userDao.getUser() } ?: return Resource.Error("")
        // Downloads are not available on the free plan
        if (user.plan == "free") return Resource.Error("", null, true)
        
        // Native PDFs are downloaded as is, other documents are exported as PDF
        val bytes = withContext(Dispatchers.IO) {
            val outputStream = java.io.ByteArrayOutputStream()
            // The whole file is held in memory before it is written out.
            if (isPdf) drive.files().get(driveFile.id).executeMediaAndDownloadTo(outputStream)
            else drive.files().export(driveFile.id, "application/pdf").executeMediaAndDownloadTo(outputStream)
            outputStream.toByteArray()
        }
        
        val fileName = sanitizeFileName(driveFile.name)
        // A later download with the same cleaned name overwrites the earlier cached copy.
        val file = java.io.File(context.cacheDir, fileName)
        withContext(Dispatchers.IO) { file.writeBytes(bytes) }
        return Resource.Success(file)
    }

    // Replaces characters not allowed in file names and makes sure the name ends in .pdf
    private fun sanitizeFileName(fileName: String): String {
        // For example, "Q1/Q2 report" becomes "Q1_Q2 report" and then "Q1_Q2 report.pdf".
        var name = fileName.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        // The check ignores case, so "Scan.PDF" keeps its name unchanged.
        if (!name.lowercase().endsWith(".pdf")) name += ".pdf"
        return name
    }
}
