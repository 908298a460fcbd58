/*
 * Holds the error record of a document set: its numeric type, timestamp, description text and
 * extra key-value data.
 */
package com.symedor.signply.api.psc.model

data class PSCErrorResponse(var errorType : Int,
                       var documentSetId: String,
                       var eventDateTime: String,
                       var errorInfo: String,
                       var data: Map<String, String>)
