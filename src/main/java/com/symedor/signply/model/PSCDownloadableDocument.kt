/*
 * Maps each document of an item detail response to an entry. The entry's URI is set only when a
 * matching PDF already exists on local storage. Files are looked up under the app's external files
 * directory at PSC/<documentSetId>/<id>.pdf. Every entry gets the same downloadable flag, taken
 * from the whole response.
 */
package com.symedor.signply.model

import android.content.Context
import android.net.Uri
import com.symedor.signply.api.psc.model.PSCItemDetailResponse
import java.io.File

data class PSCDownloadableDocument(
    val id: String,
    var name: String,
    var uri: Uri?,
    var isDocumentDownloadable: Boolean
) {
    companion object {
        fun transformFromPSCDocumentResponse(
            pscItemDetailResponse: PSCItemDetailResponse,
            documentSetId: String,
            context: Context
        ): List<PSCDownloadableDocument> {

            val documentList = pscItemDetailResponse.documents
            val documents = mutableListOf<PSCDownloadableDocument>()
            documentList.forEach {
                val file =
                    File(
                        context.getExternalFilesDir(null),
                        "PSC/${documentSetId}/${it.id}.pdf"
                    )
                // The URI stays null when the file is missing, so a null uri means no local copy
                // was found.
                var pdfUri: Uri? = null
                val localUri = Uri.fromFile(file)
                if (file.exists()) {
                    pdfUri = localUri
                }
                documents.add(
                    PSCDownloadableDocument(
                        it.id,
                        it.name,
                        pdfUri,
                        pscItemDetailResponse.areDocumentsDownloadable()
                    )
                )
            }
            return documents
        }
    }
}
