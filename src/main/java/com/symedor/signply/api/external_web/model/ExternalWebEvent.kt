/*
 * Four event names, listed as processed, downloaded, signed, uploaded.
 */
package com.symedor.signply.api.external_web.model

enum class ExternalWebEvent {
    PROCESSED_PARAMS, DOWNLOADED_FILE, SIGNED_FILE, UPLOADED_FILE
}
