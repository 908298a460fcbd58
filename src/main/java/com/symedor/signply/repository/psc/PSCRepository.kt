/*
 * Declares the PSC data contract. Historic items come as a paged Flow, and each other call returns
 * a Flow of DataState around its result. These calls cover item details, audit trails, creation
 * from a Uri, error lookup, cancel, resend and downloads of evidence or a single document. Most
 * operations are keyed by a document set id.
 */
package com.symedor.signply.repository.psc

import android.net.Uri

import androidx.paging.PagingData

import com.symedor.signply.api.psc.model.PSCErrorResponse
import com.symedor.signply.api.psc.model.PSCHistoricItemResponse
import com.symedor.signply.api.psc.model.PSCItemDetailResponse
import com.symedor.signply.api.psc.model.PSCItemRecipientResponse
import com.symedor.signply.model.PSCAuditTrailItem
import com.symedor.signply.model.PSCDownloadableDocument
import com.symedor.signply.state.DataState
import com.symedor.signplypscsdk.model.PSCCreateItem

import kotlinx.coroutines.flow.Flow

interface PSCRepository {

    /**
     * Suspending, yet it returns a Flow of PagingData, so the caller must still collect it to
     * trigger page loads.
     */
    suspend fun getHistoric(): Flow<PagingData<PSCHistoricItemResponse>>

    suspend fun getItemDetails(id: String): Flow<DataState<PSCItemDetailResponse>>

    /**
     * Besides the document set id, the caller supplies the already-known documents and recipients.
     */
    suspend fun getAuditTrail(
        documentSetId: String,
        documents: List<PSCDownloadableDocument>,
        recipients: List<PSCItemRecipientResponse>
    ): Flow<DataState<List<PSCAuditTrailItem>>>

    suspend fun createItem(pscCreateItem: PSCCreateItem, uri: Uri): Flow<DataState<String>>

    suspend fun getDocumentSetError(documentSetId: String): Flow<DataState<PSCErrorResponse>>

    suspend fun cancelDocumentSet(documentSetId: String): Flow<DataState<String>>

    suspend fun resendDocumentSet(documentSetId: String): Flow<DataState<String>>

    suspend fun downloadEvidence(documentSetId: String): Flow<DataState<Uri>>

    /**
     * This is the only member that is neither suspending nor returns a result.
     */
    fun handleLocalDocumentRedirect()

    suspend fun downloadDocument(documentSetId: String, documentId: String): Flow<DataState<Uri>>
}
