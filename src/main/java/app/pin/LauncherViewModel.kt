/*
 * Holds the signing screen's state as one immutable LauncherState, replaced through copy on every
 * change, plus a stream of one-shot actions. onEvent turns UI events into state changes or emitted
 * actions. OnPositionSignatureClick shows the box and the Update events move and resize it.
 * SignClickEvent checks that the box is visible before opening the PIN dialog. OnPinAdded
 * registers the password dialog handler and opens the card dialog, and OnTagDiscovered starts
 * signWithDniJob on IO. signDocument reads the box position, box size and document password from
 * state, so those must be set first; it checks the license, maps the box to PDF page coordinates,
 * signs and returns the output URI.
 */
package app.pin

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.symedor.pdfium.PdfPasswordException
import com.symedor.pdfium.pdfviewer.PDFView
import com.symedor.signplysdk.data.CoordinatesESS
import com.symedor.signplysdk.data.SignplySDKInvalidLicenseException
import com.symedor.signplysdk.data.SignplySDKSignPDFException
import com.symedor.signplysdkdni.data.SignplySdkDniParams

import es.gob.fnmt.dniedroid.gui.PasswordUI

import java.io.File
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.UUID

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

import biodata.EssCertificate
import biodata.LicenseValidator
import biodata.SignRequest
import biodata.SignatureAdvanced
import app.pdfsign.PdfSigner
import sign.PdfSigner.isOffsetVisible
import license.LicenseTracker

class LauncherViewModel : ViewModel() {
    /**
     * Being internal lets code in this module write the state, while state gives everyone else a
     * read-only view.
     */
    internal val mutableState = MutableStateFlow(LauncherState())
    val state = mutableState.asStateFlow()

    /**
     * With no replay and no buffer, emit suspends until the current collectors take the action,
     * and an action emitted with no collector is lost.
     */
    internal val mutableEvents = MutableSharedFlow<ActionBase>()
    val events = mutableEvents.asSharedFlow()

    /**
     * Must be called from a coroutine, and the signing step itself moves to Dispatchers.IO. Throws
     * on a failed license check or an empty output file; otherwise returns a file URI in the app's
     * external files folder.
     */
    internal suspend fun signDocument(
        params: SignplySdkDniParams,
        context: Context,
        pdfView: PDFView,
        privateKey: PrivateKey,
        chainX509Certificates: Array<X509Certificate>,
        graphicsImage: ByteArray?
    ): Uri {
        // Only result 1 lets signing continue. Results 2, 3 and 5 throw with their own messages,
        // and any other value throws the generic one.
        val licenseResult = LicenseValidator().validateLicense(params.licenseBase64, context.packageName)
        when (licenseResult.result) {
            1 -> Unit
            2 -> throw SignplySDKInvalidLicenseException("Corrupted license")
            3 -> throw SignplySDKInvalidLicenseException("Expired license")
            5 -> throw SignplySDKInvalidLicenseException("Bad package name license")
            else -> throw SignplySDKInvalidLicenseException("Invalid license")
        }

        val originalUri = Uri.parse(params.uriString)
        // Uses the display name from the content resolver with \ / : * ? " < > | replaced by
        // underscores, so a/b.pdf becomes a_b.pdf. If the query throws or yields null, a random
        // UUID name ending in .pdf is used instead.
        var fileName = try {
            context.contentResolver.query(originalUri, null, null, null, null)?.use { cursor ->
                val columnIndex = cursor.getColumnIndex("_display_name")
                cursor.moveToFirst()
                Regex("[\\\\/:*?\"<>|]").replace(cursor.getString(columnIndex)!!, "_")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: (UUID.randomUUID().toString() + ".pdf")

        // Pick a name that does not exist yet in the output folder
        val folder = context.getExternalFilesDir(null)!!
        // Collision loop: if doc.pdf exists, it tries doc(1).pdf, then doc(2).pdf, until it finds
        // a free name.
        val baseName = fileName.substringBeforeLast(".")
        val extension = fileName.substringAfterLast(".", "")
        var file = File(folder, fileName)
        var index = 1
        while (file.exists()) {
            fileName = "$baseName($index).$extension"
            file = File(folder, fileName)
            index++
        }
        val signedFile = File(folder, fileName)

        // Translate the signature box from view coordinates to PDF page coordinates
        val boxPosition = state.value.signatureBoxPosition
        val boxSize = state.value.signatureBoxSize
        val pdfFile = pdfView.pdfFile
        val boxWidth = boxSize.width
        val height = boxSize.height.toFloat()
        // The view offsets are subtracted, so with currentXOffset -200 and a box x of 50, the left
        // edge sits at 250 in the scaled document.
        val left = -pdfView.currentXOffset + boxPosition.x
        val top = -pdfView.currentYOffset + boxPosition.y
        val bottom = top + height
        // The page is chosen from the box's bottom edge, so a box that straddles two pages is
        // mapped onto the lower one.
        val page = pdfFile.getPageAtOffset(bottom, pdfView.zoom)
        val scaledPageSize = pdfFile.getScaledPageSize(page, pdfView.zoom)
        val pageX = pdfFile.getSecondaryPageOffset(page, pdfView.zoom).roundToInt()
        val pageY = pdfFile.getPageOffset(page, pdfView.zoom).roundToInt()
        val rotation = pdfFile.getPageRotation(page)
        val right = boxWidth + left
        // topRight takes the top edge (bottom - height) and bottomLeft takes the bottom edge. Both
        // are mapped with rotate argument 0, and page rotation is handled below.
        var topRight = pdfFile.mapDeviceCoordsToPage(
            page, pageX, pageY, scaledPageSize.width.roundToInt(), scaledPageSize.height.roundToInt(),
            0, right.roundToInt(), (bottom - height).roundToInt()
        )
        var bottomLeft = pdfFile.mapDeviceCoordsToPage(
            page, pageX, pageY, scaledPageSize.width.roundToInt(), scaledPageSize.height.roundToInt(),
            0, left.roundToInt(), bottom.roundToInt()
        )
        // For rotation 1, each point (x, y) becomes (y, pageHeight - x); with a page height of
        // 842, (100, 200) becomes (200, 742).
        if (rotation == 1) {
            val pageSizePoint = pdfView.pdfFile.getPageSizePoint(page)
            bottomLeft.set(bottomLeft.y, pageSizePoint.height() - bottomLeft.x)
            topRight.set(topRight.y, pageSizePoint.height() - topRight.x)
        }
        // For rotation 2, both corners are mapped again with rotate argument 2 rather than being
        // transformed by hand.
        if (rotation == 2) {
            topRight = pdfFile.mapDeviceCoordsToPage(
                page, pageX, pageY, scaledPageSize.width.roundToInt(), scaledPageSize.height.roundToInt(),
                2, right.roundToInt(), (bottom - height).roundToInt()
            )
            bottomLeft = pdfFile.mapDeviceCoordsToPage(
                page, pageX, pageY, Math.round(scaledPageSize.width), scaledPageSize.height.roundToInt(),
                2, left.roundToInt(), bottom.roundToInt()
            )
        }
        // For rotation 3, each point (x, y) becomes (pageWidth - y, x).
        if (rotation == 3) {
            val pageSizePoint = pdfView.pdfFile.getPageSizePoint(page)
            bottomLeft.set(pageSizePoint.width() - bottomLeft.y, bottomLeft.x)
            topRight.set(pageSizePoint.width() - topRight.y, topRight.x)
        }
        // Width and height are the differences between the corners, and the page index goes with
        // them into the widget fields of SignRequest.
        val coordinates = CoordinatesESS(
            bottomLeft.x.roundToInt(),
            bottomLeft.y.roundToInt(),
            (topRight.x - bottomLeft.x).roundToInt(),
            (topRight.y - bottomLeft.y).roundToInt(),
            page
        )

        val certificate = EssCertificate(chainX509Certificates, privateKey)
        val timestamp = SignatureAdvanced(isTspActivated = params.enableTimestamp, tspUrl = "https://tsa.example:8778/", tspUsername = null, tspPassword = null, isLtvActivated = false)
        // An empty documentPassword is passed as null. User and company are taken from the license
        // result.
        val signRequest = SignRequest(
            inputUri = originalUri,
            outputUri = Uri.fromFile(signedFile),
            documentPassword = state.value.documentPassword.ifEmpty { null },
            signatureImage = graphicsImage,
            widgetHeight = coordinates.height,
            widgetWidth = coordinates.width,
            widgetOffsetX = coordinates.x,
            widgetOffsetY = coordinates.y,
            widgetIndexPage = coordinates.page,
            advanced = timestamp,
            certificate = certificate,
            licenseUser = licenseResult.user,
            licenseCompany = licenseResult.company
        )
        val pdfSigner = PdfSigner(context, signRequest)
        withContext(Dispatchers.IO) { pdfSigner.sign() }

        // A zero-length output counts as a failure: the file is deleted before throwing so no
        // empty file stays in the folder. The license tracker is reached only after this check
        // passes.
        if (signedFile.length() == 0L) {
            signedFile.delete()
            throw SignplySDKSignPDFException("Se ha producido un error firmando el documento")
        }
        LicenseTracker.track(params.licenseBase64, context, params.partnerReference)
        return Uri.fromFile(signedFile)
    }

    /**
     * Each branch replaces state through copy, and only OnTagDiscovered, ConfirmSignEvent and
     * OnDocumentPasswordDialogDismiss start coroutines. UpdateBoxSize grows the width by event.x
     * and the height by event.x / 1.5, with floors of 150 and 100; from 300x200 with x = -200, the
     * result is clamped to 150x100. DismissPinRequest resets the box to 300x200 with a zero
     * offset, and unmatched events fall to the empty else.
     */
    fun onEvent(event: ViewEvent) {
        when (event) {
            is DialogDismissEvent ->
                mutableState.value = mutableState.value.copy(readingDni = false, waitForDni = true, signWithDniDialogError = "", signWithDniDialogShowRetry = false)
            is SignplySdkDniEvent.UpdateBoxSize ->
                mutableState.value = mutableState.value.copy(
                    signatureBoxSize = IntSize(
                        width = maxOf(
                            (state.value.signatureBoxSize.width + event.x).roundToInt(),
                            150
                        ),
                        height = maxOf(
                            (state.value.signatureBoxSize.height + (event.x / 1.5)).roundToInt(),
                            100
                        ),
                    )
                )
            is OnTagDiscovered -> {
                val tag = event.tag
                val params = event.params
                val context = event.context
                val pdfView = event.pdfView
                // Tags are only handled while the NFC dialog is shown
                if (state.value.signWithDniDialog) {
                    // The flags switch to reading before the job starts, and a tag that arrives
                    // while the dialog is closed is ignored.
                    mutableState.value = mutableState.value.copy(readingDni = true, waitForDni = false, signWithDniDialogError = "", signWithDniDialogShowRetry = false)

                    // Card reading and signing run on the IO dispatcher inside viewModelScope, so
                    // they are cancelled when the view model is cleared.
                    viewModelScope.launch(Dispatchers.IO) {
                        signWithDniJob(params, tag, this@LauncherViewModel, context, pdfView)
                    }
                }
            }

            is SignClickEvent -> {
                // The PIN dialog opens only if the box passes isOffsetVisible for the current PDF
                // view; otherwise a toast is shown and state is left unchanged.
                if (!isOffsetVisible(state.value.signatureBoxSize, state.value.signatureBoxPosition, event.pdfView)) {
                    // Show error
                    Toast.makeText(event.context, "Posicionamiento de la caja de firma incorrecto", Toast.LENGTH_SHORT).show()
                    return
                }

                mutableState.value = mutableState.value.copy(insertPinDialog = true)
            }
            is CancelEvent -> mutableState.value = mutableState.value.copy(signWithDniDialog = false)
            is OnPositionSignatureClick -> mutableState.value = mutableState.value.copy(showSignatureBox = true)
            is SignplySdkDniEvent.DismissPinRequest -> mutableState.value = mutableState.value.copy(showSignatureBox = false, signatureBoxSize = IntSize(300, 200), signatureBoxOffset = Offset.Zero)
            is SignplySdkDniEvent.UpdateBoxPosition -> mutableState.value = mutableState.value.copy(signatureBoxPosition = event.positionInParent)
            is SignplySdkDniEvent.UpdateBoxOffset -> {
                mutableState.value = mutableState.value.copy(signatureBoxOffset = Offset(state.value.signatureBoxOffset.x + event.offset.x, state.value.signatureBoxOffset.y + event.offset.y))
            }
            is OnPinAdded -> {
                // The PIN typed so far is handed to the dialog handler before the card dialog
                // opens, and SetPinRetriesLambda receives this view model.
                PasswordUI.setPasswordDialog(PasswordDialogHandler(event.context, state.value.insertPinDialogValue, SetPinRetriesLambda(this)))

                mutableState.value = mutableState.value.copy(readingDni = false, waitForDni = true, signWithDniDialogError = "", signWithDniDialogShowRetry = false)
                // This copies the result of the reset above, so both changes take effect; it swaps
                // the PIN dialog for the card dialog.
                mutableState.value = mutableState.value.copy(insertPinDialog = false, signWithDniDialog = true)
            }
            is OnPinChanged -> {
                // A 17-character input is rejected as a whole, so the previous value stays in
                // place and nothing is truncated.
                if (event.pin.length > 16) return // Max length is 16 chars
                mutableState.value = mutableState.value.copy(insertPinDialogValue = event.pin)
            }
            is RetryEvent -> mutableState.value = mutableState.value.copy(insertPinDialog = false, insertPinDialogValue = "")
            is OnInfoClicked -> mutableState.value = mutableState.value.copy(showInfoDialog = true)
            is InfoDialogDismissEvent -> mutableState.value = mutableState.value.copy(showInfoDialog = false)
            is HideDocumentPasswordDialog -> mutableState.value = mutableState.value.copy(showDocumentPasswordDialog = false)

            is RenderPdfErrorEvent -> {
                if (event.error is PdfPasswordException) {
                    // attemptsDocumentPassword restarts at 0 on a first attempt and otherwise goes
                    // up by one. Errors other than PdfPasswordException leave state untouched.
                    mutableState.value =
                        mutableState.value.copy(showDocumentPasswordDialog = true, attemptsDocumentPassword = if (event.firstAttempt) 0 else mutableState.value.attemptsDocumentPassword + 1)
                }
                return
            }
            is OnDocumentPasswordChanged -> mutableState.value = mutableState.value.copy(documentPassword = event.password)
            is ConfirmSignEvent -> {
                viewModelScope.launch {
                    // The password is read when the coroutine runs and is emitted as a one-shot
                    // action for whatever collects events.
                    mutableEvents.emit(ReloadPdfWithNewPassword(state.value.documentPassword))
                }
            }
            is OnDocumentPasswordDialogDismiss -> {
                // Cancelling the document password dialog ends the flow with a
                // ReturnSignatureResponse that carries no URI and this exception.
                val ex = PdfPasswordException("Cancelled passsword document")
                viewModelScope.launch {
                    mutableEvents.emit(ReturnSignatureResponse(null, ex))
                }
                return
            }

            else -> {}
        }
    }

    /**
     * Shows the error in the DNIe dialog, with or without its retry button, while clearing the
     * reading flags.
     */
    fun showDniError(error: String, showRetry: Boolean) {
        // Applies the same flag reset as DialogDismissEvent, but keeps the given error text and
        // retry choice.
        mutableState.value =
            mutableState.value.copy(readingDni = false, waitForDni = true, signWithDniDialogError = error, signWithDniDialogShowRetry = showRetry)
    }
}
