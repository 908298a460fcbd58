/*
 * Robolectric tests of SignplySDKLauncher, started with the intent that SignplySDKResultContract
 * builds from params. Helpers write a one-page PDF (optionally encrypted), launch the activity and
 * run the main looper, draw touch points on the signature pad, and fill and press the latest text
 * dialog. The tests cover the error, reject and missing-params results, the password dialogs, the
 * 30-point threshold of the save button and the widget's placement check. One test also signs a
 * drawn signature with a test RSA key and checks the CMS signature, the biometric attributes, the
 * image and the rectangle.
 */
package com.symedor.signplysdk

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.symedor.signplysdk.contract.SignplySDKResultContract
import com.symedor.signplysdk.data.SignplySDKInvalidParamsException
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.presentation.SignplySDKLauncher
import app.pdfsign.PdfSigner as DocumentSigner
import app.pdfsign.SignPdfSteps
import biodata.EssBiometric
import biodata.EssCertificate
import biodata.SignRequest
import biodata.SignatureAdvanced
import obnorix.PDF.DocumentSteps
import obnorix.Base.TSBCMSSignatureValidity
import org.apache.pdfbox.pdfwriter.compress.CompressParameters
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SignplySDKLauncherTest {

    private fun pdf(encrypted: Boolean = false): String {
        // Every call overwrites the same "in.pdf", so each test gets one fresh file.
        val file = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "in.pdf")
        // A single 595 by 842 point page, the A4 size, with no content.
        PDDocument().use { doc ->
            doc.addPage(PDPage(PDRectangle(595f, 842f)))
            // The user password "secret" is the one the password tests type into the dialog.
            if (encrypted) doc.protect(StandardProtectionPolicy("owner", "secret", AccessPermission()))
            // Saved without object-stream compression.
            doc.save(file, CompressParameters.NO_COMPRESSION)
        }
        return Uri.fromFile(file).toString()
    }

    private fun launch(params: SignplySDKParams): SignplySDKLauncher {
        val intent = SignplySDKResultContract().createIntent(ApplicationProvider.getApplicationContext(), params)
        // setup() runs the activity through create, start and resume; idling then runs the loading
        // work that was posted.
        return Robolectric.buildActivity(SignplySDKLauncher::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Runs every task due on the main looper now, so posted UI work has finished before the next
     * check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each call builds params on a new unencrypted PDF; the tests change the path or the widget
     * options afterwards.
     */
    private fun params(reject: Boolean = false) = SignplySDKParams().apply {
        fileProperties.path = pdf()
        extra.showReject = reject
    }

    /** Opens the pad and draws [count] points on it. */
    private fun draw(launcher: SignplySDKLauncher, count: Int) {
        // The pad must be opened first; idling lets it appear before touches are sent.
        launcher.binding.requireSignatureButton.performClick()
        idle()
        val pad = launcher.binding.signatureLayout.signatureView
        val time = SystemClock.uptimeMillis()
        repeat(count) { i ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // Point i lands at x = 5 + i*5 % 200, y = 5 + i % 50, one millisecond apart; e.g. i =
            // 3 gives (20, 8). Each call begins with its own ACTION_DOWN.
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, 5f + i * 5 % 200, 5f + i % 50, 0))
        }
    }

    private fun dialog(text: String, button: Int = DialogInterface.BUTTON_POSITIVE) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's field is looked up by the SDK's own R.id.editText, then the chosen button
        // is pressed and the looper run.
        dialog.findViewById<EditText>(R.id.editText).setText(text)
        dialog.getButton(button).performClick()
        idle()
    }

    @Test
    fun signingWithAPlacedSignatureEndsInTheErrorResultWithItsThrowable() {
        // With requestWidgetCustomText set, pressing OK on the widget asks for a text in a dialog
        // before signing.
        val launcher = launch(params().apply { widget.requestWidgetCustomText = true })
        draw(launcher, 40)
        launcher.binding.signatureLayout.saveButton.performClick()
        idle()
        // After saving, the widget container is shown so the signature can be placed on the page.
        assertEquals(View.VISIBLE, launcher.binding.signatureWidget.container.visibility)
        launcher.binding.signatureWidget.okButton.performClick()
        idle()
        dialog("Signed in Madrid")
        // The entered text is stored as the first custom text of the params' widget.
        assertEquals("Signed in Madrid", launcher.signplySDKParams.widget.widgetCustomText!![0].text)

        val shadow = shadowOf(launcher)
        // The flow must end in the error result, whose throwable parseResult exposes.
        assertEquals(Activity.RESULT_FIRST_USER, shadow.resultCode)
        val result = SignplySDKResultContract().parseResult(shadow.resultCode, shadow.resultIntent)
        assertNotNull(result.throwable)
    }

    /**
     * Behind the SDK licence check: what signPdf (SignPdfCoroutine) builds from the drawn signature, handed to the
     * signer as signDocument hands it after the check, is signed into the PDF (SignPdfSteps) in the box the user
     * placed and verifies; like Home's request, it names no certificate for the biometric data, so the build's own encrypts it.
     */
    @Test
    fun aDrawnSignatureIsSignedIntoThePdfWithItsImageAndBiometricData() {
        // DocumentSteps supplies the PDF bytes; the launcher is pointed at this file instead of
        // the helper's blank page.
        val file = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "doc.pdf").apply { writeBytes(DocumentSteps.pdf()) }
        val launcher = launch(params().apply { fileProperties.path = Uri.fromFile(file).toString() })
        draw(launcher, 40)
        launcher.binding.signatureLayout.saveButton.performClick()
        idle()
        // Builds the signing config from the launcher's views, image bytes and padding as they are
        // after saving, which gives the placement and the biometric data used below.
        val config = sign.PdfSigner.buildParams(launcher.signplySDKParams, launcher.binding.pdfView, null, launcher.binding.signatureLayout.signatureView,
            launcher.binding.signatureWidget.signatureContainer, launcher.signatureImageBytes, launcher.widgetPadding, launcher)
        // A test RSA key pair; it both makes the self-issued "Signer" certificate and signs.
        val key = SignPdfSteps.rsa()
        val signed = File(launcher.filesDir, "doc(1).pdf")
        // The placement page is counted from 1 and widgetIndexPage from 0, so page 1 becomes index
        // 0.
        val request = SignRequest(inputUri = Uri.fromFile(file), outputUri = Uri.fromFile(signed), documentPassword = null,
            signatureImage = config.placement.widgetImageData, widgetHeight = config.placement.height, widgetWidth = config.placement.width,
            widgetOffsetX = config.placement.x, widgetOffsetY = config.placement.y, widgetIndexPage = config.placement.page - 1,
            biometric = EssBiometric(bioData = config.biometricInfo), advanced = SignatureAdvanced(false, null, null, null, false),
            certificate = EssCertificate(arrayOf(SignPdfSteps.certificate("Signer", key)), key.private),
            licenseUser = "", licenseCompany = "")
        // Signs directly through the signer, outside the launcher's result flow.
        SignPdfSteps.signPdf(DocumentSigner(launcher, request))

        // The first signature in the signed file must validate as csvValid.
        val cms = SignPdfSteps.verify(signed.readBytes()).cms.getSignature(0)
        assertEquals(TSBCMSSignatureValidity.csvValid, cms.validate())
        val attributes = cms.customSignedAttributes
        val bio = config.biometricInfo
        // The pad must have recorded raw points, or the biometric attributes would have nothing to
        // carry.
        assertTrue(bio.rawData.isNotEmpty())
        for ((oid, value) in listOf(DocumentSigner.BIODATA_PUBLIC_OID to bio.compressedData, DocumentSigner.BIODATA_PRIVATE_OID to bio.encryptedData)) {
            // DER encoding of an OID starts with the 0x06 tag and one length byte; dropping those
            // two leaves the content bytes that findAttribute looks up, valid while the length is
            // below 128.
            val index = attributes.findAttribute(org.bouncycastle.asn1.ASN1ObjectIdentifier(oid).encoded.let { it.copyOfRange(2, it.size) })
            // Each attribute value must be exactly the OCTET STRING of the compressed or encrypted
            // biometric bytes.
            assertArrayEquals(obnorix.Base.SBASN1.writeOctetString(value!!.toByteArray()), attributes.getValue(index).getItem(0))
        }
        val text = signed.readBytes().toString(Charsets.ISO_8859_1)
        // /DCTDecode is the PDF filter for JPEG data, so the signature image was embedded as a
        // JPEG.
        assertTrue("the image is in the widget", text.contains("/DCTDecode"))
        // The expected rectangle is [x, y, x+width, y+height]; e.g. x 100, y 200, width 150,
        // height 60 gives [100, 200, 250, 260].
        val box = config.placement.run { listOf(x, y, x + width, y + height).map(Int::toDouble) }
        // The regex takes the first /Rect array in the file text and splits its numbers on
        // whitespace to compare with the box.
        assertEquals("the box is where the user put it", box, Regex("/Rect\\s*\\[([^\\]]*)]").find(text)!!.groupValues[1].trim().split(Regex("\\s+")).map(String::toDouble))
    }

    @Test
    fun rejectingReturnsTheReasonUnlessItIsTooShort() {
        val launcher = launch(params(reject = true))
        launcher.binding.rejectDocumentButton.performClick()
        // "no" is too short to be a reason, so the dialog closes without ending the activity.
        dialog("no")
        assertFalse(launcher.isFinishing)

        launcher.binding.rejectDocumentButton.performClick()
        dialog("Wrong amount")
        val shadow = shadowOf(launcher)
        // A rejection finishes with result code -2, and parseResult with that code yields the
        // reason typed.
        assertEquals(-2, shadow.resultCode)
        assertEquals("Wrong amount", SignplySDKResultContract().parseResult(-2, shadow.resultIntent).rejectReason)
    }

    @Test
    fun anEncryptedDocumentAsksForItsPasswordAndLoadsWithIt() {
        val launcher = launch(params().apply { fileProperties.path = pdf(encrypted = true) })
        // No pages are loaded until the password dialog is answered.
        assertEquals(0, launcher.binding.pdfView.pageCount)
        dialog("secret")
        assertEquals("secret", launcher.signplySDKParams.fileProperties.password)
        assertEquals(1, launcher.binding.pdfView.pageCount)
    }

    @Test
    fun aWrongDocumentPasswordBringsThePasswordDialogBack() {
        val launcher = launch(params().apply { fileProperties.path = pdf(encrypted = true) })
        val asked = ShadowDialog.getLatestDialog()
        dialog("wrong")
        val again = ShadowDialog.getLatestDialog()
        // A wrong password shows a new dialog instance instead of the first, and still no page is
        // loaded.
        assertTrue(again !== asked && again.isShowing)
        assertEquals(0, launcher.binding.pdfView.pageCount)
    }

    @Test
    fun missingParamsEndInTheErrorResult() {
        val intent = android.content.Intent(ApplicationProvider.getApplicationContext(), SignplySDKLauncher::class.java)
        // Only create() runs, with no params extra, so the error result must be set during
        // creation.
        val launcher = Robolectric.buildActivity(SignplySDKLauncher::class.java, intent).create().get()
        val shadow = shadowOf(launcher)
        assertEquals(Activity.RESULT_FIRST_USER, shadow.resultCode)
        assertTrue(shadow.resultIntent.getSerializableExtra("signplySDKThrowable") is SignplySDKInvalidParamsException)
    }

    @Test
    fun theSaveButtonNeedsThirtyPointsAndTheWidgetMustLieOnThePage() {
        val launcher = launch(params())
        // 29 points are one too few: the save button stays disabled.
        draw(launcher, 29)
        assertFalse(launcher.binding.signatureLayout.saveButton.isEnabled)
        // One more point, sent in a new stroke, brings the total to 30 and enables saving, so
        // points count across strokes.
        draw(launcher, 1)
        assertTrue(launcher.binding.signatureLayout.saveButton.isEnabled)

        launcher.binding.signatureLayout.saveButton.performClick()
        idle()
        // Moves the widget 500 px below the PDF view's bottom, off every page, so pressing OK must
        // not finish the activity.
        launcher.binding.signatureWidget.container.y = launcher.binding.pdfView.height + 500f
        launcher.binding.signatureWidget.okButton.performClick()
        idle()
        assertFalse(launcher.isFinishing)
    }
}
