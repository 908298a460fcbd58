/*
 * Holds app-wide values: the Drive OAuth scope, error keys, a conversion size limit, default web
 * links with tracking parameters, accepted MIME types, a notification channel ID, and option lists
 * for signature box, thickness, colour and post-signing action. Each option is a ValueRes that
 * pairs a stored value with its label and, except for the post-signing actions, an icon.
 */
package com.symedor.signply.domain.util

import com.symedor.signply.R
import com.symedor.signply.domain.model.ValueRes
import com.google.android.gms.common.api.Scope

/** Generic app constants */
object Constants { // OAuth
    /**
     * drive.file grants access only to files the app creates or is given. GoogleDriveApiContract
     * requests this scope.
     */
    val GOOGLE_DRIVE_OAUTH_SCOPE = Scope("https://www.googleapis.com/auth/drive.file")

    // Drive API calls
    const val GOOGLE_DRIVE_PERMISSION_CODE = 350
    const val GOOGLE_DRIVE_ERROR_PERMISSION = "GoogleDriveErrorPermission"
    const val PASSWORD_REQUIRED_DOCUMENT_VALIDATION = "PasswordRequiredDocumentValidation"

    // Constants
    const val MAX_BYTES_DOCUMENT_CONVERSION = 50 * 1024 * 1024

    /**
     * DEFAULT_URL_HOME is the home link with exactly DEFAULT_UTM's query string appended, so the
     * two must be kept in step.
     */
    const val DEFAULT_URL_HOME = "https://vendor.example/" +
            "?utm_source=App50Users" +
            "&utm_medium=MobileApp" +
            "&utm_campaign=InApp" +
            "&utm_term=" +
            "&utm_content=CTA"
    const val DEFAULT_UTM =
        "?utm_source=App50Users&utm_medium=MobileApp&utm_campaign=InApp&utm_term=&utm_content=CTA"
    /**
     * The privacy and SDK links both carry req=app_android.
     */
    const val DEFAULT_URL_PRIVACY_POLICY = "https://vendor.example/politica-de-privacidad?req=app_android"
    const val DEFAULT_URL_SDK = "https://vendor.example/sdk?req=app_android"
    /**
     * DEFAULT_UTM_CONTACT equals the query part of DEFAULT_URL_CONTACT.
     */
    const val DEFAULT_URL_CONTACT = "https://vendor.example/contactar?CTA=botonContactar"
    const val DEFAULT_UTM_CONTACT = "?CTA=botonContactar"

    // Files constants
    val SUPPORTED_MIME_TYPES = arrayOf(
        "image/*",
        "text/*",
        "application/pdf",
        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.oasis.opendocument.presentation",
        "application/vnd.oasis.opendocument.spreadsheet",
        "application/vnd.oasis.opendocument.text",
        "application/vnd.ms-powerpoint",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/rtf",
        "application/vnd.ms-excel",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/xml"
    )

    // Notifications
    const val GENERAL_NOTIFICATION_CHANNEL_ID = "general_notification_channel"

    // Types
    val SIGNATURE_BOX_TYPES = listOf(
        ValueRes("rectangle", R.string.rectangle, R.drawable.ic_rectangle),
        ValueRes("square", R.string.square, R.drawable.ic_square)
    )
    /**
     * Each value is the lowercase string stored for the setting, and the resources are used only
     * for display.
     */
    val SIGNATURE_THICKNESS_TYPES = listOf(
        ValueRes("medium", R.string.medium, R.drawable.ic_medium),
        ValueRes("thin", R.string.thin, R.drawable.ic_thin),
        ValueRes("bold", R.string.bold, R.drawable.ic_bold)
    )

    val SIGNATURE_COLOR_TYPES = listOf(
        ValueRes("black", R.string.black, R.drawable.ic_black),
        ValueRes("gray", R.string.gray, R.drawable.ic_gray),
        ValueRes("blue", R.string.blue, R.drawable.ic_blue)
    )

    /**
     * These entries omit an icon, so iconRes falls back to 0, which matches ValueRes's note that
     * only box, thickness and colour values have icons.
     */
    val ACTION_AFTER_SIGNING_TYPES = listOf(
        ValueRes("none", R.string.none),
        ValueRes("open_document", R.string.open_document),
        ValueRes("share_document", R.string.share_document),
        ValueRes("send_by_email", R.string.send_by_gmail)
    )
}
