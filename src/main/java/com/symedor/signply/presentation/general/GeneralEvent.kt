/*
 * Sealed hierarchy of general-screen actions; an exhaustive `when` expression over GeneralEvent
 * must cover every subclass, so adding one forces each such handler to change.
 */
package com.symedor.signply.presentation.general

import android.content.Context

sealed class GeneralEvent{

    /**
     * These six carry the caller's Context; the events below are data objects with no payload.
     */
    data class OnContactUsClick(val context: Context) : GeneralEvent()
    data class OnSignplyWebClick(val context: Context) : GeneralEvent()
    data class OnPrivacyPolicyClick(val context: Context) : GeneralEvent()
    data class OnFaqClick(val context: Context) : GeneralEvent()
    data class OnSignWithDNIeClick(val context: Context) : GeneralEvent()
    data class OnEnterpriseServicesClick(val context: Context) : GeneralEvent()

    data object OnShareAppClick : GeneralEvent()
    data object OnRateUsClick : GeneralEvent()

    data object RequestInAppReviewFail : GeneralEvent()

    data object OnDeleteAllDocumentsClick : GeneralEvent()
    data object OnDeleteAllDocumentsConfirmClick : GeneralEvent()
    data object OnDeleteAllDocumentsDismissClick : GeneralEvent()

}
