/*
 * Event name and success flag sent as the body of sendEvent.
 */
package com.symedor.signply.api.external_web.model

import java.io.Serializable

data class DocumentEvent(val event: String, val isSuccessful: Boolean) : Serializable
