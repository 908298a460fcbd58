/*
 * Imports an INI configuration file that arrives as the intent's data URI and writes its values
 * into MyPreferences. onCreate calls handleCustomizationTxt, which first secures storage access in
 * a way that depends on the API level. Once access is granted, handleCustomization parses and
 * checks the file and asks the user to confirm. On confirmation, customizePreferences stores the
 * values and opens MainActivity. Denial, a bad file or refusal mostly ends in finish(), but the
 * settings dialog's OK button leaves the activity open.
 */
package com.symedor.signply.presentation.external

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.symedor.signply.R
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.main.MainActivity
import com.symedor.signply.util.CustomizationClient
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.ini4j.Ini

/**
 * Hilt generates Hilt_PreferencesCustomizationActivity on top of AppCompatActivity, so
 * myPreferences is injected by the time super.onCreate returns.
 */
@AndroidEntryPoint(androidx.appcompat.app.AppCompatActivity::class)
class PreferencesCustomizationActivity : Hilt_PreferencesCustomizationActivity() {

    /**
     * Read only in customizePreferences, which runs after onCreate, so it is always initialized
     * when used.
     */
    @Inject
    lateinit var myPreferences: MyPreferences

    companion object {
        /**
         * Passed to requestPermissions and matched in onRequestPermissionsResult, which ignores
         * any other request code.
         */
        const val REQUEST_STORAGE_CODE_PERMISSION = 200
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme runs before super.onCreate so the theme is in place before the window is built.
        setTheme(R.style.Theme_SIGNply)
        super.onCreate(savedInstanceState)
        // No content view is set, so this activity's UI is only dialogs and toasts.
        handleCustomizationTxt()
    }

    private fun handleCustomizationTxt() {
        // There are three API bands. M through Q (23 to 29) uses runtime permissions, R (30) and
        // up needs all-files access, and below M storage is granted at install. For example, API
        // 29 takes the first branch and API 33 the second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (hasWritePermissions()) {
                handleCustomization()
            } else {
                // This is asynchronous: the answer arrives in onRequestPermissionsResult, which
                // continues the flow.
                this.requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    REQUEST_STORAGE_CODE_PERMISSION
                )
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (hasManageStoragePermission()) {
                handleCustomization()
            } else {
                // Opens the system screen that grants all-files access to the package named in the
                // URI.
                val intent = Intent(
                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:com.symedor.signply")
                )
                // The launcher is registered during onCreate, as the Activity Result API requires
                // before the activity starts. The result code is ignored and access is rechecked
                // directly with isExternalStorageManager.
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                    if (Environment.isExternalStorageManager()) {
                        handleCustomization()
                    } else {
                        finish()
                    }
                }.launch(intent)
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M, storage permissions come with installation, so the file is read right away.
            handleCustomization()
        }
    }

    /**
     * Reached when a denial comes with no rationale to show, the state in which requestPermissions
     * would no longer prompt. The user is sent to the app's details screen instead.
     */
    private fun openSettingsForPermissions() {
        AlertDialog.Builder(this)
            .apply {
                setMessage(getString(R.string.request_permission))
                // OK opens app settings without finishing, so this activity stays behind that
                // screen.
                setPositiveButton(android.R.string.ok) { _, _ ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                // Cancel repeats the request text as a toast and closes the activity.
                setNegativeButton(android.R.string.cancel) { dialog, which ->
                    Toast.makeText(
                        this@PreferencesCustomizationActivity,
                        getString(R.string.request_permission),
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                }
            }
            .show()
    }

    /**
     * Only called inside the caller's SDK_INT >= R branch, which this annotation demands.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private fun hasManageStoragePermission(): Boolean = Environment.isExternalStorageManager()

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, although READ is requested alongside it.
     */
    private fun hasWritePermissions(): Boolean {
        val writePermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return writePermission == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE_CODE_PERMISSION) {
            // Only grantResults[0] counts, which is WRITE_EXTERNAL_STORAGE by the order of the
            // request array. An empty array, as from an interrupted request, falls to the branches
            // below.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleCustomization()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                // A denial with no rationale to show means the system will not ask again, so
                // settings are the only route. Otherwise the activity simply closes.
                openSettingsForPermissions()
            } else {
                finish()
            }
        }
    }

    /**
     * The dialog is not cancelable, so only its two buttons end it: Close finishes, and Confirm
     * overwrites the stored configuration.
     */
    private fun showDialogCancelConfirm(ini: Ini, info: String) {
        AlertDialog.Builder(this)
            .setNegativeButton(getString(R.string.close)) { _, _ ->
                finish()
            }
            .setPositiveButton(getString(R.string.confirm)) { _, _ ->
                customizePreferences(ini, info)
            }
            .setMessage(getString(R.string.want_override_config))
            .setCancelable(false)
            .create()
            .show()
    }

    private fun handleCustomization() {
        val uri = intent.data
        uri?.let { uriNotNull ->
            try {
                val inputStream = contentResolver.openInputStream(uriNotNull)
                // Ini parses the whole stream in its constructor. A failure to open or parse is
                // caught below.
                val ini = Ini(inputStream)
                // [General] info is mandatory, and a missing section, key or blank value rejects
                // the file. Its value becomes the custom app title.
                val info = ini["General"]?.get("info")
                if (info.isNullOrBlank()) {
                    Toast.makeText(this, "Archivo de configuración incorrecto", Toast.LENGTH_LONG)
                        .show()
                    finish()
                } else {
                    // When CustomizationClient.isExternal() is true, even a valid file is refused.
                    if (CustomizationClient.isExternal()) {
                        Toast.makeText(
                            this,
                            "No es posible realizar la configuración",
                            Toast.LENGTH_LONG
                        ).show()
                        finish()
                    } else {
                        showDialogCancelConfirm(ini, info)
                    }
                }
            } catch (e: Exception) {
                // Any exception gives the same message as a missing info key.
                Toast.makeText(this, "Archivo de configuración incorrecto", Toast.LENGTH_LONG)
                    .show()
                finish()
            }
        }

    }

    /**
     * Most keys are written only when present, so absent keys keep their stored values. The
     * exceptions are license-b64 and list-signed-documents-path, which are always written (null if
     * absent), and the default-license flag, which is always set to false.
     */
    private fun customizePreferences(ini: Ini, info: String) {
        myPreferences.saveCustomAppTitle(info)

        // Written even when null, and the license is marked non-default regardless of its value.
        myPreferences.saveLicenseB64(ini["General"]?.get("license-b64"))
        myPreferences.saveIsDefaultLicenseB64(false)

        // Flags are true only for exactly "1"; any other present value, such as "true", stores
        // false.
        ini["Behavior"]?.get("auto-sign")?.also {
            myPreferences.saveSignatureAutoOpen(it == "1")
        }
        ini["Behavior"]?.get("view-last-page")?.also {
            myPreferences.saveSignatureViewLastPage(it == "1")
        }

        ini["Widget"]?.get("widget-type")?.also {
            // Stored as the SignplySDKWidgetType name that MyPreferences.widgetType reads: "fixed" -> "Fixed"
            myPreferences.saveSignatureWidgetType(it.lowercase().replaceFirstChar(Char::uppercase))
        }
        // A blank or unparsable number is skipped and the previous value is kept. For example,
        // "1.5" stores 1.5f, while "abc" stores nothing.
        ini["Widget"]?.get("widget-manual-ratio")?.also {
            if (it.isNotBlank()) {
                it.toFloatOrNull()?.let { v -> myPreferences.saveSignatureWidgetRatio(v) }
            }
        }
        ini["Widget"]?.get("widget-field-fieldname")?.also {
            myPreferences.saveWidgetFieldName(it)
        }
        ini["Widget"]?.get("widget-fixed-page")?.also {
            if (it.isNotBlank()) {
                // Integer keys use toIntOrNull, so "2.5" is skipped rather than truncated to 2.
                it.toIntOrNull()?.let { v -> myPreferences.saveWidgetFixedPage(v) }
            }
        }
        ini["Widget"]?.get("widget-fixed-x")?.also {
            if (it.isNotBlank()) {
                it.toIntOrNull()?.let { v -> myPreferences.saveWidgetFixedX(v) }
            }
        }
        ini["Widget"]?.get("widget-fixed-y")?.also {
            if (it.isNotBlank()) {
                it.toIntOrNull()?.let { v -> myPreferences.saveWidgetFixedY(v) }
            }
        }
        ini["Widget"]?.get("widget-float-text")?.also {
            myPreferences.saveWidgetFloatText(it)
        }
        ini["Widget"]?.get("widget-float-gap-x")?.also {
            if (it.isNotBlank()) {
                it.toIntOrNull()?.let { v -> myPreferences.saveWidgetFloatGapX(v) }
            }
        }
        ini["Widget"]?.get("widget-float-gap-y")?.also {
            if (it.isNotBlank()) {
                it.toIntOrNull()?.let { v -> myPreferences.saveWidgetFloatGapY(v) }
            }
        }
        ini["Widget"]?.get("widget-width")?.also {
            if (it.isNotBlank()) {
                it.toIntOrNull()?.let { v -> myPreferences.saveWidgetWidth(v) }
            }
        }
        ini["Widget"]?.get("widget-height")?.also {
            if (it.isNotBlank()) {
                it.toIntOrNull()?.let { v -> myPreferences.saveWidgetHeight(v) }
            }
        }
        ini["Widget"]?.get("widget-custom-text-b64")?.also {
            myPreferences.saveWidgetCustomTextB64(it)
        }

        // Certificate values are stored exactly as read from the file; nothing here decodes them.
        ini["Certificate"]?.get("sign-cert-p12-b64")?.also {
            myPreferences.saveCertP12B64(it)
        }
        ini["Certificate"]?.get("sign-cert-password-b64")?.also {
            myPreferences.saveCertPasswordB64(it)
        }
        ini["Certificate"]?.get("enc-key-b64")?.also {
            myPreferences.saveEncKeyB64(it)
        }

        ini["Tsp"]?.get("tsp-activate")?.also {
            myPreferences.saveTspActivate(it == "1")
        }
        ini["Tsp"]?.get("tsp-user")?.also {
            myPreferences.saveTspUser(it)
        }
        ini["Tsp"]?.get("tsp-url")?.also {
            myPreferences.saveTspUrl(it)
        }
        ini["Tsp"]?.get("tsp-password-b64")?.also {
            myPreferences.saveTspPasswordB64(it)
        }

        ini["Properties"]?.get("properties-pdf-author")?.also {
            myPreferences.saveSignatureAuthor(it)
        }
        ini["Properties"]?.get("properties-pdf-reason")?.also {
            myPreferences.saveSignatureReason(it)
        }
        ini["Properties"]?.get("properties-pdf-contact")?.also {
            myPreferences.saveSignatureContact(it)
        }
        ini["Properties"]?.get("properties-pdf-location")?.also {
            myPreferences.saveSignatureLocation(it)
        }

        // "1" stores the save path, or null when the path is blank or missing. "0" clears it, and
        // any other value leaves it unchanged.
        ini["Document Signed"]?.get("document-signed-save-activate")?.also {
            if (it == "1") {
                val savePath = ini["Document Signed"]?.get("document-signed-save-path")
                if (savePath.isNullOrBlank()) {
                    myPreferences.saveSignedDocumentRelativePath(null)
                } else {
                    myPreferences.saveSignedDocumentRelativePath(savePath)
                }
            } else if (it == "0") {
                myPreferences.saveSignedDocumentRelativePath(null)
            }
        }

        // On "1", the date format is written even when its key is missing, storing null. "0"
        // clears both rename settings.
        ini["Document Signed"]?.get("document-signed-save-rename-activate")?.also {
            if (it == "1") {
                val renameName = ini["Document Signed"]?.get("document-signed-save-rename-name")
                if (renameName.isNullOrBlank()) {
                    myPreferences.saveSignedDocumentRenameExpression(null)
                } else {
                    myPreferences.saveSignedDocumentRenameExpression(renameName)
                }
                myPreferences.saveDocumentSignedSaveRenameDateFormat(
                    ini["Document Signed"]?.get("document-signed-save-rename-date-format")
                )
            } else if (it == "0") {
                myPreferences.saveSignedDocumentRenameExpression(null)
                myPreferences.saveDocumentSignedSaveRenameDateFormat(null)
            }
        }

        ini["List"]?.get("list-activate")?.also {
            myPreferences.saveCustomDocumentsFolderActivate(it == "1")
        }
        // Written unconditionally, so a missing key clears the stored signed-documents path.
        myPreferences.saveCustomSignedDocumentsRelativeFolderPath(
            ini["List"]?.get("list-signed-documents-path")
        )
        ini["List"]?.get("list-pending-documents-path")?.also {
            myPreferences.saveCustomPendingDocumentsRelativeFolderPath(it)
        }

        Toast.makeText(this, "Configuración realizada correctamente", Toast.LENGTH_LONG).show()

        // MainActivity is started, then this activity finishes so Back does not return to the
        // import flow.
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

}
