/*
 * Endpoint paths for pending-document and device calls, held in a companion object so they are
 * read as PendingApiConstants.GET_PENDING_DOCUMENTS without an instance.
 */
package com.symedor.signply.api.pending

class PendingApiConstants {
    companion object {
        const val GET_PENDING_DOCUMENTS = "/menos/document/device/"
        const val DELETE_PENDING_DOCUMENT = "/menos/document/delete"
        const val REJECT_PENDING_DOCUMENT = "/menos/document/reject"
        const val SEND_SIGNED_PENDING_DOCUMENT = "/menos/document/signed"
        const val ERROR_PENDING_DOCUMENT = "/menos/document/error"
        const val ASSOCIATE_DEVICE = "/menos/device/new"
    }
}
