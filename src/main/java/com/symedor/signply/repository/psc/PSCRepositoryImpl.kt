/*
 * Wraps the PSC service calls for document sets and turns each into a cold Flow of DataState,
 * mostly Loading followed by either Success or Error. The historic list is paged through a Pager
 * that builds its PSCPagingSource from the same service and preferences. Evidence and document
 * downloads go through two private helpers that write the body to PSC/<documentSetId>/ under the
 * app's external files directory and return a file Uri, or null when writing fails. Creating a set
 * first reads the chosen content Uri, Base64-encodes it and appends it to the request before
 * sending.
 */
package com.symedor.signply.repository.psc

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.symedor.signply.api.psc.PSCService
import com.symedor.signply.api.psc.model.PSCErrorResponse
import com.symedor.signply.api.psc.model.PSCHistoricItemResponse
import com.symedor.signply.api.psc.model.PSCItemDetailResponse
import com.symedor.signply.api.psc.model.PSCItemRecipientResponse
import com.symedor.signply.model.PSCAuditTrailItem
import com.symedor.signply.model.PSCDownloadableDocument
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.main.CurrentFragmentEnum
import com.symedor.signply.state.DataState
import com.symedor.signply.util.UriUtils
import com.symedor.signplypscsdk.model.PSCCreateItem
import com.symedor.signplypscsdk.model.PSCDocument
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.ResponseBody

/**
 * The Context is used only for the content resolver, for the file name lookup and for the external
 * files directory where downloads are stored.
 */
class PSCRepositoryImpl(
        private val pscService: PSCService,
        private val myPreferences: MyPreferences,
        private val context: Context
): PSCRepository {
    /**
     * Paging cannot reuse a PagingSource once it has been invalidated, so the factory lambda
     * builds a new PSCPagingSource each time the Pager asks for one.
     */
    override suspend fun getHistoric(): Flow<PagingData<PSCHistoricItemResponse>> = Pager(
            config = PagingConfig(
                    pageSize = PSC_LIMIT_ITEMS_PER_REQUEST
            ), pagingSourceFactory = {
        PSCPagingSource(pscService, myPreferences)
    }
    ).flow

    override suspend fun getItemDetails(id: String): Flow<DataState<PSCItemDetailResponse>> {
        // The flow is cold, so nothing is fetched until it is collected, and every new collection
        // repeats the request. A thrown exception becomes an Error emission rather than ending the
        // flow with a failure.
        return flow {
            emit(DataState.Loading)
            try {
                val response = pscService.getItemDetails(id)
                emit(DataState.Success(response))
            } catch (e: Exception) {
                emit(DataState.Error(e))
            }
        }
    }

    override suspend fun getAuditTrail(
        documentSetId: String,
        documents: List<PSCDownloadableDocument>,
        recipients: List<PSCItemRecipientResponse>
    ): Flow<DataState<List<PSCAuditTrailItem>>> {
        return flow {
            emit(DataState.Loading)
            try {
                val response = pscService.getAuditTrail(documentSetId)
                // The raw audit trail is combined with the documents and recipients passed in by
                // the caller. An exception from this conversion is caught like a network failure.
                val auditTrail = PSCAuditTrailItem.transformFromPSCAuditTrailItemResponse(response, documents, recipients)
                emit(DataState.Success(auditTrail))
            } catch (e: Exception) {
                emit(DataState.Error(e))
            }
        }
    }

    override suspend fun downloadEvidence(documentSetId: String): Flow<DataState<Uri>> {
        return flow {
            try {
                emit(DataState.Loading)
                val response = pscService.downloadEvidence(documentSetId)
                val evidenceUri = saveEvidenceFile(response, documentSetId)

                // A null Uri means saveEvidenceFile caught an exception while writing and returned
                // null, so it is reported here as a generic Error.
                if (evidenceUri != null)
                    emit(DataState.Success(evidenceUri))
                else{
                    emit(DataState.Error(Exception("Error guardando documento evidencias")))
                }

            } catch (e: Exception) {
                emit(DataState.Error(e))
            }
        }
    }

    override suspend fun cancelDocumentSet(documentSetId: String): Flow<DataState<String>> {
        return flow {
            try {
                emit(DataState.Loading)
                val response = pscService.cancelDocumentSet(documentSetId)
                // Only status 204 counts as success, so any other code gives an Error, including
                // other 2xx codes such as 200. Success carries the id so the caller knows which
                // set was cancelled.
                if (response.code() == 204) {
                    emit(DataState.Success(documentSetId))
                } else {
                    emit(DataState.Error(Exception("Error cancelando documento")))
                }
            } catch (e: Exception) {
                emit(DataState.Error(e))
            }
        }
    }

    override suspend fun resendDocumentSet(documentSetId: String): Flow<DataState<String>> {
        return flow {
            try {
                emit(DataState.Loading)
                val response = pscService.resendDocumentSet(documentSetId)
                // Uses the same rule as cancelling: Success on 204 only, and the id is passed
                // back.
                if (response.code() == 204) {
                    emit(DataState.Success(documentSetId))
                } else {
                    emit(DataState.Error(Exception("Error reenviando documento")))
                }
            } catch (e: Exception) {
                emit(DataState.Error(e))
            }
        }
    }

    override suspend fun getDocumentSetError(documentSetId: String): Flow<DataState<PSCErrorResponse>> {
        return flow {
            try {
                emit(DataState.Loading)
                val response = pscService.getDocumentSetError(documentSetId)
                emit(DataState.Success(response))
            } catch (e: Exception) {
                emit(DataState.Error(e))
            }
        }
    }

    override suspend fun createItem(pscCreateItem: PSCCreateItem, uri: Uri): Flow<DataState<String>> {
        return flow {
            try {
                emit(DataState.Loading)
                // The whole file is read into memory before encoding. NO_WRAP keeps the Base64
                // text on one line with no line breaks.
                val base64EncodedFile = Base64.encodeToString(context.
                getContentResolver().openInputStream(uri)?.readBytes(), Base64.NO_WRAP)
                val fileName = UriUtils.getNameFromUri(context, uri)
                val pscDocument =  PSCDocument(base64EncodedFile, "1", fileName)
                // This changes the caller's PSCCreateItem, so each collection of this flow appends
                // another copy of the document.
                pscCreateItem.documents.add(pscDocument)


                val response = pscService.createDocumentSet(pscCreateItem)
                // Only 201 is accepted. Success carries the set name from the request, not an id
                // returned by the server.
                if (response.code() == 201) {
                    emit(DataState.Success(pscCreateItem.documentSetName))
                } else {
                    emit(DataState.Error(Exception("Error creado sobre")))
                }
            } catch (e: Exception) {
                emit(DataState.Error(e))
            }
        }
    }

    override suspend fun downloadDocument(
        documentSetId: String,
        documentId: String
    ): Flow<DataState<Uri>> {
        return flow {
            // Unlike the other calls, this flow emits no Loading state, so collectors see only
            // Success or Error.
            try {
                val response = pscService.downloadDocument(documentSetId, documentId)
                val documentUri = saveDocumentFile(response, documentSetId, documentId)

                if (documentUri != null)
                    emit(DataState.Success(documentUri))
                else{
                    emit(DataState.Error(Exception("Error guardando documento")))
                }

            } catch (e: Exception) {
                emit(DataState.Error(e))
            }
        }
    }

    private fun saveEvidenceFile(response: ResponseBody, documentSetId: String): Uri? {
        return try {
            // The app-specific external files directory needs no storage permission and is removed
            // with the app.
            val dir = context.getExternalFilesDir(null)
            val subDir = File(dir, "PSC")
            // mkdir creates a single level, so the PSC folder has to exist before the per-set
            // folder below it can be made.
            if (!subDir.exists()) {
                subDir.mkdir()
            }

            val evidenceSetSubDir = File(subDir, documentSetId)
            if (!evidenceSetSubDir.exists()) {
                evidenceSetSubDir.mkdir()
            }

            // The name is fixed, so downloading the evidence for the same set again overwrites the
            // earlier file.
            val fileName = "evidences.pdf"

            val file = File(evidenceSetSubDir, fileName)

            // bytes() reads and consumes the whole response body in memory before it is written.
            file.writeBytes(response.bytes())

            if (file.exists()) Uri.fromFile(file) else null

        } catch (e: Exception) {
            // Any failure is logged and turned into null, and downloadEvidence then emits its own
            // Error.
            e.printStackTrace()
            null
        }
    }

    private fun saveDocumentFile(response: ResponseBody, documentSetId: String, documentId: String): Uri? {
        return try {
            val dir = context.getExternalFilesDir(null)
            val subDir = File(dir, "PSC")
            if (!subDir.exists()) {
                subDir.mkdir()
            }

            val documentSetSubDir = File(subDir, documentSetId)
            if (!documentSetSubDir.exists()) {
                documentSetSubDir.mkdir()
            }

            // Documents share the set's folder with evidences.pdf. For example, set "S1" and
            // document "D2" give PSC/S1/D2.pdf, and a repeated download replaces that file.
            val fileName = "${documentId}.pdf"

            val file = File(documentSetSubDir, fileName)

            file.writeBytes(response.bytes())

            if (file.exists()) Uri.fromFile(file) else null

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Only stores LOCAL as the current fragment in preferences. Any actual navigation must be done
     * by whoever reads that value.
     */
    override fun handleLocalDocumentRedirect() {
        myPreferences.saveCurrentFragment(CurrentFragmentEnum.LOCAL)
    }
}
