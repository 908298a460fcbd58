/*
 * Holds a user's account details, signature settings and usage counts as one mutable record
 * without logic.
 */
package com.symedor.signply.domain.model

/**
 * All properties are vars inside the generated equals and hashCode, so mutating one changes the
 * hash of an instance held in a hash set.
 */
data class User(
    var id: String,
    var email: String,
    var username: String,
    var surname: String,
    var company: String,
    var signatureBoxType: ValueRes,
    var signatureThickness: ValueRes,
    var signatureColor: ValueRes,
    var signatureRequestCustomText: Boolean,
    var signatureCustomText: String,
    var signAllPages: Boolean,
    var actionAfterSigning: ValueRes,
    var uploadGoogleDrive: Boolean,
    var signatureLtv: Boolean,
    var signatureGps: Boolean,
    var signatureUserCertificate: Boolean,
    var availableSignatures: Int,
    var performedSignatures: Int,
    var performedValidations: Int,
    var plan: String,
    var subscriptionCode: String,
    var country: String,
    var language: String,
    var initials: String
)
