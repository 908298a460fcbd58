/*
 * Room access to the stored user and to the user_action table. Single-user reads take one row with
 * LIMIT 1, either as a Flow that re-emits on change or as a one-shot call. The setter queries have
 * no WHERE clause, so they match the single-user reads only while the table holds one row. Actions
 * are read in full, upserted one at a time and wiped together.
 */
package com.symedor.signply.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {
    /**
     * Emits null while the table is empty; with several rows, which one LIMIT 1 returns is not
     * fixed, since there is no ORDER BY.
     */
    @Query("SELECT * FROM user LIMIT 1")
    fun getUserFlow(): Flow<UserEntity?>

    /**
     * Same query as getUserFlow without observation; returns null on an empty table.
     */
    @Query("SELECT * FROM user LIMIT 1")
    fun getUser(): UserEntity?

    @Query("SELECT * FROM user")
    fun getUserFlows(): Flow<List<UserEntity>>

    @Query("SELECT * FROM user_action")
    fun getAllUserActions(): List<UserActionEntity>

    /**
     * Replaces any stored action that has the same deviceUUID instead of adding a second row.
     */
    @Upsert
    fun upsertUserAction(userActionEntity: UserActionEntity)

    @Query("DELETE FROM user_action")
    fun deleteAllUserActions()

    /**
     * Inserts the user, or updates the row that has the same primary key.
     */
    @Upsert
    fun upsertUser(userEntity: UserEntity)

    @Query("DELETE FROM user")
    fun deleteAll()

    /**
     * Each update here and below writes the column on every user row and does nothing when the
     * table is empty.
     */
    @Query("UPDATE user SET username = :username")
    fun updateUsername(username: String)

    @Query("UPDATE user SET surname = :surname")
    fun updateSurname(surname: String)

    @Query("UPDATE user SET plan = :plan")
    fun updatePlan(plan: String)

    @Query("UPDATE user SET messagingToken = :messagingToken")
    fun updateMessagingToken(messagingToken: String)

    @Query("UPDATE user SET performedSignatures = :performedSignatures")
    fun updatePerformedSignatures(performedSignatures: Int)

    @Query("UPDATE user SET performedValidations = :performedValidations")
    fun updatePerformedValidations(performedValidations: Int)

    @Query("UPDATE user SET availableSignatures = :availableSignatures")
    fun upateAvailableSignatures(availableSignatures: Int)

    @Query("UPDATE user SET actionAfterSigning = :actionAfterSigning")
    fun updateActionAfterSigning(actionAfterSigning: String)

    @Query("UPDATE user SET signatureColor = :signatureColor")
    fun updateSignatureColor(signatureColor: String)

    @Query("UPDATE user SET signatureThickness = :signatureThickness")
    fun updateSignatureThickness(signatureThickness: String)

    @Query("UPDATE user SET signatureCustomText = :signatureCustomText")
    fun updateSignatureCustomText(signatureCustomText: String)

    /**
     * Room stores Boolean parameters like this one as the integers 0 or 1.
     */
    @Query("UPDATE user SET signatureLTV = :signatureLtv")
    fun updateSignatureLTV(signatureLtv: Boolean)

    @Query("UPDATE user SET signAllPages = :signAllPages")
    fun updateSignAllPages(signAllPages: Boolean)

    @Query("UPDATE user SET uploadSignedDocumentGoogleDrive = :uploadGoogleDrive")
    fun updateUploadGoogleDrive(uploadGoogleDrive: Boolean)

    @Query("UPDATE user SET signatureUserCertificateActivated = :signatureUserCertificate")
    fun updateSignatureUserCertificate(signatureUserCertificate: Boolean)

    @Query("UPDATE user SET signatureGPS = :signatureGPS")
    fun updateSignatureGPS(signatureGPS: Boolean)

    @Query("UPDATE user SET signatureRequestCustomText = :signatureRequestCustomText")
    fun updateSignatureRequestCustomText(signatureRequestCustomText: Boolean)

    @Query("UPDATE user SET signatureBoxType = :signatureBoxType")
    fun updateSignatureBoxType(signatureBoxType: String)

}
