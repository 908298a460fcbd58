/*
 * Defines the Room table "user", which stores a user's account details, plan, signature counters
 * and signature preferences, one row per user.
 */
package com.symedor.signply.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each constructor property becomes a column, and the String id is the primary key. The UTC
 * timestamps are plain strings, so Room needs no type converter for them. Properties with a null
 * default can be left out when creating an instance in Kotlin.
 */
@Entity(tableName = "user")
data class UserEntity(
    @PrimaryKey val id: String,
    val email: String,
    val username: String,
    val surname: String,
    val country: String,
    val plan: String,
    val platform: String,
    val language: String,
    val messagingToken: String?,
    val availableSignatures: Int,
    val performedSignatures: Int,
    val performedValidations: Int? = null,
    val lastSignatureAtUTC: String?,
    val planExpiresAtUTC: String?,
    val signAllPages: Boolean,
    val signatureBoxType: String,
    val signatureColor: String,
    val signatureGPS: Boolean,
    val signatureLTV: Boolean,
    val signatureUserCertificateActivated: Boolean,
    val signatureUserCertificateAlias: String? = null,
    val signatureRequestCustomText: Boolean,
    val signatureCustomText: String? = null,
    val signatureThickness: String,
    val subscriptionCode: String?,
    val actionAfterSigning: String,
    val uploadSignedDocumentGoogleDrive: Boolean,
    val lastAccessAtUTC: String?,
    val disabled: Boolean,
    val disabledAtUTC: String?,
    val company: String? = null,
    val notificationNotReaded: Int? = null,
    val isPrivacyCheckAsked: Boolean? = null,
    val isOverlayViewEnabled: Boolean? = null,
    val isCloseAppViewEnabled: Boolean? = null
)
