/*
 * Runs a PDF signing flow. It reads SignplySDKParams from the launching intent, renders the
 * document, captures a handwritten signature on a pad, optionally lets the user place and size a
 * widget, picks a certificate and starts signing in a coroutine. Saving the pad leads either to
 * the manual widget and acceptSignature, or straight to chooseCertificateAlias. The steps share
 * mutable state: the params (the password and custom text are written back), the JPEG signature
 * bytes, and the certificate chain and key. Results go back through setResult: RESULT_OK,
 * RESULT_FIRST_USER with a throwable, or -2 with a reject reason.
 */
package com.symedor.signplysdk.presentation

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.security.KeyChain
import android.security.KeyChainAliasCallback
import android.text.InputType
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.symedor.pdfium.PdfPasswordException
import com.symedor.signplysdk.R
import com.symedor.signplysdk.data.SignplySDKInvalidParamsException
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.data.SignplySDKRenderPDFException
import com.symedor.signplysdk.data.SignplySDKWidgetCustomText
import com.symedor.signplysdk.data.SignplySDKWidgetType
import pdfbinding.PdfLayoutBinding
import sign.PdfSigner
import signing.ui.LocationUpdater
import signing.ui.SignatureWidgetLayoutListener
import signing.ui.signPdf
import listener.MinPointsOKListener
import displayunits.DisplayUnits
import displayunits.PdfHeaderReader
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.security.PrivateKey
import java.security.cert.X509Certificate
import kotlin.math.roundToInt

/**
 * Single activity that owns the whole flow; every callback below runs on the main thread unless
 * stated otherwise.
 */
class SignplySDKLauncher : AppCompatActivity() {

    /**
     * Read from the intent in onCreate, and every other method reads it, so nothing may run before
     * that read succeeds. loadPdf, showPasswordDialog and showCustomTextDialog also write values
     * back into it.
     */
    lateinit var signplySDKParams: SignplySDKParams
    lateinit var binding: PdfLayoutBinding
    /**
     * Assigned only in onCreateOptionsMenu. cancelRequireSignature and showRequireSignatureView
     * read it and throw if they run before the menu has been created.
     */
    lateinit var menu: Menu

    /**
     * Nullable because getSystemService is cast to a nullable type, so every use goes through a
     * safe call.
     */
    var locationManager: LocationManager?= null
    /**
     * Best last-known fix, filled by requestLocation. It stays null when permission is missing or
     * no provider has a fix.
     */
    var lastLocation: Location?= null

    /**
     * Non-cancelable loading dialog shown by startSigning; onDestroy dismisses it if it is still
     * showing.
     */
    lateinit var signingDialog: Dialog

    /**
     * Padding passed to PdfSigner.isWidgetOnPage when the widget placement is checked.
     */
    var widgetPadding: Int = 0

    /**
     * Both this and privateKey are filled from KeyChain in loadKeyChainCertificate, and both stay
     * null when no user certificate is requested.
     */
    var certificateChain: Array<X509Certificate>? = null
    var privateKey: PrivateKey? = null
    /**
     * JPEG of the pad's bitmap, written by onSignatureSaved and reset to null in onCreate.
     */
    var signatureImageBytes: ByteArray? = null

    /**
     * Receives the pad's progress value, which drives the progress bar colour and whether save is
     * enabled.
     */
    val minPointsListener = MinPointsOKListener { progress: Int ->
        updateProgressBar(progress)
    }

    /**
     * Registered for network updates in requestLocation and removed again in startSigning and
     * onDestroy.
     */
    val locationListener: LocationUpdater = LocationUpdater(this)

    /**
     * Returns RESULT_OK with the signed document URI as the intent data, plus the optional
     * signature image URI and the configured default page index, then closes the activity.
     */
    fun onSigningFinished(result: Pair<Uri, Uri?>) {
        val resultIntent = Intent()
        resultIntent.data = result.first
        resultIntent.putExtra("signplySDKSignatureImageUri", result.second)
        resultIntent.putExtra("signplySDKIndexPage", signplySDKParams.commonProperties.renderDefaultIndexPage)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Order matters here. Params are read first, then the dialog is built, the PDF load starts,
     * and the pad and buttons are wired. The panel may auto-open only after the pad exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PdfLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The extra is read and cast twice; the first read only decides whether it is present. A
        // missing extra finishes with an invalid-params error, and a failing cast is caught and
        // reported the same way with its message. Both paths return early.
        try {
            (intent.getSerializableExtra("signplySDKParams") as SignplySDKParams?)?.let {
                signplySDKParams = intent.getSerializableExtra("signplySDKParams") as SignplySDKParams
            } ?: run {
                finishWithError(
                    SignplySDKInvalidParamsException("Incorrect SIGNply SDK params")
                )
                return
            }
        } catch (e: Throwable) {
            finishWithError(
                SignplySDKInvalidParamsException(e.message)
            )
            return
        }

        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager?

        signingDialog = Dialog(this).apply {
            // The user cannot dismiss this dialog; only code closes it.
            setCancelable(false)
            setContentView(R.layout.signply_sdk_loading_dialog)
            // Full width so the loading layout spans the screen, with the height following its
            // content.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        signatureImageBytes = null

        // Only starts rendering. Results come back later through the onPageChange, onLoad and
        // onError callbacks set in loadPdf.
        loadPdf()

        // The forced clear paints the pad white and disables save before any drawing. The
        // minimum-points listener is attached afterwards, in setupSignatureView.
        clearSignature(true)
        setupSignatureView()
        setupShowSignatureButton()

        setupRejectButton()

        signplySDKParams.extra.captureSignatureTitle?.let {
            binding.signatureLayout.titleText.text = it
        }

        setupCloseSignatureButton()

        setupSaveButton()
        setupClearButton()

        // Only the Manual widget type gets the accept and close buttons and an initial widget
        // size; other types go to certificate choice as soon as the pad is saved.
        if (signplySDKParams.widget.widgetType == SignplySDKWidgetType.Manual) {
            setupAcceptButton()
            // Initialize displayMetrics and relevant variables
            val displayMetrics = Resources.getSystem().displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val baseRatio = 0.25
            // Calculate width and height based on screen size and ratio
            val width = screenWidth * baseRatio
            // The widget starts at a quarter of the display width, with the height taken from the
            // ratio. For example, 1080 px wide with ratio 3 gives 270 × 90 px.
            val height = width / signplySDKParams.widget.widgetManualRatio

            // Find the ImageView using ViewBinding and set its size
            val widgetImage = binding.signatureWidget.widgetView
            val layoutParams = widgetImage.layoutParams
            layoutParams.width = width.roundToInt()
            layoutParams.height = height.roundToInt()
            binding.signatureWidget.widgetView.layoutParams = layoutParams
            setupCancelButton()
        }

        // With viewLastPage set, the panel is not opened automatically. The require-signature button
        // stays disabled until the last page is shown.
        if(signplySDKParams.extra.autoOpen) {
            if(!signplySDKParams.extra.viewLastPage) {
                showSignaturePanel()
            }
        }

        // Compared with == true, so a null setting keeps the default layout. The bottom panel is
        // emptied and refilled with the top panel first, then the overlay frame.
        if(signplySDKParams.commonProperties.captureSignatureButtonsTop == true) {
            binding.signatureLayout.bottomPanel.removeAllViews()
            binding.signatureLayout.bottomPanel.addView(binding.signatureLayout.topPanel)
            binding.signatureLayout.bottomPanel.addView(binding.signatureLayout.overlayFrame)
        }
    }

    override fun onDestroy() {
        // isInitialized covers the case where onCreate returned early on bad params, before the
        // dialog was built.
        if (::signingDialog.isInitialized && signingDialog.isShowing) {
            signingDialog.dismiss()
        }
        // Stops location delivery to the listener once the activity is being destroyed.
        locationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }

    fun setupShowSignatureButton() {
        // With viewLastPage the button starts disabled; updatePageSubtitle re-enables it once the
        // last page is shown.
        if (signplySDKParams.extra.viewLastPage) {
            binding.requireSignatureButton.background = ContextCompat.getDrawable(this, R.drawable.rounded_button_background_disabled)
            binding.requireSignatureButton.isEnabled = false
        }

        binding.requireSignatureButton.setOnClickListener { view ->
            showSignaturePanel()
        }
    }

    fun setupRejectButton() {
        // The reject button is shown only when showReject is set, and it is hidden otherwise.
        binding.rejectDocumentButton.visibility = if (signplySDKParams.extra.showReject) View.VISIBLE else  View.GONE

        binding.rejectDocumentButton.setOnClickListener { view ->
            showRejectDialog()
        }
    }

    fun setupAcceptButton() {
        binding.signatureWidget.okButton.setOnClickListener { view ->
            acceptSignature()
        }
    }
    fun setupCancelButton() {
        binding.signatureWidget.closeButton.setOnClickListener { view ->
            cancelRequireSignature()
        }
    }

    /**
     * Undoes the manual widget step: it shows the require button again, wipes the pad, slides the
     * panel out, hides the widget and restores the menu. The reject button returns after 250 ms,
     * the length of the slide animation.
     */
    fun cancelRequireSignature() {
        val requireSignatureView = binding.signatureWidget.container
        binding.requireSignatureButton.visibility = View.VISIBLE
        clearSignature(true)
        Handler(Looper.getMainLooper()).postDelayed({
            if (signplySDKParams.extra.showReject) {
                binding.rejectDocumentButton.visibility = View.VISIBLE
            }
        }, 250)
        animateSignaturePanel(false) // Perform the animation
        requireSignatureView.visibility = View.INVISIBLE // Finally set visibility to INVISIBLE
        // Share reappears only for shareable files, while accept and cancel are hidden again.
        menu.findItem(R.id.action_share).isVisible = signplySDKParams.fileProperties.isShareable
        menu.findItem(R.id.action_accept).isVisible = false
        menu.findItem(R.id.action_cancel).isVisible = false
    }

    fun acceptSignature() {
        val widgetContainer = binding.signatureWidget.container
        val currentPdfView = binding.pdfView
        // The placement check comes first. A widget off the page shows a toast and nothing else
        // happens.
        val isInRange: Boolean = PdfSigner.isWidgetOnPage(widgetContainer, currentPdfView, widgetPadding)
        if(!isInRange){
            Toast.makeText(this, getString(R.string.widget_box_position_incorrect), Toast.LENGTH_SHORT).show()
            return
        }
        // Custom text is asked for only when the flag is exactly true, and its dialog then calls
        // chooseCertificateAlias itself. Both other branches call chooseCertificateAlias, which
        // decides on its own whether to show the KeyChain picker.
        if (signplySDKParams.widget.requestWidgetCustomText == true) {
            showCustomTextDialog()
        } else if (signplySDKParams.certificate.requestUserCertificate) {
            chooseCertificateAlias()
        } else {
            chooseCertificateAlias()
        }
    }

    fun chooseCertificateAlias() {
        // With requestUserCertificate set, the system picker is shown for RSA keys with no issuer
        // or host filter, port -1 and the configured alias preselected, and signing continues from
        // the callback. Otherwise signing starts at once with no certificate loaded.
        if (signplySDKParams.certificate.requestUserCertificate) {
            // Si se requiere seleccionar un certificado, usa el KeyChain
            val aliasCallback = KeyChainAliasCallback { alias ->
                    // Carga el certificado seleccionado
                loadKeyChainCertificate(alias)
            }

            // Muestra el cuadro de diálogo de selección de certificado
            val keyTypes = arrayOf("RSA")
            KeyChain.choosePrivateKeyAlias(
                this,
                aliasCallback,
                keyTypes,
                null,
                null,
                -1,
                signplySDKParams.certificate.defaultAliasUserCertificate
            )
        } else {
            startSigning()
        }
    }

    /**
     * Loads the chain and private key for the chosen alias. The KeyChain callback may run off the
     * main thread and KeyChain lookups can block, so the UI step is posted to the main thread only
     * after both are loaded.
     */
    fun loadKeyChainCertificate(alias: String?)  {
        // A null alias means the picker was dismissed. Signing does not start then.
        if (alias != null) {
            // Si se seleccionó un alias, carga el certificado desde KeyChain
            certificateChain = KeyChain.getCertificateChain(this, alias)
            privateKey = KeyChain.getPrivateKey(this, alias)
        } else {
            return
        }

        // Una vez que se carga el certificado, continúa en el hilo de la UI
        runOnUiThread {
            onCertificateReady()
        }
    }

    fun onCertificateReady() {
        startSigning()
    }


    /**
     * Acts only when the manual widget container is visible. It swaps share for accept and cancel
     * in the menu and adds a SignatureWidgetLayoutListener to the PDF view's layout. Each call
     * adds another listener; the method runs after a save and on every orientation change.
     */
    fun showRequireSignatureView() {
        val requireSignatureView = binding.signatureWidget.container
        if (requireSignatureView.visibility == View.VISIBLE) {
            // Update the menu while the widget is visible
            menu.findItem(R.id.action_share).isVisible = false
            menu.findItem(R.id.action_accept).isVisible = true
            menu.findItem(R.id.action_cancel).isVisible = true
            binding.pdfView.viewTreeObserver.addOnGlobalLayoutListener(
                SignatureWidgetLayoutListener(this)
            )
        }
    }

    /**
     * Share sends the configured path, parsed as a URI, with the PDF MIME type. If starting the
     * activity throws, a long toast reports the error. Accept and cancel reuse the widget
     * handlers. Unknown items go to the superclass, and handled items return true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                try {
                    val share = Intent()
                    share.action = Intent.ACTION_SEND
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(signplySDKParams.fileProperties.path))
                    share.type = "application/pdf"
                    startActivity(share)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, getString(R.string.sdk_share_document_error), Toast.LENGTH_LONG).show()
                }
            }
            R.id.action_cancel -> {
                cancelRequireSignature()
            }
            R.id.action_accept -> {
                acceptSignature()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * The toolbar up arrow goes through the back path. With no result set, the caller receives
     * RESULT_CANCELED.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Compares the last known fix from each enabled provider and keeps the one with the smallest
     * accuracy radius; for example, a 5 m fix beats a 30 m fix. Returns null when no provider has
     * a fix.
     */
    fun getBestLocation(): Location? {
        var bestLocation: Location? = null
        locationManager?.getProviders(true)?.forEach {
            val location: Location? = locationManager?.getLastKnownLocation(it)
            if (location != null && (bestLocation == null || location.accuracy < bestLocation!!.accuracy)) {
                bestLocation = location
            }
        }
        return bestLocation
    }

    fun animateSignaturePanel(isOpening: Boolean) {
        // The pad slides vertically by its own height: opening moves it from that height to 0, and
        // closing moves it from 0 to that height. fillAfter keeps it drawn at the end position, so
        // a closed pad stays shifted down by its height.
        val startY = if (isOpening) binding.signatureLayout.container.height.toFloat() else 0f
        val endY = if (isOpening) 0f else binding.signatureLayout.container.height.toFloat()

        val slideAnimation = TranslateAnimation(0f, 0f, startY, endY).apply {
            duration = 250
            fillAfter = true
        }
        binding.signatureLayout.container.startAnimation(slideAnimation)

        // Handle z-order and opacity based on opening/closing state
        if (isOpening) {
            // While the pad is open, the PDF view is disabled and dimmed to half opacity so it
            // takes no input behind the pad. Closing re-enables it, restores full opacity and
            // brings it back to the front.
            binding.signatureLayout.container.bringToFront()
            binding.pdfView.isEnabled = false
            binding.pdfView.alpha = 0.5f
        } else {
            binding.pdfView.bringToFront()
            binding.pdfView.isEnabled = true
            binding.pdfView.alpha = 1.0f
        }
    }
    fun showAnimatedPanel() {
        animateSignaturePanel(true) // Open panel with animation
    }

    /**
     * Request code 200 ties this call to onRequestPermissionsResult, which calls requestLocation
     * once permission is granted. Without the requestLocation setting, nothing is asked for.
     */
    fun requestLocationIfNeeded() {
        if (signplySDKParams.commonProperties.requestLocation) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    200
                )
            } else {
                requestLocation()
            }
        }
    }

    /**
     * Both buttons hide at once. The slide starts after 250 ms and the location request after 500
     * ms.
     */
    fun showSignaturePanel() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            showAnimatedPanel()
        }, 250)
        handler.postDelayed({
            requestLocationIfNeeded()
        }, 500)
        binding.requireSignatureButton.visibility = View.GONE
        binding.rejectDocumentButton.visibility = View.GONE
    }

    /**
     * Turns the pad drawing into the widget preview and stores a JPEG of it, then continues
     * according to the widget type.
     */
    fun onSignatureSaved() {
        animateSignaturePanel(false)

        val imageView: ImageView = binding.signatureWidget.widgetView
        val largeBitmap: Bitmap = binding.signatureLayout.signatureView.bitmap
        val largeBitmapWidth: Int = largeBitmap.width
        val largeBitmapHeight: Int = largeBitmap.height

        // Create a new bitmap with transparent background
        val newBitmap: Bitmap = Bitmap.createBitmap(largeBitmapWidth, largeBitmapHeight, Bitmap.Config.ARGB_8888)

        // Create a pixel array from the large bitmap
        val originalPixelData = IntArray(newBitmap.width * newBitmap.height)
        // Reads every pixel of the pad bitmap in row order. The stride equals the width, so the
        // array holds exactly width × height entries.
        largeBitmap.getPixels(originalPixelData, 0, newBitmap.width, 0, 0, newBitmap.width, newBitmap.height)

        // Copy the original pixels into the new bitmap
        newBitmap.setPixels(originalPixelData, 0, largeBitmapWidth, 0, 0, largeBitmapWidth, largeBitmapHeight)

        // Iterate through the pixel array and make white pixels transparent
        for (i in originalPixelData.indices) {
            // Only pure opaque white becomes 0, which is fully transparent. Anti-aliased
            // near-white pixels at the stroke edges keep their colour.
            if (originalPixelData[i] == Color.WHITE) {
                originalPixelData[i] = Color.alpha(0) // Set alpha to 0 for transparent color
            }
        }

        // Set the modified pixels back to the new bitmap
        newBitmap.setPixels(originalPixelData, 0, newBitmap.width, 0, 0, newBitmap.width, newBitmap.height)

        // Set the new bitmap as the image source for the ImageView
        imageView.setImageBitmap(newBitmap)

        // Marks capture as ended on the pad and records the end time in milliseconds.
        binding.signatureLayout.signatureView.apply {
            started = false
            endCapture = System.currentTimeMillis()
        }

        val signatureBitmap = binding.signatureLayout.signatureView.bitmap
        val signatureBytes = ByteArrayOutputStream()
        // The JPEG is made from the pad bitmap itself, not the transparent copy, so it keeps its
        // white background; JPEG stores no alpha in any case.
        signatureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, signatureBytes)
        signatureImageBytes = signatureBytes.toByteArray()

        // Manual shows the sized widget for placement and then waits for accept; other types go
        // straight to certificate choice.
        when(signplySDKParams.widget.widgetType){
            SignplySDKWidgetType.Manual -> {
                binding.signatureWidget.container.visibility = View.VISIBLE
                showRequireSignatureView()
            }
            else -> {
                chooseCertificateAlias()
            }
        }
    }

    /**
     * Save is always disabled, but the pad is wiped only when drawing has started or forceClear is
     * set. Wiping paints the bitmap white, drops the stored points and reports a point count of
     * zero to the pad's minimum-points listener.
     */
    fun clearSignature(forceClear: Boolean) {
        binding.signatureLayout.saveButton.isEnabled = false
        binding.signatureLayout.saveButton.background = ContextCompat.getDrawable(this, R.drawable.rounded_button_background_small_disabled)

        binding.signatureLayout.signatureView.apply {
            if (started || forceClear) {
                started = false
                bitmap?.eraseColor(Color.parseColor("#FFFFFF"))
                points?.clear()
                onMinPointsOKListener?.onPointCountChanged(0)
                invalidate()
                System.gc()
            }
        }
    }

    fun onClearButtonClicked() {
        clearSignature(true)
    }

    /**
     * Same restore as cancelRequireSignature, but only for the pad: the widget and menu are left
     * as they are.
     */
    fun closeSignaturePanel() {
        binding.requireSignatureButton.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            if (signplySDKParams.extra.showReject) {
                binding.rejectDocumentButton.visibility = View.VISIBLE
            }
        }, 250)
        animateSignaturePanel(false)
        clearSignature(true)
    }

    /**
     * Asks for a custom widget text. Cancel closes the dialog and the flow stops there. Accept
     * replaces any configured list with a single entry holding the entered text, then moves on to
     * certificate choice.
     */
    fun showCustomTextDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.alert_dialog_with_edittext, null)
        val editText = dialogLayout.findViewById<EditText>(R.id.editText)
        builder.setView(dialogLayout)

        with(builder) {
            setTitle(getString(R.string.add_custom_text_title))
            setMessage(getString(R.string.add_custom_text_message))
            setNegativeButton(getString(R.string.signply_sdk_cancel)) { dialog, which ->
                dialog.cancel()
            }
            setPositiveButton(getString(R.string.signply_sdk_accept)) { _, _ ->
                val customText = SignplySDKWidgetCustomText(
                    text = editText.text.toString()
                )

                // Keeps the font size of the first configured entry, or 8 if that entry has none.
                // With no configured entries, the constructor's default size stays.
                if (!signplySDKParams.widget.widgetCustomText.isNullOrEmpty()) {
                    customText.fontSize = signplySDKParams.widget.widgetCustomText?.get(0)?.fontSize ?: 8
                }

                signplySDKParams.widget.widgetCustomText = listOf(customText)
                chooseCertificateAlias()
            }
            show()
        }
    }

    /**
     * Non-cancelable, so the user must answer. Cancel finishes without setting a result. Accept
     * stores the password in the params and reloads the document. If the load fails again with
     * PdfPasswordException, handleRenderError reopens this dialog.
     */
    fun showPasswordDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.alert_dialog_with_edittext, null)
        val editText = dialogLayout.findViewById<EditText>(R.id.editText)
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        builder.setView(dialogLayout)
        builder.setCancelable(false)

        with(builder) {
            setTitle(getString(R.string.sdk_document_is_encrypted))
            setMessage(getString(R.string.sdk_insert_password))
            setNegativeButton(getString(R.string.signply_sdk_cancel)) { dialog, which ->
                dialog.cancel()
                finish()
            }
            setPositiveButton(getString(R.string.signply_sdk_accept)) { _, _ ->
                val password = editText.text.toString()
                signplySDKParams.fileProperties.password = password
                loadPdf()
            }
            show()
        }
    }

    /**
     * The throwable travels as a Serializable extra. RESULT_FIRST_USER (1) keeps errors apart from
     * RESULT_OK and the reject code -2.
     */
    fun finishWithError(throwable: Throwable) {
        val resultIntent = Intent()
        resultIntent.putExtra("signplySDKThrowable", throwable)
        setResult(Activity.RESULT_FIRST_USER, resultIntent)
        this.finish()
    }

    /**
     * Asks for a reject reason. The close button only dismisses the dialog.
     */
    fun showRejectDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.alert_dialog_with_edittext, null)
        val editText = dialogLayout.findViewById<EditText>(R.id.editText)
        builder.setView(dialogLayout)

        with(builder) {
            setTitle(getString(R.string.signply_sdk_document_reject_title))
            setMessage(getString(R.string.document_reject_message))
            setNegativeButton(getString(R.string.signply_sdk_close)) { dialog, which ->
                dialog.cancel()
            }
            setPositiveButton(getString(R.string.signply_sdk_reject)) { _, _ ->
                val infoText = editText.text.toString()
                // Reasons shorter than 4 characters after trimming get a toast. The dialog still
                // closes on the button press, so the user has to open it again.
                if (infoText.trim().length < 4) {
                    Toast.makeText(this@SignplySDKLauncher, getString(R.string.reject_restriction_message), Toast.LENGTH_LONG).show()
                    return@setPositiveButton
                }

                val resultIntent = Intent()
                resultIntent.putExtra("reject_reason", infoText)
                // -2 marks a rejection and is distinct from RESULT_OK (-1), RESULT_CANCELED (0)
                // and the error code 1.
                setResult(-2, resultIntent)
                finish()
            }
            show()
        }
    }

    /**
     * Stops location updates before signing, shows the blocking dialog and dims the PDF. signPdf
     * then runs in a new MainScope on the main dispatcher; the scope is not kept, so nothing in
     * this class cancels it.
     */
    fun startSigning() {
        locationManager?.removeUpdates(locationListener)

        signingDialog.show()
        binding.pdfView.alpha = 0.5f

        val coroutineScope = MainScope() // Use MainScope for UI-safe coroutines
        coroutineScope.launch { signPdf() }
    }

    fun requestLocation() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // When no provider has a fix, lastLocation keeps its earlier value.
                if (getBestLocation() != null) {
                    lastLocation = getBestLocation()
                }

                // The network provider with 0 ms and 0 m delivers every update to locationListener
                // until startSigning or onDestroy removes it.
                locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clamps the value to 0..100, then tints red below 30, yellow below 65 and green above 65. At
     * exactly 65 no branch matches, so the previous tint stays. Save is enabled from 30 using the
     * unclamped value, which gives the same result at both ends.
     */
    fun updateProgressBar(progress: Int) {
        val clampedProgress = if (progress < 0) 0 else if (progress > 100) 100 else progress

        binding.signatureLayout.progressBar.progress = clampedProgress

        when {
            clampedProgress < 30 -> binding.signatureLayout.progressBar.progressTintList = ColorStateList.valueOf(Color.RED)
            clampedProgress < 65 -> binding.signatureLayout.progressBar.progressTintList = ColorStateList.valueOf(Color.YELLOW)
            clampedProgress > 65 -> binding.signatureLayout.progressBar.progressTintList = ColorStateList.valueOf(Color.GREEN)
        }

        binding.signatureLayout.saveButton.isEnabled = (progress >= 30)
        val background = if (progress >= 30) {
            ContextCompat.getDrawable(this, R.drawable.rounded_button_background_small)
        } else {
            ContextCompat.getDrawable(this, R.drawable.rounded_button_background_small_disabled)
        }

        binding.signatureLayout.saveButton.background = background
    }

    /**
     * Lets the resize handle drag the widget's width while the height follows the ratio. The PDF
     * view's measured size is read once, when this method is called, and bounds every later drag.
     */
    fun setupTouchResize() {
        val realContainerWidth = binding.pdfView.measuredWidth
        val realContainerHeight = binding.pdfView.measuredHeight
        binding.signatureWidget.resizeButton.setOnTouchListener { view, motionEvent ->
            view.performClick()
            var touchCaptured = false
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> touchCaptured = true

                MotionEvent.ACTION_MOVE -> {
                    touchCaptured = true
                    // The finger's x is relative to the handle, so subtracting half the handle's
                    // width makes a touch at its centre add nothing. For example, a 40 px handle,
                    // x of 60 and a current width of 200 give 240.
                    val visibleWidth = binding.signatureWidget.widgetView.layoutParams.width

                    // Calculate the width increase from the touch movement
                    var widthIncrease = (motionEvent.x - view.measuredWidth / 2).roundToInt() + visibleWidth

                    // Calculate the height based on the new width and the desired aspect ratio
                    val heightIncrease = (widthIncrease / signplySDKParams.widget.widgetManualRatio).roundToInt()

                    // Ensure the new dimensions don't exceed the maximum allowed
                    if (widthIncrease > realContainerWidth - 50) {
                        widthIncrease = realContainerWidth - 50
                    }
                    // This check uses the height from before the width clamp. If that height is
                    // too tall, the width is reset to the largest value whose height fits. For
                    // example, a 1000 × 300 container with ratio 3 and width 900 gives height 300,
                    // which exceeds 250, so the width becomes 750.
                    if (heightIncrease > realContainerHeight - 50) {
                        widthIncrease = ((realContainerHeight - 50) * signplySDKParams.widget.widgetManualRatio).roundToInt()
                    }

                    // Ensure the new dimensions don't go below the minimum allowed
                    if (widthIncrease < DisplayUnits.dpToPx(this, 40f) * signplySDKParams.widget.widgetManualRatio) {
                        // The floor is 40 dp of height: the width never drops below 40 dp × ratio.
                        // The final height is always derived from the final width.
                        widthIncrease = (DisplayUnits.dpToPx(this, 40f) * signplySDKParams.widget.widgetManualRatio).roundToInt()
                    }
                    val newHeight = (widthIncrease / signplySDKParams.widget.widgetManualRatio).roundToInt()

                    // Apply the calculated dimensions
                    binding.signatureWidget.widgetView.layoutParams.width = widthIncrease
                    binding.signatureWidget.widgetView.layoutParams.height = newHeight
                    binding.signatureWidget.widgetView.requestLayout()

                }
            }
            // Returns true for down and move so the handle keeps receiving the gesture; other
            // actions return false.
            touchCaptured
        }

    }

    /**
     * Runs at creation and again on every configuration change, resizing the pad for the current
     * screen.
     */
    fun setupSignatureView() {
        val metrics = resources.displayMetrics

        // Calculate default maximum width and height based on screen size
        val desiredWidth = metrics.widthPixels - DisplayUnits.dpToPx(this, 16f)  // Reduce width by 16dp
        // Starts from half the screen height. potentialWidth holds ratio × height and is applied
        // as the pad's width.
        var desiredHeight = metrics.heightPixels * 0.5  // Default height to 50% of screen height

        // Calculate the width that matches the desired ratio
        var potentialWidth = (signplySDKParams.widget.widgetManualRatio * desiredHeight).toFloat()

        // If the calculated width exceeds the available width, scale both down to fit
        if (potentialWidth > desiredWidth) {
            // For example, 1080 × 2000 px at density 3 with ratio 3 gives height 1000 and width
            // 3000. The limit is 1080 − 48 = 1032, so the scale is 0.344 and the pad ends up 1032
            // × 344.
            val scaleFactor = desiredWidth / potentialWidth
            potentialWidth *= scaleFactor
            desiredHeight *= scaleFactor
        }

        // Update layout parameters with the calculated values
        val layoutParams = binding.signatureLayout.signatureView.layoutParams
        layoutParams.apply {
            height = desiredHeight.roundToInt()
            width = potentialWidth.roundToInt()
        }
        binding.signatureLayout.signatureView.layoutParams = layoutParams

        // Set listener, pen color and pen width
        binding.signatureLayout.signatureView.setOnMinPointsOKListener(minPointsListener)
        binding.signatureLayout.signatureView.setHexPenColor(signplySDKParams.extra.signatureColorHex)
        binding.signatureLayout.signatureView.setPenWidth(signplySDKParams.extra.signatureThickness.toFloat())
    }

    fun setupSaveButton() {
        binding.signatureLayout.saveButton.setOnClickListener { view ->
            onSignatureSaved()
        }
    }

    fun setupClearButton() {
        binding.signatureLayout.clearButton.setOnClickListener { view ->
            onClearButtonClicked()
        }
    }

    fun setupCloseSignatureButton() {
        binding.signatureLayout.closeButton.setOnClickListener { view ->
            closeSignaturePanel()
        }
    }

    /**
     * Both orientations re-run the widget menu and layout check. The pad is then cleared only if
     * drawing had started, and resized for the new screen size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Re-check the widget layout on landscape or portrait
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                showRequireSignatureView()
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                showRequireSignatureView()
            }
        }
        clearSignature(false)
        setupSignatureView()
    }

    /**
     * Stores the menu for later visibility changes. Share starts visible only for shareable files.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_launcher, menu)
        val shareMenuItem = menu.findItem(R.id.action_share)
        shareMenuItem?.isVisible = signplySDKParams.fileProperties.isShareable
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            200 -> {
                // Only code 200 from requestLocationIfNeeded is handled here. A denial leaves
                // location unrequested and shows no message.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * A path that fails to parse finishes with a render error. The action bar title is resolved
     * from the configured title and the URI. Rendering uses the configured start page,
     * annotations, spacing 1 and any stored password. onError goes to handleRenderError.
     */
    fun loadPdf() {
        val documentUri: Uri

        try {
            documentUri = Uri.parse(signplySDKParams.fileProperties.path)
        } catch (e: Exception) {
            finishWithError(
                SignplySDKRenderPDFException(e.message)
            )
            return
        }

        supportActionBar?.let {
            it.title = PdfSigner.resolveDisplayName(signplySDKParams.commonProperties.title, documentUri, this)
        }

        binding.pdfView.fromUri(documentUri)
            .defaultPage(signplySDKParams.commonProperties.renderDefaultIndexPage)
            .enableAnnotationRendering(true)
            .spacing(1)
            .password(signplySDKParams.fileProperties.password)
            .onPageChange { page, pageCount -> updatePageSubtitle(page, pageCount) }
            .onLoad { nbPages -> onRenderSuccess(nbPages) }
            .onError { error -> handleRenderError(error) }
            .load()
    }

    /**
     * A password error opens the password dialog instead of failing. Any other error finishes with
     * a render error whose message gains the stream's available byte count and the header read by
     * PdfHeaderReader. If reading the file throws, whatever was already appended is kept.
     */
    fun handleRenderError(error: Throwable) {
        if (error is PdfPasswordException) {
            showPasswordDialog()
        } else {
            error.printStackTrace()
            var errorMsg = error.message
            try {
                val inputStream: InputStream? = contentResolver.openInputStream(Uri.parse(signplySDKParams.fileProperties.path))
                if(inputStream !== null) {
                    val inputAvailable = inputStream.available()
                    errorMsg += "Size: $inputAvailable"
                    val header = PdfHeaderReader.readHeader(inputStream)
                    errorMsg += " Starts with %PDF-: $header"
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
            finishWithError(
                SignplySDKRenderPDFException(errorMsg)
            )
        }
    }

    /**
     * Pages arrive zero-based, so page 0 of 5 shows as 1 of 5. The last page is reached when page
     * + 1 equals pageCount.
     */
    fun updatePageSubtitle(page: Int, pageCount: Int) {
        val actualPage = page + 1
        supportActionBar?.let {
            it.subtitle = String.format(getString(R.string.signply_sdk_page_count), actualPage, pageCount)
        }

        // With viewLastPage, reaching the last page is what enables the require-signature button.
        if (signplySDKParams.extra.viewLastPage && actualPage == pageCount) {
            binding.requireSignatureButton.isEnabled = true
            binding.requireSignatureButton.background = ContextCompat.getDrawable(this, R.drawable.rounded_button_background)
        }
    }

    /**
     * Only logs the load; the page-change callback drives the subtitle.
     */
    fun onRenderSuccess(pageCount: Int) {
        Log.d("SIGNply_SDK", "PDF renderer success")
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
