/*
 * Holds one audit trail event returned for a document set: its timestamp, numeric type, optional
 * recipient and document ids, and extra key-value data.
 */
package com.symedor.signply.api.psc.model

data class PSCAuditTrailItemResponse(var eventDateTime : String,
                                     var eventType : Int,
                                     var recipientId : String?,
                                     var documentId : String?,
                                     var data: Map<String, String>)
