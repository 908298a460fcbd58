/*
 * Turns the signing SDK result into a Resource for the collector. A signed file gives a success
 * holding the stored user's post-signing action and a shareable URI. The action is then registered
 * remotely, counters are updated and the file is uploaded. An SDK failure gives an error message
 * instead.
 */
package com.symedor.signply.data.repository

import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import com.symedor.signply.data.local.UserEntity
import com.symedor.signply.data.remote.model.RegisterActionDto
import com.symedor.signply.data.remote.model.RegisterActionDtoRequest
import com.symedor.signply.domain.model.ActionUri
import com.symedor.signply.domain.util.Resource
import com.symedor.signplysdk.contract.SignplySDKIntentResult
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import retrofit2.HttpException

internal suspend fun DocumentRepositoryImpl.handleSignedDocumentFlow(
    collector: FlowCollector<Resource<ActionUri>>,
    signplySDKIntentResult: SignplySDKIntentResult
) {
    val uri = signplySDKIntentResult.file
    val throwable = signplySDKIntentResult.throwable
    if (uri != null) {
        analytics.logOpenDocument(
            status = "signed",
            mimeType = "application/pdf"
        )
        // The stored user is read on the IO dispatcher.
        val loadedUser: UserEntity? =
            withContext(Dispatchers.IO) {
                dao.getUser()
            }
        // Without a stored user, none of the following steps run.
        if (loadedUser == null) return
        var file: File? = null
        val fileUri: Uri? = try {
            // The file is assigned before the provider call, so it stays set for the upload below
            // even if getUriForFile throws.
            file = uri.toFile()
            FileProvider.getUriForFile(
                context, context.packageName + ".fileprovider", file
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed conversion still leads to a success, carrying a null URI.
            null
        }
        // The result is emitted before the network registration, so the collector isn't held up by
        // it.
        collector.emit(Resource.Success(ActionUri(loadedUser.actionAfterSigning, fileUri)))

        // Register the completed action
        val actionDto = RegisterActionDto(
            0,
            preferences.deviceUUID,
        )
        val actionDtoRequest = RegisterActionDtoRequest(
            listOf(actionDto)
        )
        try {
            val response = api.registerActions(loadedUser.id, actionDtoRequest)
            // Counters are updated whenever the call returns, whether or not it succeeded; only a
            // thrown exception skips this.
            withContext(Dispatchers.IO) {
                updateSignatureCounters(this@handleSignedDocumentFlow, loadedUser)
            }
            if (!response.isSuccessful) {
                // A non-successful response stores the action locally through the
                // rejected-registration path.
                withContext(Dispatchers.IO) { upsertUserActionAfterRejectedRegistration(this@handleSignedDocumentFlow, actionDto) }
            }
        } catch (e: HttpException) {
            e.printStackTrace()
            withContext(Dispatchers.IO) { upsertUserActionAfterHttpError(this@handleSignedDocumentFlow, actionDto) }
        } catch (e: IOException) {
            e.printStackTrace()
            withContext(Dispatchers.IO) { upsertUserActionAfterIOError(this@handleSignedDocumentFlow, actionDto) }
        }

        // Upload the signed file to Google Drive
        if (file != null) {
            // The upload runs after registration, whatever its outcome.
            handleUploadGoogleDrive(file)
        }
    } else if (throwable != null) {
        analytics.logOpenDocument(
            status = "error",
            mimeType = "application/pdf"
        )
        val sdkError: String = getSDKError(throwable)
        collector.emit(Resource.Error(sdkError))
    }
}
