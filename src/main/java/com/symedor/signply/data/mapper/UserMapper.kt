/*
 * Maps user data from the remote response into the local entity, and from the entity into the
 * domain User. The response mapping turns absent names and several signature settings into empty
 * strings, or into the first box type. The domain mapping then matches the stored setting strings
 * against the Constants lists, falling back to each list's first entry. It also builds uppercase
 * initials from the full name.
 */
package com.symedor.signply.data.mapper

import com.symedor.signply.data.local.UserEntity
import com.symedor.signply.data.remote.model.GetUserResponse
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.util.Constants

/**
 * toUserEntity stores an empty string when color, thickness or action is missing, so these match
 * no entry unless a list holds that value, and the first entry is used.
 */
fun UserEntity.toUser() : User = User(
    id = id,
    username = username,
    surname = surname,
    email = email,
    company = company ?: "",
    signatureBoxType = Constants.SIGNATURE_BOX_TYPES.firstOrNull { it.value == signatureBoxType } ?: Constants.SIGNATURE_BOX_TYPES.first(),
    signatureThickness = Constants.SIGNATURE_THICKNESS_TYPES.firstOrNull { it.value == signatureThickness } ?: Constants.SIGNATURE_THICKNESS_TYPES.first(),
    signatureColor = Constants.SIGNATURE_COLOR_TYPES.firstOrNull { it.value == signatureColor } ?: Constants.SIGNATURE_COLOR_TYPES.first(),
    signatureRequestCustomText = signatureRequestCustomText,
    signatureCustomText = signatureCustomText ?: "",
    signAllPages = signAllPages,
    actionAfterSigning = Constants.ACTION_AFTER_SIGNING_TYPES.firstOrNull { it.value == actionAfterSigning } ?: Constants.ACTION_AFTER_SIGNING_TYPES.first(),
    uploadGoogleDrive = uploadSignedDocumentGoogleDrive,
    signatureLtv = signatureLTV,
    signatureGps = signatureGPS,
    signatureUserCertificate = signatureUserCertificateActivated,
    availableSignatures = availableSignatures,
    performedSignatures = performedSignatures,
    performedValidations = performedValidations ?: 0,
    plan = plan,
    subscriptionCode = subscriptionCode ?: "",
    country = country,
    language = language,
    initials = getInitialsByUsername(username + " " + surname)
)

/**
 * Splits on single spaces. One word gives its first two characters, or its only one. Two or more
 * words give the first character of each of the first two. For example, "ana lopez" gives "AL",
 * "x" gives "X", and " lopez" gives "L" because the empty first part adds nothing. The result is
 * uppercased, and an empty string comes back as empty.
 */
fun getInitialsByUsername(username: String) : String {
    var initials = ""
    try {
        val name = username.split(" ")
        if (name.size == 1) {
            if (name.first().length == 1) {
                name.first().firstOrNull()?.let {
                    initials += it
                }
            } else if (name.first().length > 1) {
                name.first().firstOrNull()?.let { first ->
                    initials += first
                    name.first()[1].let { second ->
                        initials += second
                    }
                }
            }
        } else if (name.size > 1) {
            name.first().firstOrNull()?.let {
                initials = "$it"
            }
            name[1].firstOrNull()?.let {
                initials += it
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return initials.uppercase()
}

/**
 * Null names become empty strings, so toUser always builds initials from real strings. A missing
 * box type takes the first Constants value, while a missing color, thickness or action becomes
 * empty.
 */
fun GetUserResponse.toUserEntity() : UserEntity = UserEntity(
    id = id,
    email = email,
    username = username ?: "",
    surname = surname ?: "",
    country = country,
    plan = plan,
    platform = platform,
    language = language,
    company = company,
    messagingToken = messagingToken,
    availableSignatures = availableSignatures,
    performedSignatures = performedSignatures,
    performedValidations = performedValidations,
    lastSignatureAtUTC = lastSignatureAtUTC,
    planExpiresAtUTC = planExpiresAtUTC,
    signAllPages = signAllPages,
    signatureBoxType = signatureBoxType ?: Constants.SIGNATURE_BOX_TYPES.first().value,
    signatureColor = signatureColor ?: "",
    signatureGPS = signatureGPS,
    signatureLTV = signatureLTV,
    signatureUserCertificateActivated = signatureUserCertificateActivated,
    signatureUserCertificateAlias = signatureUserCertificateAlias,
    signatureRequestCustomText = signatureRequestCustomText,
    signatureCustomText = signatureCustomText,
    signatureThickness = signatureThickness ?: "",
    subscriptionCode = subscriptionCode,
    actionAfterSigning = actionAfterSigning ?: "",
    uploadSignedDocumentGoogleDrive = uploadSignedDocumentGoogleDrive,
    lastAccessAtUTC = lastAccessAtUTC,
    disabled = disabled,
    disabledAtUTC = disabledAtUTC
)
