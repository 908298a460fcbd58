/*
 * Receives a signing request from another app, hands the document to SignplySDKLauncher, and
 * returns the signed file, an error or a cancellation to the caller. onStart picks one of two
 * paths. When a SignplySDKParams extra is present, it is forwarded as is. Otherwise the legacy
 * path gets storage access for the Android version, then builds params from many string-keyed
 * extras in signExternal. Both paths share the getSignedDocument callback. On the legacy path, the
 * callback copies the result into a folder and name resolved from extras and MyPreferences, then
 * returns a FileProvider content URI. Callers see RESULT_OK, RESULT_CANCELED or code 1 with an
 * error message.
 */
package com.symedor.signply.presentation.external

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Environment.getExternalStorageDirectory
import android.provider.Settings
import android.util.Base64
import android.view.Menu
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import com.symedor.signply.R
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.local.LocalDocumentViewModel
import com.symedor.signply.presentation.utility.ensuranceDeletion
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.data.SignplySDKTSP
import com.symedor.signplysdk.data.SignplySDKWidgetCustomText
import com.symedor.signplysdk.data.SignplySDKWidgetType
import com.symedor.signplysdk.presentation.SignplySDKLauncher
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

@AndroidEntryPoint(androidx.appcompat.app.AppCompatActivity::class)
class ExternalIntentActivity : Hilt_ExternalIntentActivity() {
    companion object{
        private const val REQUEST_STORAGE_CODE_PERMISSION = 200
    }
    @Inject
    lateinit var myPreferences: MyPreferences

    /**
     * Holds the params read in onStart; it stays null on the legacy path, and the result callback
     * uses that to tell the two paths apart.
     */
    var signplySDKParams: SignplySDKParams? = null

    /**
     * Stops the request from being processed again on later onStart calls, such as when the
     * activity returns from the SDK launcher or from a settings screen.
     */
    private var wasDocumentHandled : Boolean = false
    private val viewModel by viewModels<LocalDocumentViewModel>()

    /**
     * Registered as a field initializer, so the callback is registered before the activity starts,
     * as the Activity Result API requires. The incoming result code is forwarded first, and each
     * branch below then replaces it with its own result.
     */
    private val getSignedDocument = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->

        setResult(activityResult.resultCode)
        val uri = activityResult.data?.data

        // A signed document is handled only when the launcher reports RESULT_OK and a URI; the
        // path decides how that URI is returned.
        if (uri != null && activityResult.resultCode == RESULT_OK) {
            if(signplySDKParams != null)
                handleExternalLaunchFromSignedUri(uri)
            else
                handleExternalLegacyLaunchFromSignedUri(uri)
        } else if (activityResult.resultCode == 1) {
            val throwable =
                activityResult.data?.extras?.getSerializable("signplySDKThrowable") as? Throwable
            // The view model receives the full throwable, or a plain Exception when none was sent,
            // while the caller gets only its message as a string extra.
            viewModel.handleSignplySDKError(throwable ?: Exception())
            val responseIntent = Intent().apply {
                putExtra("signplySDKThrowable", throwable?.message)
            }
            setResult(1, responseIntent)
            finish()
        }else if(activityResult.resultCode == RESULT_CANCELED){
            val responseIntent = Intent().apply {
                data = uri
            }
            setResult(RESULT_CANCELED, responseIntent)
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        if(!wasDocumentHandled){
            wasDocumentHandled = true
            // A failing or wrong-typed cast is swallowed and leaves the params null, so the
            // request falls back to the legacy extras.
            try {
                signplySDKParams = intent.getSerializableExtra("signplySDKParams") as? SignplySDKParams
            }catch (ex : Exception){
                ex.printStackTrace()
            }
            signplySDKParams?.let {
                handleExternalLaunch(it)
            }?: run {
                handleExternalLegacyLaunch()
            }
        }
    }

    /**
     * Forwards the caller's params unchanged; the file path is parsed into the intent data and
     * read access is granted so the launcher can open it.
     */
    private fun handleExternalLaunch(signplySDKParams: SignplySDKParams) {
        val intent = Intent(this, SignplySDKLauncher::class.java)
        intent.data = Uri.parse(signplySDKParams.fileProperties.path)
        intent.putExtra("signplySDKParams",signplySDKParams)
        intent.addFlags(
            Intent. FLAG_GRANT_READ_URI_PERMISSION
        )
        getSignedDocument.launch(intent)
    }

    /**
     * Each Android version has its own storage gate. From M up to, but not including, R, runtime
     * write and read permissions are needed. From R on, all-files access is needed. Below M,
     * permissions are granted at install time, so signing starts at once.
     */
    private fun handleExternalLegacyLaunch(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (hasWritePermissions()) {
                signExternal()
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    REQUEST_STORAGE_CODE_PERMISSION
                )
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (hasManageStoragePermission()) {
                signExternal()
            } else {
                val intent =
                    Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).setData(
                        Uri.parse("package:com.symedor.signply")
                    )
                val getLauncher =
                    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                        if (Environment.isExternalStorageManager()) {
                            signExternal()
                        } else {
                            // Finishing without setting a result gives the caller RESULT_CANCELED,
                            // the platform default.
                            finish()
                        }
                    }
                getLauncher.launch(intent)
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            signExternal()
        }
    }
    /**
     * Explains why storage access is needed and offers the app's settings page; cancelling shows a
     * toast and ends the request.
     */
    private fun openSettingsForPermissions(){
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.request_permission)
        builder.setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
            wasDocumentHandled = false
            val intentSettings = Intent()
            intentSettings.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intentSettings.data = uri
            startActivity(intentSettings)
        }
        builder.setNegativeButton(
            android.R.string.cancel
        ) { _: DialogInterface?, _: Int, ->
            Toast.makeText(
                this,
                R.string.request_permission,
                Toast.LENGTH_LONG
            ).show()
            finish()
        }
        builder.show()
    }
    private fun hasManageStoragePermission(): Boolean {
        return Environment.isExternalStorageManager()
    }

    private fun hasWritePermissions(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the write permission is rechecked, though read and write were both requested; a
        // denial leads to the settings dialog instead of a second prompt.
        if (requestCode == REQUEST_STORAGE_CODE_PERMISSION) {
            if (hasWritePermissions()) {
                signExternal()
            } else {
                openSettingsForPermissions()
            }
        }
    }
    /**
     * Builds a SignplySDKParams from the legacy extras and launches the SDK. Any exception,
     * including a failed path check or bad Base64, ends in result code 1 with an "error" message,
     * or "UNKNOWN ERROR" when the exception has none.
     */
    private fun signExternal() {
        try {
            val documentPath = intent.getStringExtra("document-path")
            val documentName = intent.getStringExtra("document-name")
            val path = getExternalStorageDirectory().path

            // A relative document-path is resolved under external storage. An absolute one already
            // under it is kept as is. With storage at /storage/emulated/0, "Download" and
            // "/storage/emulated/0/Download" both point to the same folder.
            var documentKeyPath = File(getExternalStorageDirectory().path, documentPath)
            if (documentPath != null) {
                if (documentPath.startsWith(path)) {
                    documentKeyPath = File(documentPath)
                }
            }

            val documentKeyUri = File(documentKeyPath, documentName)
            // Canonical paths are compared, so a name like "../x.pdf" that escapes external
            // storage is rejected before a URI is made for it.
            if (!documentKeyUri.isInside(getExternalStorageDirectory())) {
                throw IllegalArgumentException("Invalid document path")
            }
            val uriDoc = FileProvider.getUriForFile(
                this,
                this.packageName + ".fileprovider",
                documentKeyUri
            )
            // Starts from the view model's params for the content URI; from here each extra that
            // is present overrides one field, and absent extras keep the view model's values.
            val intentViewModel = viewModel.getLocalSignParams(uriDoc)

            // Refers to the same object as intentViewModel; changes made through either name end
            // up in the params that are launched.
            val intentSigningInstance = intentViewModel
            val licenseB64ExtraData = intent.getStringExtra("license")
            if (licenseB64ExtraData != null) {
                intentViewModel.license = licenseB64ExtraData
            }

            val checkB64License = intent.getStringExtra("license")
            // A missing or blank license is rejected only when the isDefaultLicenseB64 preference
            // is set; otherwise the license from the view model stays.
            if (checkB64License == null || checkB64License.isBlank()) {
                if (myPreferences.isDefaultLicenseB64) {
                    val mIntent = Intent().apply {
                        putExtra("error", "License not valid")
                    }
                    setResult(1, mIntent)
                    finish()
                    return
                }
            }

            val documentPassword = intent.getStringExtra("document-password")
            documentPassword?.let {
                intentViewModel.fileProperties.password = it
            }

            val widgetType = intent.getStringExtra("widget-type")
            widgetType?.let {
                // Unknown widget-type values are ignored and leave the view model's widget type
                // unchanged.
                when (it) {
                    "manual" -> {
                        intentSigningInstance.widget.widgetType = SignplySDKWidgetType.Manual
                    }
                    "field" -> {
                        intentSigningInstance.widget.widgetType = SignplySDKWidgetType.Field
                    }
                    "fixed" -> {
                        intentSigningInstance.widget.widgetType = SignplySDKWidgetType.Fixed
                    }
                    "float" -> {
                        intentSigningInstance.widget.widgetType = SignplySDKWidgetType.Float
                    }
                }
            }

            // These widget values are always set, using the defaults 2.0 ratio, 150 width and 75
            // height when the extras are absent.
            intentSigningInstance.widget.widgetManualRatio = intent.getFloatExtra("widget-ratio", 2.0f)

            val widgetSignAllPages = intent.getBooleanExtra("widget-sign-all-pages", false)
            if (widgetSignAllPages) {
                // Page 0 stands for all pages
                intentSigningInstance.widget.widgetFixedPage = 0
            }

            intentSigningInstance.widget.widgetWidth = intent.getIntExtra("widget-width", 150)

            intentSigningInstance.widget.widgetHeight = intent.getIntExtra("widget-height", 75)

            val emptysigFilenamePdf = intent.getStringExtra("emptysig-filename-pdf")
            emptysigFilenamePdf?.let {
                intentSigningInstance.widget.widgetFieldFieldName = it
            }

            val widgetFloatText = intent.getStringExtra("widget-float-text")
            widgetFloatText?.let {
                // A float text also forces the Float widget type, overriding any widget-type
                // extra.
                intentSigningInstance.widget.widgetType = SignplySDKWidgetType.Float
                intentSigningInstance.widget.widgetFloatText = it
            }

            intentSigningInstance.widget.widgetFloatGapX = intent.getIntExtra("widget-gap-x", 0)

            intentSigningInstance.widget.widgetFloatGapY = intent.getIntExtra("widget-gap-y", 0)

            intentSigningInstance.widget.widgetFixedPage = intent.getIntExtra("widget-page", 0)

            intentSigningInstance.widget.widgetFixedX = intent.getIntExtra("widget-x", 0)

            intentSigningInstance.widget.widgetFixedY = intent.getIntExtra("widget-y", 0)

            val widgetCustomText = intent.getStringExtra("widget-text-custom")
            widgetCustomText?.let {
                intentSigningInstance.widget.widgetCustomText = getSignplySDKWidgetCustomText(it)
            }

            // TSP settings are replaced only when the extra exists and is true; otherwise the view
            // model's TSP is left unchanged.
            val tspActivate = intent.hasExtra("tsp-activate")
            if (tspActivate) {
                if (intent.getBooleanExtra("tsp-activate", false)) {
                    val tspUrl = intent.getStringExtra("tsp-url")
                    val tspUser = intent.getStringExtra("tsp-user")
                    // The password arrives Base64-encoded and is turned into a String with the
                    // platform's default charset; invalid Base64 throws and reaches the outer
                    // catch.
                    val tspPasswordBytes = intent.getStringExtra("tsp-password-b64")?.let { Base64.decode(it, Base64.DEFAULT) }
                    val tspPassword = tspPasswordBytes?.let { String(it) }
                    val tspActivateValue = intent.getBooleanExtra("tsp-activate", false)
                    intentSigningInstance.tsp = SignplySDKTSP(tspActivateValue,tspUrl,tspUser,tspPassword)
                }
            }

            val propertiesAuthor = intent.getStringExtra("properties-author")
            propertiesAuthor?.let {
                intentViewModel.fileProperties.author = it
            }

            val propertiesReason = intent.getStringExtra("properties-reason")
            propertiesReason?.let {
                intentViewModel.fileProperties.reason = it
            }

            val propertiesContact = intent.getStringExtra("properties-contact")
            propertiesContact?.let {
                intentViewModel.fileProperties.contact = it
            }

            val propertiesLocation = intent.getStringExtra("properties-location")
            propertiesLocation?.let {
                intentViewModel.fileProperties.location = it
            }

            val signCertP12B64 = intent.getStringExtra("sign-cert-p12-b64")
            signCertP12B64?.let {
                intentSigningInstance.certificate.signCertP12B64 = it
            }

            val signCertPasswordB64 = intent.getStringExtra("sign-cert-password-b64")
            signCertPasswordB64?.let {
                // Decoded the same way as the TSP password.
                val password = Base64.decode(it, Base64.DEFAULT)
                intentSigningInstance.certificate.signCertPassword = String(password)
            }

            val encKeyB64 = intent.getStringExtra("enc-key-b64")
            encKeyB64?.let {
                intentSigningInstance.certificate.encKeyB64 = it
            }

            // hasExtra is checked so that an absent flag keeps the view model's value rather than
            // resetting it to false.
            val extraAutoSign = intent.hasExtra("auto-sign")
            if (extraAutoSign) {
                intentSigningInstance.extra.autoOpen = intent.getBooleanExtra("auto-sign", false)
            }

            val extraViewLastPage = intent.hasExtra("view-last-page")
            if (extraViewLastPage) {
                intentSigningInstance.extra.viewLastPage = intent.getBooleanExtra("view-last-page", false)
            }

            val extraTitle = intent.getStringExtra("title")
            extraTitle?.let {
                intentViewModel.commonProperties.title = it
            }


            val intentLauncher = Intent(
                this,
                SignplySDKLauncher::class.java
            )

            intentLauncher.putExtra(
                "signplySDKParams",
                intentViewModel
            )

            getSignedDocument.launch(intentLauncher)
        } catch (e: Exception) {
            val vIntent = Intent().apply {
                putExtra("error", e.message ?: "UNKNOWN ERROR")
            }
            setResult(1, vIntent)
            finish()
        }
    }

    /**
     * Decodes Base64 text and splits it on '>'. For the decoded text "<X><Line>A</Line>", the
     * chunks are "<X", "<Line", "A</Line" and "". Only index 2 is kept, and it becomes "A" once
     * "</Line" is removed. Each entry gets the fixed value 8, and any decode failure yields an
     * empty list.
     */
    private fun getSignplySDKWidgetCustomText(widgetCustomTextB64 : String) : List<SignplySDKWidgetCustomText>{
        try {
            val widgetCustomTextList : MutableList<SignplySDKWidgetCustomText>  = mutableListOf()
            val widgetCustomTextDecoded = Base64.decode(widgetCustomTextB64, Base64.DEFAULT)
            // Every second '>'-separated chunk after the first carries a line's text
            String(widgetCustomTextDecoded)
                .split(">")
                .forEachIndexed { index, s ->
                    if(index != 0 && index % 2 == 0){
                        widgetCustomTextList.add(
                            SignplySDKWidgetCustomText(
                                s.replace("</Line",""),
                                8
                            )
                        )
                    }
                }
            return widgetCustomTextList
        }catch (ex : Exception){
            ex.printStackTrace()
        }
        return listOf()
    }


    /**
     * On the params path, the SDK's own URI goes back to the caller unchanged, with read access
     * granted.
     */
    private fun handleExternalLaunchFromSignedUri(uri: Uri) {
        val returnIntent = Intent().apply {
            data = uri
            addFlags(
                Intent. FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        setResult(RESULT_OK, returnIntent)
        finish()
    }
    /**
     * On the legacy path, the signed file is copied only when the resolved folder or name differs
     * from the app's external files folder and the original name. After the copy, the temporary
     * file is removed. A content URI from this app's FileProvider is then returned.
     */
    private fun handleExternalLegacyLaunchFromSignedUri(uri: Uri) {
        try {
            var finalUri = uri
            val signedFolder = signedFolder
            val signedName = signedDocumentName

            val originPdfName = intent.getStringExtra("document-name")

            if (signedFolder != getExternalFilesDir(null) || signedName != originPdfName) {
                // toFile accepts only file-scheme URIs; any other scheme throws and is reported as
                // error code 1.
                val uriFile = uri.toFile()
                val newFile = File(signedFolder, signedName)
                if (!newFile.isInside(signedFolder)) {
                    throw IllegalArgumentException("Invalid signed document name")
                }
                // The target is deleted first because copyTo without overwrite fails when the file
                // already exists.
                newFile.delete()
                uriFile.copyTo(newFile)
                uriFile.ensuranceDeletion(this)
                finalUri = Uri.fromFile(newFile)
            }
            finalUri.path?.let { filePath ->
                val file = File(filePath)
                val contentUri = FileProvider.getUriForFile(this, "com.symedor.signply.fileprovider", file)
                val returnIntent = Intent().apply {
                    data = contentUri
                    addFlags(
                        Intent. FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                setResult(RESULT_OK, returnIntent)
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val vIntent = Intent().apply {
                putExtra("error", e.message ?: "UNKNOWN ERROR")
            }
            setResult(1, vIntent)
            finish()
        }
    }

    /**
     * The folder starts as the app's external files folder. save-document-signed-path moves it
     * under external storage. When the activate extra is "1" or a preference path is set, a
     * non-blank save-document-signed-path wins over the preference path.
     */
    private val signedFolder: File
        get() {
            var dir: File = getExternalFilesDir(null)!!
            val localFolderToSign: String? = intent.getStringExtra("save-document-signed-path")
            if (localFolderToSign != null) dir = File(
                getExternalStorageDirectory(),
                localFolderToSign
            )
            val activateExternalPath = intent.getStringExtra("document-signed-save-activate")
            val signedDocumentRelativePath = myPreferences.signedDocumentRelativePath
            if ((activateExternalPath != null && activateExternalPath == "1") || (!signedDocumentRelativePath.isNullOrEmpty())){
                val path: String = getExternalStorageDirectory().path
                localFolderToSign?.takeIf {
                    it.isNotBlank()
                }?.let {
                    dir = File(path, localFolderToSign)
                }?: signedDocumentRelativePath?.takeIf {
                    it.isNotBlank()
                }?.let{
                    dir = File(path, it)

                }
            }
            // Every resolved folder must be external storage itself or a folder under it, or
            // signing fails with an error result.
            if (!dir.isInside(getExternalStorageDirectory())) {
                throw IllegalArgumentException("Invalid signed document path")
            }
            if (!dir.exists()) {
                // mkdir creates only the last folder level; a missing parent leaves the folder
                // absent, and the later copy fails.
                dir.mkdir()
            }
            return dir
        }

    /**
     * The separator is added so that /sdcard/DocsX is not taken as being inside /sdcard/Docs;
     * equal canonical paths count as inside.
     */
    private fun File.isInside(base: File): Boolean {
        val basePath = base.canonicalPath
        val filePath = canonicalPath
        return filePath == basePath || filePath.startsWith(basePath + File.separator)
    }

    /**
     * Later sources replace earlier ones, in this order: document-name or a default name,
     * save-document-signed-name, the rename-expression preference, then the rename name (read only
     * when the rename-activate extra is present). Placeholders are replaced afterwards.
     */
    private val signedDocumentName: String get() {
        val pdfName = intent.getStringExtra("document-name") ?: "documento_firmado.pdf"
        var documentNewName = pdfName
        val localNameToSign: String? = intent.getStringExtra("save-document-signed-name")
        if (localNameToSign != null) documentNewName = localNameToSign
        val generalSignedDocumentRenameExpression = myPreferences.signedDocumentRenameExpression
        if (generalSignedDocumentRenameExpression != null) documentNewName = generalSignedDocumentRenameExpression
        val localRenameActivate = intent.getStringExtra("document-signed-save-rename-activate")
        if (localRenameActivate != null) {
            val localRenameName = intent.getStringExtra("document-signed-save-rename-name")
            if (localRenameName != null) documentNewName = localRenameName
        }

        // The token takes the original name without a trailing ".pdf". With document-name
        // "contract.pdf" and "##PDFFileName##_signed.pdf", the result is "contract_signed.pdf".
        if (documentNewName.contains("##PDFFileName##")) {
            val vPDFFileName = pdfName.removeSuffix(".pdf")
            documentNewName =
                documentNewName.replace("##PDFFileName##", vPDFFileName)
        }
        if (documentNewName.contains("##V_FECHA##")) {
            // The date pattern comes from the intent when present, otherwise from preferences, and
            // is applied with Locale.ROOT. An invalid or null pattern throws, is logged, and
            // leaves the token in the name.
            try {
                val documentSignedSaveRenameDateFormat = myPreferences.documentSignedSaveRenameDateFormat
                val localDateFormat: String? = intent.getStringExtra("document-signed-save-rename-date-format")
                val sFormatoFechaFirma = localDateFormat ?: documentSignedSaveRenameDateFormat
                @SuppressLint("SimpleDateFormat") val simpleDateFormat =
                    SimpleDateFormat(sFormatoFechaFirma, Locale.ROOT)
                val currentDate = simpleDateFormat.format(Date())
                documentNewName =
                    documentNewName.replace("##V_FECHA##", currentDate)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return documentNewName
    }

    /**
     * Inflates the shared menu but hides the filter item, which this screen does not use.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_psc, menu)
        menu.findItem(R.id.action_filter_psc)?.let {
            it.isVisible = false
        }
        return true
    }
}
