/*
 * Declares the operations on local documents: listing them as flows, renaming, deleting, checking
 * signability, and preparing and handling signing.
 */
package com.symedor.signply.repository.local

import android.net.Uri
import com.symedor.signply.model.LocalDocument
import com.symedor.signply.state.DataState
import com.symedor.signplysdk.data.SignplySDKParams
import java.io.File
import kotlinx.coroutines.flow.Flow

interface LocalDocumentRepository {

    fun getLocalDocuments(filterName: String?): Flow<List<LocalDocument>>

    fun getPendingDocuments(): Flow<List<LocalDocument>>

    fun renameLocalDocument(originalFile: File, newName: String)

    suspend fun deleteLocalDocument(localDocument: LocalDocument)

    fun canSign(mimeType: String?): Boolean

    suspend fun handleDocumentUri(documentUri: Uri): DataState<Uri>

    fun getLocalDocumentSignatureParams(uri: Uri): SignplySDKParams

    fun handleRemotePSCRedirect()

    fun handleSignedDocument()

    fun handleShareDocument()

    /**
     * The uri defaults to null, so errors without a document at hand can still be reported.
     */
    suspend fun handleSignplySDKError(throwable: Throwable, uri: Uri? = null)
}
