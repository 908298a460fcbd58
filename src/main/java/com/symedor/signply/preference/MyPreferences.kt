/*
 * Persists the app's settings and counters in the default SharedPreferences and turns them into
 * the signing SDK's parameter objects. Most members are paired getters and setters over one key
 * each, and every write uses apply, so the in-memory value changes at once and the disk write
 * happens later. getSignplyPreferenceParams is the main consumer: it reads file, common, widget,
 * TSP, certificate and extra settings through private builders and assembles one SignplySDKParams
 * per document. Face-to-face signature counters share state across three keys:
 * handleFaceToFaceSignaturesYearMonth resets the monthly count, and
 * increaseFaceToFaceAcumSignatures raises an upgrade notification at a fixed threshold.
 * Sign-from-app association is spread over several keys that are read and cleared together.
 */
package com.symedor.signply.preference

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import com.symedor.signply.R
import com.symedor.signply.presentation.main.CurrentFragmentEnum
import com.symedor.signply.presentation.main.MainActivity
import com.symedor.signply.util.UriUtils
import com.symedor.signplysdk.data.SignplySDKCertificate
import com.symedor.signplysdk.data.SignplySDKCommonProperties
import com.symedor.signplysdk.data.SignplySDKExtra
import com.symedor.signplysdk.data.SignplySDKFileProperties
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.data.SignplySDKTSP
import com.symedor.signplysdk.data.SignplySDKWidget
import com.symedor.signplysdk.data.SignplySDKWidgetCustomText
import com.symedor.signplysdk.data.SignplySDKWidgetType
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Injected as one shared instance, it holds the application context so it can load strings and
 * post notifications without being tied to an activity.
 */
@Singleton
class MyPreferences @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * All keys live in the single default preferences file, so any other reader of
     * getDefaultSharedPreferences sees the same values, including the literal keys read directly
     * in getPreferenceWidget and getPreferenceExtra.
     */
    private val sharedPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * True for any stored code, even an empty string, because only absence of the key counts as
     * not subscribed; passing null to updateSubscriptionRedeemCode removes the key and makes this
     * false.
     */
    val isUserSubscribedWithCode: Boolean
        get() = subscriptionRedeemCode != null

    val subscriptionRedeemCode: String?
        get() = sharedPrefs.getString(SUBSCRIPTION_REDEEM_CODE, null)

    fun updateSubscriptionRedeemCode(value: String?) =
        sharedPrefs.edit().putString(SUBSCRIPTION_REDEEM_CODE, value).apply()

    // Flag to store user subscription status
    val isUserSubscribed: Boolean
        get() = sharedPrefs.getBoolean(IS_USER_SUBSCRIBED_WITH_GOOGLE, false)

    fun updateUserSubscription(value: Boolean) =
        sharedPrefs.edit().putBoolean(IS_USER_SUBSCRIBED_WITH_GOOGLE, value).apply()

    // Last web document id
    fun saveLastWebDocumentId(value: String?) =
        sharedPrefs.edit().putString(LAST_WEB_DOCUMENT_ID, value).apply()

    val lastWebDocumentId: String?
        get() = sharedPrefs.getString(LAST_WEB_DOCUMENT_ID, null)

    // Use user's certs on signature
    private val isUserCertificateActivated: Boolean
        get() = sharedPrefs.getBoolean(SELECTED_USER_CERTIFICATE_ACTIVATED, false)

    /**
     * Read back only privately, when the common properties for the SDK are built.
     */
    fun saveSimulateTestingSignature(value: Boolean) =
        sharedPrefs.edit().putBoolean(SIMULATE_TESTING_SIGNATURE, value).apply()

    private val simulateTestingSignature: Boolean
        get() = sharedPrefs.getBoolean(SIMULATE_TESTING_SIGNATURE, false)

    /**
     * This switch alone does not enable shouldDisplaySignedAndPendingDocuments; both custom folder
     * paths must also be stored.
     */
    fun saveCustomDocumentsFolderActivate(value: Boolean) =
        sharedPrefs.edit().putBoolean(CUSTOM_DOCUMENTS_FOLDER_ACTIVATED, value).apply()

    val customDocumentsFolderActivate: Boolean
        get() = sharedPrefs.getBoolean(CUSTOM_DOCUMENTS_FOLDER_ACTIVATED, false)

    fun saveFixedCustomTextOrRequire(value: String?) =
        sharedPrefs.edit().putString(FIXED_CUSTOM_TEXT_OR_REQUIRE, value).apply()

    /**
     * When no mode has been saved this yields "Fixed", so getPreferenceWidget takes the fixed-text
     * branch by default.
     */
    private val fixedCustomTextOrRequire: String?
        get() = sharedPrefs.getString(FIXED_CUSTOM_TEXT_OR_REQUIRE, "Fixed")

    fun saveSignatureFixedCustomText(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_FIXED_CUSTOM_TEXT, value).apply()

    /**
     * Unset or removed text reads as an empty string rather than null.
     */
    private val signatureFixedCustomText: String
        get() = sharedPrefs.getString(SIGNATURE_FIXED_CUSTOM_TEXT, null) ?: ""

    // Path of signed documents
    fun saveCustomSignedDocumentsRelativeFolderPath(value: String?) =
        sharedPrefs.edit().putString(CUSTOM_SIGNED_DOCUMENTS_RELATIVE_FOLDER_PATH, value).apply()

    val customSignedDocumentsRelativeFolderPath: String?
        get() = sharedPrefs.getString(CUSTOM_SIGNED_DOCUMENTS_RELATIVE_FOLDER_PATH, null)

    // Path of pending documents
    fun saveCustomPendingDocumentsRelativeFolderPath(value: String?) =
        sharedPrefs.edit().putString(CUSTOM_PENDING_DOCUMENTS_RELATIVE_FOLDER_PATH, value).apply()

    val customPendingDocumentsRelativeFolderPath: String?
        get() = sharedPrefs.getString(CUSTOM_PENDING_DOCUMENTS_RELATIVE_FOLDER_PATH, null)

    // Pattern to use when storing signed documents
    fun saveDocumentSignedSaveRenameDateFormat(value: String?) =
        sharedPrefs.edit().putString(SIGNED_DOCUMENT_RENAME_DATE_FORMAT, value).apply()

    val documentSignedSaveRenameDateFormat: String?
        get() = sharedPrefs.getString(SIGNED_DOCUMENT_RENAME_DATE_FORMAT, null)

    fun saveSignedDocumentRenameExpression(value: String?) =
        sharedPrefs.edit().putString(SIGNED_DOCUMENT_RENAME_EXPRESSION, value).apply()

    val signedDocumentRenameExpression: String?
        get() = sharedPrefs.getString(SIGNED_DOCUMENT_RENAME_EXPRESSION, null)

    fun saveSignedDocumentRelativePath(value: String?) =
        sharedPrefs.edit().putString(SIGNED_DOCUMENT_RELATIVE_PATH, value).apply()

    val signedDocumentRelativePath: String?
        get() = sharedPrefs.getString(SIGNED_DOCUMENT_RELATIVE_PATH, null)

    // Certificate Password
    val certPasswordB64: String?
        get() = sharedPrefs.getString(SIGNATURE_CERT_PASSWORD_B64, null)

    fun saveCertPasswordB64(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_CERT_PASSWORD_B64, value).apply()

    // Certificate P12
    fun saveCertP12B64(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_CERT_P12_B64, value).apply()

    val certP12B64: String?
        get() = sharedPrefs.getString(SIGNATURE_CERT_P12_B64, null)

    // Encryption Key
    val encKeyB64: String?
        get() = sharedPrefs.getString(SIGNATURE_ENC_KEY_B64, null)

    fun saveEncKeyB64(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_ENC_KEY_B64, value).apply()

    // Default license
    val isDefaultLicenseB64: Boolean
        get() = sharedPrefs.getBoolean(IS_DEFAULT_LICENSE_B64, true)

    fun saveIsDefaultLicenseB64(value: Boolean) =
        sharedPrefs.edit().putBoolean(IS_DEFAULT_LICENSE_B64, value).apply()

    // License
    val licenseB64: String?
        get() = sharedPrefs.getString(LICENSE_B64, null)

    fun saveLicenseB64(value: String?) =
        sharedPrefs.edit().putString(LICENSE_B64, value).apply()

    // Signature author
    fun saveSignatureAuthor(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_AUTHOR, value).apply()

    val signatureAuthor: String?
        get() = sharedPrefs.getString(SIGNATURE_AUTHOR, null)

    // Signature location
    fun saveSignatureLocation(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_LOCATION, value).apply()

    val signatureLocation: String?
        get() = sharedPrefs.getString(SIGNATURE_LOCATION, null)

    // Signature reason
    fun saveSignatureReason(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_REASON, value).apply()

    val signatureReason: String?
        get() = sharedPrefs.getString(SIGNATURE_REASON, null)

    // Signature contact
    fun saveSignatureContact(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_CONTACT, value).apply()

    val signatureContact: String?
        get() = sharedPrefs.getString(SIGNATURE_CONTACT, null)

    // TSP activate
    fun saveTspActivate(value: Boolean) =
        sharedPrefs.edit().putBoolean(SIGNATURE_TSP_ACTIVATE, value).apply()

    val tspActivate: Boolean
        get() = sharedPrefs.getBoolean(SIGNATURE_TSP_ACTIVATE, false)

    // TSP Url
    fun saveTspUrl(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_TSP_URL, value).apply()

    // Signature gps activate
    fun saveGPSRequestActivate(value: Boolean) =
        sharedPrefs.edit().putBoolean(SIGNAURE_GPS_ACTIVATE, value).apply()

    val tspUrl: String?
        get() = sharedPrefs.getString(SIGNATURE_TSP_URL, null)

    // TSP User
    fun saveTspUser(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_TSP_USER, value).apply()

    val tspUser: String?
        get() = sharedPrefs.getString(SIGNATURE_TSP_USER, null)

    // TSP Password
    fun saveTspPasswordB64(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_TSP_PASSWORD_B64, value).apply()

    val tspPasswordB64: String?
        get() = sharedPrefs.getString(SIGNATURE_TSP_PASSWORD_B64, null)

    // Widget field fieldname
    fun saveWidgetFieldName(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_WIDGET_FIELD_FIELDNAME, value).apply()

    val widgetFieldName: String?
        get() = sharedPrefs.getString(SIGNATURE_WIDGET_FIELD_FIELDNAME, null)

    // Widget fixed page
    fun saveWidgetFixedPage(value: Int) =
        sharedPrefs.edit().putInt(SIGNATURE_WIDGET_FIXED_PAGE, value).apply()

    /**
     * The page defaults to 1, while the coordinates, gaps and sizes below default to 0.
     */
    val widgetFixedPage: Int
        get() = sharedPrefs.getInt(SIGNATURE_WIDGET_FIXED_PAGE, 1)

    // Widget fixed X
    fun saveWidgetFixedX(value: Int) =
        sharedPrefs.edit().putInt(SIGNATURE_WIDGET_FIXED_X, value).apply()

    val widgetFixedX: Int
        get() = sharedPrefs.getInt(SIGNATURE_WIDGET_FIXED_X, 0)

    // Widget fixed Y
    fun saveWidgetFixedY(value: Int) =
        sharedPrefs.edit().putInt(SIGNATURE_WIDGET_FIXED_Y, value).apply()

    val widgetFixedY: Int
        get() = sharedPrefs.getInt(SIGNATURE_WIDGET_FIXED_Y, 0)

    // Widget float text
    fun saveWidgetFloatText(value: String?) =
        sharedPrefs.edit().putString(SIGNATURE_WIDGET_FLOAT_TEXT, value).apply()

    val widgetFloatText: String?
        get() = sharedPrefs.getString(SIGNATURE_WIDGET_FLOAT_TEXT, null)

    // Widget float gap X
    fun saveWidgetFloatGapX(value: Int) =
        sharedPrefs.edit().putInt(SIGNATURE_WIDGET_GAP_X, value).apply()

    val widgetFloatGapX: Int
        get() = sharedPrefs.getInt(SIGNATURE_WIDGET_GAP_X, 0)

    // Widget float gap Y
    fun saveWidgetFloatGapY(value: Int) =
        sharedPrefs.edit().putInt(SIGNATURE_WIDGET_GAP_Y, value).apply()

    val widgetFloatGapY: Int
        get() = sharedPrefs.getInt(SIGNATURE_WIDGET_GAP_Y, 0)

    // Widget width
    fun saveWidgetWidth(value: Int) =
        sharedPrefs.edit().putInt(SIGNATURE_WIDGET_WIDTH, value).apply()

    val widgetWidth: Int
        get() = sharedPrefs.getInt(SIGNATURE_WIDGET_WIDTH, 0)

    // Widget height
    fun saveWidgetHeight(value: Int) =
        sharedPrefs.edit().putInt(SIGNATURE_WIDGET_HEIGHT, value).apply()

    val widgetHeight: Int
        get() = sharedPrefs.getInt(SIGNATURE_WIDGET_HEIGHT, 0)

    // Display custom text on signature
    fun displayCustomText(): Boolean =
        sharedPrefs.getBoolean(SIGNATURE_SHOW_CUSTOM_TEXT, false)

    fun setDisplayCustomText(value: Boolean) =
        sharedPrefs.edit().putBoolean(SIGNATURE_SHOW_CUSTOM_TEXT, value).apply()

    // Widget custom text
    val widgetCustomTextB64: String?
        get() = sharedPrefs.getString(SIGNATURE_WIDGET_CUSTOM_TEXT_B64, null)

    fun saveWidgetCustomTextB64(value: String) =
        sharedPrefs.edit().putString(SIGNATURE_WIDGET_CUSTOM_TEXT_B64, value).apply()
 
    // Widget manual ratio
    val widgetRatio: Int
        get() = sharedPrefs.getInt(SIGNATURE_WIDGET_MANUAL_RATIO, 2)

    // Custom text font size
    var signatureCustomTextFontSize: Int
        get() = sharedPrefs.getInt(SIGNATURE_CUSTOM_TEXT_FONT_SIZE, 8)
        set(value) = sharedPrefs.edit().putInt(SIGNATURE_CUSTOM_TEXT_FONT_SIZE, value).apply()

    // The ratio is stored truncated to an int
    fun saveSignatureWidgetRatio(value: Float) =
        sharedPrefs.edit().putInt(SIGNATURE_WIDGET_MANUAL_RATIO, value.toInt()).apply()

    /**
     * Stores the enum name as text; widgetType reads it back with valueOf, so the value must match
     * a SignplySDKWidgetType constant name exactly.
     */
    fun saveSignatureWidgetType(value: String) =
        sharedPrefs.edit().putString(SIGNATURE_WIDGET_TYPE, value).apply()

    // Widget type
    val widgetType: SignplySDKWidgetType
        get() {
            // An unset key falls back to Manual.
            val widgetType = sharedPrefs.getString(SIGNATURE_WIDGET_TYPE, null) ?: return SignplySDKWidgetType.Manual
            // valueOf throws IllegalArgumentException for any name that is not one of the enum's
            // constants, so an unexpected stored string surfaces as an exception here.
            return SignplySDKWidgetType.valueOf(widgetType)
        }

    // Open signed document automatically
    val signatureAutoOpen: Boolean
        get() = sharedPrefs.getBoolean(SIGNATURE_AUTO_OPEN, false)

    fun saveSignatureAutoOpen(value: Boolean) =
        sharedPrefs.edit().putBoolean(SIGNATURE_AUTO_OPEN, value).apply()

    // View last page
    val signatureViewLastPage: Boolean
        get() = sharedPrefs.getBoolean(SIGNATURE_VIEW_LAST_PAGE, false)

    fun saveSignatureViewLastPage(value: Boolean) =
        sharedPrefs.edit().putBoolean(SIGNATURE_VIEW_LAST_PAGE, value).apply()

    // Is first time running
    fun setOnBoardingLaunched() =
        sharedPrefs.edit().putBoolean(FIRST_TIME_LAUNCH, false).apply()

    /**
     * Reads true until setOnBoardingLaunched writes false; nothing in this class sets it back to
     * true.
     */
    val isFirstTimeLaunched: Boolean
        get() = sharedPrefs.getBoolean(FIRST_TIME_LAUNCH, true)

    // Current Main Activity Fragment
    fun saveCurrentFragment(currentFragmentEnum: CurrentFragmentEnum) =
        sharedPrefs.edit().putInt(CURRENT_FRAGMENT, currentFragmentEnum.ordinal).apply()

    /**
     * The stored ordinal indexes straight into values(), so reordering or removing
     * CurrentFragmentEnum constants changes which fragment a saved value maps to, and an ordinal
     * past the end throws; LOCAL is used when nothing was saved.
     */
    fun getCurrentFragment(): CurrentFragmentEnum =
        CurrentFragmentEnum.values()[sharedPrefs.getInt(CURRENT_FRAGMENT, CurrentFragmentEnum.LOCAL.ordinal)]

    // PSC Status Filter
    fun getPSCStatusFilter(): Set<String>? =
        sharedPrefs.getStringSet(PSC_STATUS_FILTER, setOf())?.toSet()

    /**
     * getPSCStatusFilter returns a copy made with toSet, so callers can change their set without
     * touching the one SharedPreferences holds; an unset key reads as an empty set.
     */
    fun savePSCStatusFilter(filterStatusSet: Set<String>) =
        sharedPrefs.edit().putStringSet(PSC_STATUS_FILTER, filterStatusSet).apply()

    // Custom App Title
    fun saveCustomAppTitle(title: String?) =
        sharedPrefs.edit().putString(CUSTOM_APP_TITLE, title).apply()

    fun getCustomAppTitle(): String? = sharedPrefs.getString(CUSTOM_APP_TITLE, null)

    /**
     * Unlike isAppCustomized, which also accepts the literal "default", this needs a title other
     * than "default"; an unset title makes both false.
     */
    val isAppCustomizedAndExternalClient: Boolean
        get() = getCustomAppTitle() != null && getCustomAppTitle() != "default"

    val isAppCustomized: Boolean
        get() = getCustomAppTitle() != null

    // Consumed Credits
    fun saveConsumedCredits(credits: Int) =
        sharedPrefs.edit().putInt(USER_CONSUMED_CREDITS, credits).apply()

    fun getConsumedCredits(): Int = sharedPrefs.getInt(USER_CONSUMED_CREDITS, 0)

    // Total Credits
    fun saveTotalCredits(credits: Int) =
        sharedPrefs.edit().putInt(USER_TOTAL_CREDITS, credits).apply()

    fun getTotalCredits(): Int = sharedPrefs.getInt(USER_TOTAL_CREDITS, 0)

    // User Email
    fun saveUserEmail(email: String?) =
        sharedPrefs.edit().putString(USER_EMAIL, email).apply()

    fun getUserEmail(): String? = sharedPrefs.getString(USER_EMAIL, null)

    // User Fullname
    fun saveUserFullname(fullname: String?) =
        sharedPrefs.edit().putString(USER_FULLNAME, fullname).apply()

    fun getUserFullname(): String? = sharedPrefs.getString(USER_FULLNAME, null)

    // Handle Face To Face Signatures - Notification Alert
    fun getFaceToFaceAcumSignatures(): Int =
        sharedPrefs.getInt(FACE_TO_FACE_ACUM_SIGNATURES, 0)

    fun getFaceToFaceAcumSignaturesThisMonth(): Int =
        sharedPrefs.getInt(FACE_TO_FACE_ACUM_SIGNATURES_THIS_MONTH, 0)

    /**
     * Increments the lifetime total and the monthly count, then alerts once the total reaches
     * ACUM_NOTIFICATION_ALERT.
     */
    fun increaseFaceToFaceAcumSignatures() {
        val acumSignatures = getFaceToFaceAcumSignatures()
        sharedPrefs.edit().putInt(FACE_TO_FACE_ACUM_SIGNATURES, acumSignatures + 1).apply()

        // The monthly count is zeroed only by handleFaceToFaceSignaturesYearMonth, which this
        // method does not call, so without that call the count keeps growing across months.
        val acumSignaturesThisMonth = getFaceToFaceAcumSignaturesThisMonth()
        sharedPrefs.edit().putInt(FACE_TO_FACE_ACUM_SIGNATURES_THIS_MONTH, acumSignaturesThisMonth + 1).apply()

        // The new total is compared, so with the threshold of 100 the alert fires on the step from
        // 99 to 100 and not on later increments while the total keeps rising.
        if ((acumSignatures + 1) == ACUM_NOTIFICATION_ALERT) {
            createNotificationChannel()
            showUpgradeToPRONotification()
        }
    }
    private fun createNotificationChannel() {
        // Notification channels exist only from Android O; below that NotificationCompat ignores
        // the channel id and nothing needs registering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.notification)
            val channel = NotificationChannel(GENERAL_NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = ""
            // Register the channel with the system
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not add a duplicate, so calling this
            // before each alert keeps one channel.
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun showUpgradeToPRONotification() {
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed because the activity is started from an application context, and
            // CLEAR_TASK replaces any existing task so MainActivity starts fresh.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("displayBillingDialog", true)
        }

        // FLAG_IMMUTABLE exists from API 23, and newer releases require a mutability flag; older
        // versions get no flags.
        val pendingIntentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingIntentFlag)
        val builder = NotificationCompat.Builder(context, GENERAL_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_baseline_workspace_premium_24)
            .setContentTitle(context.getString(R.string.signply_business))
            .setContentText(context.getString(R.string.free_plan_close_to_running_out))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
        with(NotificationManagerCompat.from(context)) {
            // Using the current time as the tag with a fixed id of 0 gives each alert its own
            // slot, so a new one does not replace an earlier one still shown.
            notify(System.currentTimeMillis().toString(), 0, builder.build())
        }
    }

    fun getFaceToFaceAcumSignaturesYearMonth(): Int =
        sharedPrefs.getInt(FACE_TO_FACE_ACUM_SIGNATURES_YEARMONTH, 0)

    /**
     * Also called by handleFaceToFaceSignaturesYearMonth; the value must use the same year times
     * 100 plus zero-based month form, or the next check resets the monthly count.
     */
    fun saveFaceToFaceYearMonth(yearMonth: Int) {
        sharedPrefs.edit().putInt(FACE_TO_FACE_ACUM_SIGNATURES_YEARMONTH, yearMonth).apply()
    }

    /**
     * Resets the monthly signature count when the stored year-month key differs from the current
     * one.
     */
    fun handleFaceToFaceSignaturesYearMonth() {
        val yearMonth = getFaceToFaceAcumSignaturesYearMonth()
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // Calendar.MONTH is zero-based, so the key is the year times 100 plus 0 for January
        // through 11 for December; January gives a value ending in 00 and December one ending in
        // 11.
        val currentYearMonth = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH)
        // Any mismatch, including the stored default 0 on a first run, zeroes the monthly counter
        // and records the current key; the lifetime total is left untouched.
        if (currentYearMonth != yearMonth) {
            sharedPrefs.edit().putInt(FACE_TO_FACE_ACUM_SIGNATURES_THIS_MONTH, 0).apply()
            saveFaceToFaceYearMonth(currentYearMonth)
        }
    }

    /**
     * Returns a per-install identifier, generating and persisting a random UUID the first time or
     * whenever the stored value is blank.
     */
    fun getLocalDeviceUUID(): String {
        val uuid = sharedPrefs.getString(LOCAL_DEVICE_GENERATED_UUID, "")
        if (null == uuid || uuid.isBlank()) {
            // Generate the UUID if not created
            val generatedUUID = UUID.randomUUID().toString()
            // apply updates the in-memory map immediately, so a second call before the disk write
            // sees this value and does not generate another.
            sharedPrefs.edit().putString(LOCAL_DEVICE_GENERATED_UUID, generatedUUID).apply()
            return generatedUUID
        }

        return uuid
    }

    // Sign from App associated Device UUID and URL
    fun saveSignFromAppDeviceUUID(uuid: String?) =
        sharedPrefs.edit().putString(SIGN_FROM_APP_DEVICE_UUID, uuid).apply()

    val signFromAppDeviceUUID: String?
        get() = sharedPrefs.getString(SIGN_FROM_APP_DEVICE_UUID, null)

    fun saveSignFromAppDeviceURL(url: String?) =
        sharedPrefs.edit().putString(SIGN_FROM_APP_DEVICE_URL, url).apply()

    val signFromAppDeviceURL: String?
        get() = sharedPrefs.getString(SIGN_FROM_APP_DEVICE_URL, null)

    val signFromAppDeviceURLParsed: String
        get() {
            // Maps the stored server address to an environment label by exact string match; an
            // unset or unrecognised address gives a single space rather than an empty string.
            val url = signFromAppDeviceURL ?: return " "

            return when (url) {
                "https://app-dev.example" -> "DEV"
                "https://app-sandbox.example" -> "SANDBOX"
                "https://app-pre.example" -> "PRE"
                "https://app-pro.example" -> "PRO"
                else -> " "
            }
        }

    fun saveSignFromAppDeviceAlias(alias: String?) =
        sharedPrefs.edit().putString(SIGN_FROM_APP_DEVICE_ALIAS, alias).apply()

    fun saveSignFromAppModeActivated(value: Boolean) =
        sharedPrefs.edit().putBoolean(SIGN_FROM_APP_MODE_ACTIVATED, value).apply()

    /**
     * Defaults to true, so once a device is associated, pending documents show unless this was
     * explicitly saved as false.
     */
    private val signFromAppModeActivated: Boolean
        get() = sharedPrefs.getBoolean(SIGN_FROM_APP_MODE_ACTIVATED, true)

    /**
     * Both conditions are needed: the mode switch alone shows nothing until alias, UUID and URL
     * are all stored.
     */
    fun shouldDisplayPendingDocuments(): Boolean =
        signFromAppModeActivated && this.isDeviceAssociatedWithSignFromApp

    /**
     * Returns false if the folder switch is off or either relative path is unset.
     */
    fun shouldDisplaySignedAndPendingDocuments(): Boolean =
        customDocumentsFolderActivate && customSignedDocumentsRelativeFolderPath != null && customPendingDocumentsRelativeFolderPath != null

    /**
     * Association means all three of alias, UUID and URL are stored; the mode flag plays no part
     * here, and a null save removes a key and so ends association.
     */
    val isDeviceAssociatedWithSignFromApp: Boolean
        get() = sharedPrefs.getString(SIGN_FROM_APP_DEVICE_ALIAS, null) != null &&
                sharedPrefs.getString(SIGN_FROM_APP_DEVICE_UUID, null) != null &&
                sharedPrefs.getString(SIGN_FROM_APP_DEVICE_URL, null) != null

    /**
     * Removes the three association keys and the mode flag in separate edits; afterwards
     * signFromAppModeActivated reads its default true again, so a later association starts with
     * the mode on.
     */
    fun disassociateDeviceSignFromApp() {
        sharedPrefs.edit().remove(SIGN_FROM_APP_DEVICE_ALIAS).apply()
        sharedPrefs.edit().remove(SIGN_FROM_APP_DEVICE_URL).apply()
        sharedPrefs.edit().remove(SIGN_FROM_APP_DEVICE_UUID).apply()
        sharedPrefs.edit().remove(SIGN_FROM_APP_MODE_ACTIVATED).apply()
    }

    // Get Signply Params based on Preferences
    fun getSignplyPreferenceParams(context: Context, uri: Uri, isPrivate: Boolean = false) : SignplySDKParams {
        // The context parameter shadows the injected application context and is used only to
        // resolve the display name from the Uri.
        val fileName = UriUtils.getNameFromUri(context, uri)
        // The same name feeds the file properties as the signed name and the common properties as
        // a title without extension.
        val fileProperties: SignplySDKFileProperties = getPreferenceFileProperties(uri, fileName)
        val commonProperties: SignplySDKCommonProperties = getPreferenceCommonProperties(isPrivate, fileName)
        // A missing license is passed as an empty string; every part is rebuilt from preferences
        // on each call, so changed settings apply to the next document.
        return SignplySDKParams(licenseB64 ?: "", fileProperties, getPreferenceWidget(), getPreferenceTSP(),
            getPreferenceCertificate(), getPreferenceExtra(), commonProperties)
    }

    // Signply Preferences
    private fun getPreferenceCommonProperties(isPrivate: Boolean, documentName: String): SignplySDKCommonProperties {
        val commonProperties = SignplySDKCommonProperties()
        commonProperties.saveOnPrivateStorage = isPrivate
        commonProperties.requestLocation = sharedPrefs.getBoolean(SIGNAURE_GPS_ACTIVATE, false)
        // substringBeforeLast keeps everything before the final dot, so "report.v2.pdf" becomes
        // "report.v2", and a name with no dot is used whole.
        commonProperties.title = documentName.substringBeforeLast(".")
        commonProperties.simulateTestingSignature = simulateTestingSignature
        return commonProperties
    }

    private fun getPreferenceFileProperties(uri: Uri, documentName: String): SignplySDKFileProperties {
        // The SDK receives the Uri in its string form.
        val fileProperties = SignplySDKFileProperties(uri.toString())
        // Every document is marked shareable regardless of any preference.
        fileProperties.isShareable = true
        fileProperties.signedName = documentName
        // Author, reason, location and contact stay null when not set.
        fileProperties.author = signatureAuthor
        fileProperties.reason = signatureReason
        fileProperties.location = signatureLocation
        fileProperties.contact = signatureContact
        return fileProperties
    }

    private fun getPreferenceWidget() : SignplySDKWidget {
        val widget = SignplySDKWidget()
        widget.widgetType = widgetType
        // The ratio is stored as an Int, so a saved 2.7 comes back here as 2.0, and with nothing
        // saved it is 2.0.
        widget.widgetManualRatio = widgetRatio.toFloat()
        widget.widgetFixedX = widgetFixedX
        widget.widgetFixedY = widgetFixedY
        widget.widgetFixedPage = widgetFixedPage
        widget.widgetFieldFieldName = widgetFieldName
        widget.widgetFloatGapX = widgetFloatGapX
        widget.widgetFloatGapY = widgetFloatGapY
        widget.widgetFloatText = widgetFloatText
        widget.widgetHeight = widgetHeight
        widget.widgetWidth = widgetWidth

        if (displayCustomText()) {
            val widgetCustomText = SignplySDKWidgetCustomText()
            // Fixed supplies the saved text and font size, Require leaves the text unset and asks
            // the SDK to request it, and any other value, including null, still adds one custom
            // text entry with only its defaults.
            val customTextMode = fixedCustomTextOrRequire
            if (customTextMode.equals("Fixed")) {
                widgetCustomText.text = signatureFixedCustomText
                widgetCustomText.fontSize = signatureCustomTextFontSize
            } else if (customTextMode.equals("Require")) {
                widgetCustomText.fontSize = signatureCustomTextFontSize
                widget.requestWidgetCustomText = true
            }
            // This single-entry list is replaced below whenever Base64 custom text is stored.
            widget.widgetCustomText = listOf(widgetCustomText)
        }

        // Stored as Base64 of alternating <Line Size="n"> / text</Line> segments
        val customTextB64 = widgetCustomTextB64
        // A stored Base64 value takes precedence over the list built above, even when decoding
        // fails and leaves the new list empty.
        if (customTextB64 != null) {
            val widgetCustomTextList = mutableListOf<SignplySDKWidgetCustomText>()
            try {
                val widgetCustomTextBytes = Base64.decode(customTextB64, Base64.DEFAULT)
                // Starts at 8 and carries the most recent size forward, so each text segment uses
                // the size parsed just before it.
                var lineSize = 8
                // Splitting on ">" skips the first piece, then treats odd pieces as size tags and
                // even pieces as text; for example <T><Line Size="10">Hi splits into <T, <Line
                // Size="10" and Hi, giving one entry with text Hi and size 10.
                widgetCustomTextBytes.toString(Charsets.UTF_8).split(">").forEachIndexed { index, line ->
                    if (index != 0) {
                        // Stripping the tag prefix and quotes leaves only the number; any
                        // non-numeric leftover makes toInt throw, which ends parsing through the
                        // catch but keeps the entries already added.
                        if (index % 2 == 1) lineSize = line.replace("<Line Size=", "").replace("\"", "").toInt()
                        if (index % 2 == 0) {
                            val text = line.replace("</Line", "")
                            widgetCustomTextList.add(SignplySDKWidgetCustomText(text, lineSize))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            widget.widgetCustomText = widgetCustomTextList
        }
        // Read by a literal key that has no matching constant or setter in this class.
        widget.isSignOnAllPages = sharedPrefs.getBoolean("signature-all-pages", false)
        return widget
    }

    private fun getPreferenceExtra(): SignplySDKExtra {
        val extra = SignplySDKExtra()
        // Pen width and colour use literal keys, with defaults of 10 and opaque black.
        extra.signatureThickness = sharedPrefs.getInt("signature-pen-width", 10)
        extra.signatureColorHex = sharedPrefs.getString("signature-color", "#FF000000").toString()
        extra.viewLastPage = signatureViewLastPage
        extra.autoOpen = signatureAutoOpen
        return extra
    }

    private fun getPreferenceTSP(): SignplySDKTSP {
        val tsp = SignplySDKTSP()
        tsp.tspActivate = tspActivate
        tsp.tspURL = tspUrl
        tsp.tspUser = tspUser
        // The TSP password is stored Base64-encoded and decoded here with DEFAULT flags; there is
        // no catch, so an invalid value throws out to the caller of getSignplyPreferenceParams.
        tspPasswordB64?.let { tsp.tspPassword = String(Base64.decode(it, Base64.DEFAULT), Charsets.UTF_8) }
        return tsp
    }

    private fun getPreferenceCertificate(): SignplySDKCertificate {
        val certificate = SignplySDKCertificate()
        val alias = getAliasSelectedUserCertificate()
        // The user-certificate prompt flag and the preselected alias are set even if the stored
        // P12 data below is missing or fails to decode.
        certificate.requestUserCertificate = isUserCertificateActivated
        certificate.defaultAliasUserCertificate = alias

        try {
            var certPassword: String? = null
            certPasswordB64.also {
                if (it != null) {
                    // Decoded with NO_WRAP, unlike the TSP password; a decoding error lands in the
                    // catch and leaves the certificate without a password, P12 or key.
                    certPassword = String(Base64.decode(it.toByteArray(Charsets.UTF_8), Base64.NO_WRAP), Charsets.UTF_8)
                }
            }

            // The P12 and encryption key are attached only when a non-blank password exists, so a
            // stored P12 without a password is never passed on.
            if (!certPassword.isNullOrBlank()) {
                certificate.signCertPassword = certPassword
                if (!(certP12B64.isNullOrBlank())) {
                    certificate.signCertP12B64 = certP12B64
                }
                if (!(encKeyB64.isNullOrBlank())) {
                    certificate.encKeyB64 = encKeyB64
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return certificate
    }

    fun saveAliasSelectedUserCertificate(alias: String?) {
        sharedPrefs.edit().putString(ALIAS_SELECTED_USER_CERTIFICATE, alias).apply()
    }

    fun getAliasSelectedUserCertificate(): String? {
        return sharedPrefs.getString(ALIAS_SELECTED_USER_CERTIFICATE, null)
    }

    /**
     * Key strings are the on-disk identity of each setting: changing a value orphans what users
     * already saved, and public constants are reachable from outside this class.
     */
    companion object {
        // Preferences
        private const val FIRST_TIME_LAUNCH = "first-time-launch"
        private const val CURRENT_FRAGMENT = "current-fragment"
        private const val PSC_STATUS_FILTER = "psc-status-filter"

        const val CUSTOM_APP_TITLE = "custom-app-title"

        private const val USER_CONSUMED_CREDITS = "user-consumed-credits"
        private const val USER_TOTAL_CREDITS = "user-total-credits"
        private const val USER_EMAIL = "user-email"
        private const val USER_FULLNAME = "user-fullname"

        private const val FACE_TO_FACE_ACUM_SIGNATURES = "face-to-face-acum-signatures"
        private const val FACE_TO_FACE_ACUM_SIGNATURES_THIS_MONTH = "face-to-face-acum-signatures-this-month"
        private const val FACE_TO_FACE_ACUM_SIGNATURES_YEARMONTH = "face-to-face-acum-signatures-yearmonth"
        const val MAX_SIGNATURE_PER_MONTH: Int = 150
        /**
         * Reaching this total triggers the upgrade notification in
         * increaseFaceToFaceAcumSignatures.
         */
        const val ACUM_NOTIFICATION_ALERT: Int = 100
        /**
         * Shared by the channel created on Android O and later and by the notification builder;
         * both must use the same id.
         */
        const val GENERAL_NOTIFICATION_CHANNEL_ID: String = "general_notification"

        // Folders
        const val CUSTOM_DOCUMENTS_FOLDER_ACTIVATED = "list-activate"
        const val CUSTOM_SIGNED_DOCUMENTS_RELATIVE_FOLDER_PATH = "list-signed-documents-path"
        const val CUSTOM_PENDING_DOCUMENTS_RELATIVE_FOLDER_PATH = "list-pending-documents-path"
        const val SIGNED_DOCUMENT_RENAME_DATE_FORMAT = "document-signed-save-rename-date-format"
        const val SIGNED_DOCUMENT_RENAME_EXPRESSION = "document-signed-save-rename-name"
        const val SIGNED_DOCUMENT_RELATIVE_PATH = "document-signed-save-path"

        // Certificates
        const val SIGNATURE_CERT_PASSWORD_B64 = "signature-cert-password-b64"
        const val SIGNATURE_CERT_P12_B64 = "signature-cert-p12-b64"
        const val SIGNATURE_ENC_KEY_B64 = "signature-enc-key-b64"
        const val ALIAS_SELECTED_USER_CERTIFICATE = "alias-selected-user-certificate"

        // License
        const val IS_DEFAULT_LICENSE_B64 = "is-default-license-b64"
        const val LICENSE_B64 = "license-b64"

        // Subscription
        const val IS_USER_SUBSCRIBED_WITH_GOOGLE = "is-user-subscribed"
        const val SUBSCRIPTION_REDEEM_CODE = "subscription-redeem-code"
        const val LAST_WEB_DOCUMENT_ID = "last-web-document-id"
        // Sign Options
        const val SIGNATURE_AUTHOR = "signature-author"
        const val SIGNATURE_LOCATION = "signature-location"
        const val SIGNATURE_REASON = "signature-reason"
        const val SIGNATURE_CONTACT = "signature-contact"
        // GPS
        const val SIGNAURE_GPS_ACTIVATE = "signature-gps-activate"
        // TSP
        const val SIGNATURE_TSP_ACTIVATE = "signature-tsp-activate"
        const val SIGNATURE_TSP_URL = "signature-tsp-url"
        const val SIGNATURE_TSP_USER = "signature-tsp-user"
        const val SIGNATURE_TSP_PASSWORD_B64 = "signature-tsp-password-b64"

        const val SIMULATE_TESTING_SIGNATURE = "simulate-testing-signature"

        // Widget Config
        const val SIGNATURE_WIDGET_MANUAL_RATIO = "signature-widget-ratio"
        const val SIGNATURE_WIDGET_TYPE         = "signature-widget-type"
        const val SIGNATURE_WIDGET_FIELD_FIELDNAME    = "signature-widget-field-fieldname"
        const val SIGNATURE_WIDGET_FIXED_PAGE = "signature-widget-fixed-page"
        const val SIGNATURE_WIDGET_FIXED_X    = "signature-widget-fixed-x"
        const val SIGNATURE_WIDGET_FIXED_Y    = "signature-widget-fixed-y"
        const val SIGNATURE_WIDGET_FLOAT_TEXT = "signature-widget-float-text"
        const val SIGNATURE_WIDGET_GAP_X      = "signature-widget-gap-x"
        const val SIGNATURE_WIDGET_GAP_Y      = "signature-widget-gap-y"
        const val SIGNATURE_WIDGET_WIDTH      = "signature-widget-width"
        const val SIGNATURE_WIDGET_HEIGHT     = "signature-widget-height"
        // Pdf Customized Text
        const val SIGNATURE_SHOW_CUSTOM_TEXT  = "signature-show-custom-text"
        const val SIGNATURE_WIDGET_CUSTOM_TEXT_B64 = "signature-widget-custom-text-b64"
        const val SIGNATURE_CUSTOM_TEXT_FONT_SIZE = "signature-custom-text-font-size"

        const val FIXED_CUSTOM_TEXT_OR_REQUIRE = "signature-author-or-require-as-custom-text"
        const val SIGNATURE_FIXED_CUSTOM_TEXT = "signature-fixed-custom-text"
        const val SELECTED_USER_CERTIFICATE_ACTIVATED = "signature-user-certificate-activate"

        private const val SIGN_FROM_APP_MODE_ACTIVATED = "preference-signature-signfromapp-activate"
        private const val SIGN_FROM_APP_DEVICE_ALIAS = "menos-alias"
        private const val SIGN_FROM_APP_DEVICE_UUID = "menos-identifier"
        private const val SIGN_FROM_APP_DEVICE_URL = "menos-url"

        private const val LOCAL_DEVICE_GENERATED_UUID = "device-generated-uuid"
        const val SIGNATURE_AUTO_OPEN = "signature-auto-open"
        const val SIGNATURE_VIEW_LAST_PAGE = "signature-view-last-page"
    }
}
