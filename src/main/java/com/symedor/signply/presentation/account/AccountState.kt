/*
 * Holds the immutable UI state of the account screen: the values being edited, which edit dialogs
 * are open and which settings are busy saving. With no arguments, every dialog is closed, nothing
 * is loading, the text fields are empty and each choice starts at the first entry of its list in
 * Constants.
 */
package com.symedor.signply.presentation.account

import com.symedor.signply.domain.model.ValueRes
import com.symedor.signply.domain.util.Constants

/**
 * Most settings have a value, a dialog flag and a loading flag, while some have only a loading
 * flag. Building a default instance calls first() on each Constants list, which throws if that
 * list is empty.
 */
data class AccountState(
    val isShowingNotifications: Boolean = false,

    val editUsernameText: String = "",
    val editSurnameText: String = "",
    val isEditUsernameDialogShowing: Boolean = false,
    val isEditUsernameLoading: Boolean = false,

    val isEditUserKeyDialogShowing: Boolean = false,
    val editUserKeyText: String = "",

    val isEditCompanyShowing: Boolean = false,
    val isCompanyLoading: Boolean = false,
    val editCompanyText: String = "",


    val editSignatureBoxType: ValueRes = Constants.SIGNATURE_BOX_TYPES.first(),
    val isEditSignatureBoxTypeDialogShowing: Boolean = false,
    val isEditSignatureBoxTypeLoading: Boolean = false,

    val editSignatureThickness: ValueRes = Constants.SIGNATURE_THICKNESS_TYPES.first(),
    val isEditSignatureThicknessDialogShowing: Boolean = false,
    val isEditSignatureThicknessLoading: Boolean = false,

    val editSignatureColor: ValueRes = Constants.SIGNATURE_COLOR_TYPES.first(),
    val isEditSignatureColorDialogShowing: Boolean = false,
    val isEditSignatureColorLoading: Boolean = false,

    val isEditSignatureCustomTextLoading: Boolean = false,
    val isEditSignatureCustomTextDialogShowing: Boolean = false,
    val editRequestSignatureCustomText: Boolean = false,
    val editSignatureCustomText: String = "",

    val isEditSignAllPagesLoading: Boolean = false,

    val editActionAfterSigning: ValueRes = Constants.ACTION_AFTER_SIGNING_TYPES.first(),
    val isEditActionAfterSigningDialogShowing: Boolean = false,
    val isEditActionAfterSigningLoading: Boolean = false,

    val isUploadGoogleDriveLoading: Boolean = false,

    val isSignatureGpsLoading: Boolean = false,
    val isSignatureLtvLoading: Boolean = false,
    val isSignatureUserCertificateLoading: Boolean = false,
)
