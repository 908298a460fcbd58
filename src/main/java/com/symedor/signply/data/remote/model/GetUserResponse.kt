/*
 * Holds one user's account details, usage counters and signature preferences as plain immutable
 * values. Nullable fields stand for settings or timestamps that may be unset. Only company has a
 * default, so a caller may omit it when constructing an instance.
 */
package com.symedor.signply.data.remote.model

/**
 * Being a data class, two instances with equal fields compare equal, and copy can change single
 * values. Timestamps and values such as plan or signatureColor stay raw strings that are not
 * parsed here.
 */
data class GetUserResponse(
    val id: String,
    val email: String,
    val username: String?,
    val surname: String?,
    val country: String,
    val plan: String,
    val platform: String,
    val language: String,
    val messagingToken: String?,
    val availableSignatures: Int,
    val performedSignatures: Int,
    val performedValidations: Int?,
    val lastSignatureAtUTC: String?,
    val planExpiresAtUTC: String?,
    val signAllPages: Boolean,
    val signatureBoxType: String?,
    val signatureColor: String?,
    val signatureGPS: Boolean,
    val signatureLTV: Boolean,
    val signatureUserCertificateActivated: Boolean,
    val signatureUserCertificateAlias: String?,
    val signatureRequestCustomText: Boolean,
    val signatureCustomText: String?,
    val signatureThickness: String?,
    val subscriptionCode: String?,
    val actionAfterSigning: String?,
    val uploadSignedDocumentGoogleDrive: Boolean,
    val lastAccessAtUTC: String?,
    val disabled: Boolean,
    val disabledAtUTC: String?,
    val company: String? = null,
)
