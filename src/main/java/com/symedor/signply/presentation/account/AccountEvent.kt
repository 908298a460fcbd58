/*
 * Defines the closed set of account-screen inputs as one sealed hierarchy, so a single handler can
 * take every user action as an AccountEvent value. Events come in three shapes: classes carrying
 * the User a click applies to, classes carrying one new field value as a String, Boolean or
 * ValueRes, and payload-free objects for confirm, dismiss and notification actions. Nothing here
 * holds state, so pairing a click with its later change, confirm or dismiss event is up to the
 * code that receives them.
 */
package com.symedor.signply.presentation.account

import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.model.ValueRes

/**
 * Because the class is sealed, a when over AccountEvent can be exhaustive without an else branch,
 * and adding a subtype makes such exhaustive whens fail to compile until the new case is handled.
 */
sealed class AccountEvent {
  /**
   * Data classes compare by their payload, so two events holding equal User values are equal and
   * hash alike.
   */
  data class OnEditSignatureCustomTextClick(val user: User) : AccountEvent()
  data class OnEditSignatureThicknessClick(val user: User) : AccountEvent()
  data class OnEditSignatureColorClick(val user: User) : AccountEvent()
  data class OnEditSignatureBoxTypeClick(val user: User) : AccountEvent()
  data class OnEditActionAfterSigningClick(val user: User) : AccountEvent()
  data class OnUserKeyClick(val user: User) : AccountEvent()
  /**
   * A data object is a single instance with a readable toString, so payload-free events like this
   * one compare equal by type alone.
   */
  data object OnEditUserKeyDismissClick : AccountEvent()
  data object OnUserKeyConfirmClick : AccountEvent()
  data class OnUserKeyChanged(val userKey: String) : AccountEvent()

  data class OnUsernameChanged(val username: String) : AccountEvent()
  data class OnSurnameChanged(val surname: String) : AccountEvent()
  data class OnCompanyChanged(val company: String) : AccountEvent()
  data class OnUploadGoogleDriveChanged(val uploadGoogleDrive : Boolean) : AccountEvent()
  data class OnSignatureCustomTextChanged(val customText : String) : AccountEvent()
  data class OnSignatureBoxTypeChanged(val signatureBoxType : ValueRes) : AccountEvent()
  data class OnSignatureThicknessChanged(val signatureThickness : ValueRes) : AccountEvent()
  data class OnSignatureColorChanged(val signatureColor : ValueRes) : AccountEvent()
  data class OnSignatureLtvChanged(val signatureLtv : Boolean) : AccountEvent()
  data class OnSignatureUserCertificateChanged(val signatureUserCertificate : Boolean) : AccountEvent()
  data class OnSignatureGpsChanged(val signatureGps : Boolean) : AccountEvent()
  /**
   * Unlike its neighbours, this event names its Boolean field value, so named arguments and
   * property reads must use that name.
   */
  data class OnSignatureRequestCustomTextChanged(val value : Boolean) : AccountEvent()
  data class OnSignAllPagesChanged(val signAllPages : Boolean) : AccountEvent()
  data class OnActionAfterSigningChanged(val actionAfterSigning : ValueRes) : AccountEvent()
  data object OnShowNotificationClick : AccountEvent()
  data object OnDismissNotificationsClick : AccountEvent()
  data object OnEditActionAfterSigningDismissClick : AccountEvent()
  data object OnEditActionAfterSigningConfirmClick : AccountEvent()
  data object OnEditSignatureBoxTypeConfirmClick : AccountEvent()
  data object OnEditSignatureBoxTypeDismissClick : AccountEvent()
  data object OnEditSignatureColorConfirmClick : AccountEvent()
  data object OnEditSignatureColorDismissClick : AccountEvent()
  data object OnEditSignatureCustomTextConfirmClick : AccountEvent()
  data object OnEditSignatureCustomTextDismissClick : AccountEvent()
  data object OnEditSignatureThicknessConfirmClick : AccountEvent()
  data object OnEditSignatureThicknessDismissClick : AccountEvent()
  data class OnEditUsernameClick(val user: User) : AccountEvent()
  data object OnEditCompanyConfirmClick : AccountEvent()
  data object OnEditUsernameConfirmClick : AccountEvent()
  data object OnEditCompanyDismissClick : AccountEvent()
  data object OnEditUsernameDismissClick : AccountEvent()
  data class OnCompanyClick(val user: User) : AccountEvent()
}
