/*
 * Declares document operations: turning a picked file into SDK signing parameters, handling the
 * signed result, validating or downloading a document with a password, listing by text, renaming,
 * deleting and copying into a folder, plus email or share intents and analytics logging. Longer
 * steps return flows of Resource, so callers observe loading, success and error states.
 */
package com.symedor.signply.domain.repository

import android.content.Intent
import android.net.Uri
import com.symedor.signply.domain.model.ActionUri
import com.symedor.signply.domain.model.Document
import com.symedor.signply.domain.util.Resource
import com.symedor.signplysdk.contract.SignplySDKIntentResult
import com.symedor.signplysdk.data.SignplySDKParams
import kotlinx.coroutines.flow.Flow

interface DocumentRepository {

    fun logSelectDocumentActions()
    fun getIntentToSendByEmail(filePath: String? = null, uri: Uri? = null): Intent?
    fun getShareableUriFromFile(filePath: String): Uri?
    fun logSendDocumentByEmail()
    fun logShareDocument()
    fun logSearchDocument()
    fun processPickedDocument(uri: Uri): Flow<Resource<SignplySDKParams>>
    fun handleSignedDocument(signplySDKIntentResult: SignplySDKIntentResult): Flow<Resource<ActionUri>>
    fun downloadValidatedDocument(uri: Uri, password: String): Flow<Resource<String>>
    fun renameDocument(document: Document, newName: String)
    suspend fun getDocuments(containingText: String): List<Document>
    fun deleteDocument(document: Document)
    fun deleteAll(): String
    /**
     * pages defaults to null, so a scan result can be logged without a page count.
     */
    fun logScanDocument(result: String, pages: Int? = null)
    fun validateDocument(uri: Uri, password: String): Flow<Resource<ByteArray>>
    suspend fun copyDocumentOnFolder(uriDocument: Uri, uriFolder: Uri)
}
