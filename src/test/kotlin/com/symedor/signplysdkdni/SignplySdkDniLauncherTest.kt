/*
 * Tests the DNIe signing launcher in Robolectric with a Compose test rule. `pdf()` writes a PDFBox
 * document and serves it through a FileProvider URI. `open()` launches the activity for a result
 * through the result contract, with a licence, that URI and a CAN. `card()` registers a mock card
 * with `DnieCard` and builds a matching NFC `Tag`, and `signWithCard` walks the screen through
 * placing, PIN entry and the card prompt before delivering that tag. Outcomes are checked as
 * on-screen text, or as the throwable that `parseResult` recovers from the activity result. One
 * test skips the screen and signs with the card's keystore key directly.
 */
package com.symedor.signplysdkdni

import android.app.Activity
import android.net.Uri
import android.nfc.Tag
import android.os.Bundle
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.symedor.signplysdk.data.SignplySDKInvalidLicenseException
import com.symedor.signplysdk.data.SignplySDKInvalidParamsException
import com.symedor.pdfium.PdfPasswordException
import com.symedor.signplysdkdni.contract.SignplySdkDniResultContract
import com.symedor.signplysdkdni.data.SignplySdkDniParams
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher
import android.graphics.Bitmap
import app.pdfsign.PdfSigner
import app.pdfsign.SignPdfSteps
import app.pin.PasswordDialogHandler
import biodata.EssCertificate
import biodata.SignRequest
import biodata.SignatureAdvanced
import es.gob.fnmt.dniedroid.gui.PasswordUI
import es.gob.jmulticard.jse.provider.DnieCard
import es.gob.jmulticard.jse.provider.DnieLoadParameter
import es.gob.jmulticard.jse.provider.DnieProvider
import image.jp2.Jp2Decoder
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Security
import obnorix.PDF.DocumentSteps
import obnorix.Base.TSBCMSSignatureValidity
import java.io.File
import java.security.KeyPairGenerator
import java.security.cert.X509Certificate
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdfwriter.compress.CompressParameters
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignplySdkDniLauncherTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * The same id is used to register the card and to build the mock `Tag`, so the card provider
     * can match the tag to the registered card.
     */
    private val tagId = byteArrayOf(4, 1, 2, 3)

    private fun pdf(encrypted: Boolean = false): Uri {
        // The provider keeps the first test's folders; each test has its own.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // Every call rewrites the same file, so a test gets the document it last asked for.
        val file = File(context.externalCacheDir, "doc.pdf")
        PDDocument().use { doc ->
            doc.addPage(PDPage(PDRectangle(595f, 842f)))
            // The user password is required to open the file, so the launcher must prompt for it.
            if (encrypted) doc.protect(StandardProtectionPolicy("owner", "secret", AccessPermission()))
            doc.save(file, CompressParameters.NO_COMPRESSION)
        }
        // `getUriForFile` throws `IllegalArgumentException` if the file is not under a path
        // configured for this authority.
        return androidx.core.content.FileProvider.getUriForFile(context, "com.symedor.signply.fileprovider", file)
    }

    /**
     * The default `uri` is evaluated on each call, so each launch writes a fresh document.
     */
    private fun open(can: String, uri: Uri = pdf()): ActivityScenario<SignplySdkDniLauncher> {
        val params = SignplySdkDniParams(licenseBase64 = "bGljZW5zZQ==", uriString = uri.toString(), can = can)
        // Launching for a result lets `scenario.result` return the code and intent once the
        // activity finishes.
        return ActivityScenario.launchActivityForResult(SignplySdkDniResultContract().createIntent(context, params))
    }

    private fun card(): Tag {
        // The card's data group 7: a small blue JPEG 2000 (JP2) image.
        val image = java.awt.image.BufferedImage(16, 8, java.awt.image.BufferedImage.TYPE_3BYTE_BGR).apply { for (x in 0 until 16) for (y in 0 until 8) setRGB(x, y, 0x2040c0) }
        // `ImageIO.write` returns false when no JPEG 2000 writer is available, so the `assertTrue`
        // stops the test here instead of letting it fail later.
        val jp2 = java.io.ByteArrayOutputStream().also { assertTrue(javax.imageio.ImageIO.write(image, "jpeg2000", it)) }.toByteArray()
        // The CAN and PIN given here are the ones the tests treat as the card's own. The other
        // values used in `open` and `signWithCard` exercise the refusals.
        DnieCard.insert(tagId, "123456", "secretpin1234", "ESPAÑOL ESPAÑOL, JUAN", jp2)
        // `createMockTag` is reached by reflection. It is given one technology entry, with one
        // empty extras `Bundle` and a handle of 0.
        return Tag::class.java.getMethod("createMockTag", ByteArray::class.java, IntArray::class.java, Array<Bundle>::class.java, Long::class.java)
            .invoke(null, tagId, intArrayOf(1), arrayOf(Bundle()), 0L) as Tag
    }

    /** Places the box, types a PIN and holds the card to the phone. */
    private fun signWithCard(scenario: ActivityScenario<SignplySdkDniLauncher>, pin: String) {
        // The card is registered before the flow starts, so it already exists when the tag
        // arrives.
        val tag = card()
        rule.onNodeWithText("Posicionar firma", useUnmergedTree = true).performClick()
        rule.onNodeWithText("Firmar", useUnmergedTree = true).performClick()
        rule.onNode(hasSetTextAction()).performTextInput(pin)
        rule.onNodeWithText("Continuar", useUnmergedTree = true).performClick()
        // Confirms the screen is waiting for the card before the tag is delivered.
        rule.onNodeWithText("Firma con DNIe", useUnmergedTree = true).assertExists()
        // Delivers the tag on the activity's thread, as the NFC reader callback would.
        scenario.onActivity { it.onTagDiscovered(tag) }
    }

    /**
     * Polls for up to 10 s, because the card work finishes asynchronously. The substring match
     * tolerates surrounding text in the message.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun wrongPinOnTheCardShowsTheRetriesLeft() {
        open(can = "123456").use { scenario ->
            rule.onNodeWithContentDescription("info").performClick()
            rule.onNodeWithText("Ok", useUnmergedTree = true).performClick()
            rule.onNodeWithText("Ok", useUnmergedTree = true).assertDoesNotExist()
            signWithCard(scenario, "wrongpin0000")
            // A wrong PIN leaves the card with two retries, and the message says so.
            waitForText("Pin erróneo. Te quedan 2 reintentos")
            // The PIN prompt comes back, so the user can try again.
            rule.onNodeWithText("Introduce el PIN del DNIe", useUnmergedTree = true).assertExists()
        }
    }

    @Test
    fun goodPinReadsTheCardAndEndsInTheLicenceRefusal() {
        open(can = "123456").use { scenario ->
            signWithCard(scenario, "secretpin1234")
            // Polls until the activity is finishing. Once it is destroyed, `onActivity` throws,
            // and `getOrDefault(true)` counts that as finished.
            rule.waitUntil(20_000) { runCatching { var done = false; scenario.onActivity { done = it.isFinishing }; done }.getOrDefault(true) }
            val result = SignplySdkDniResultContract().parseResult(scenario.result.resultCode, scenario.result.resultData)
            // The throwable's `toString()` becomes the failure message, which shows what ended the
            // flow instead.
            assertTrue(result.throwable.toString(), result.throwable is SignplySDKInvalidLicenseException)
        }
    }

    /**
     * Behind the SDK licence check: the card read as signWithDniJob reads it, and what signDocument hands the signer
     * after the check signed with the card's key (SignPdfSteps); the result verifies and names the card's holder.
     */
    @Test
    fun theCardsKeySignsTheDocument() {
        val tag = card()
        // The handler supplies the PIN whenever the card provider asks for it.
        PasswordUI.setPasswordDialog(PasswordDialogHandler(context, "secretpin1234") {})
        // Inserting at position 1 puts the provider first, so it serves the `DNIeKS` keystore
        // type.
        Security.insertProviderAt(DnieProvider(), 1)
        val ks = KeyStore.getInstance("DNIeKS")
        // Built from the card's CAN and the mock tag, which is how the keystore reaches the card.
        val load = DnieLoadParameter.getBuilder("123456", tag).build()
        ks.load(load)
        // The key password is null, because the PIN comes through the dialog handler set above.
        val key = ks.getKey("CertFirmaDigital", null) as PrivateKey
        val chain = ks.getCertificateChain("CertFirmaDigital").map { it as X509Certificate }.toTypedArray()
        val image = java.io.ByteArrayOutputStream().also {
            // The card's JP2 image is decoded to a `Bitmap` and re-encoded as JPEG at quality 100
            // for the signature widget.
            Jp2Decoder.decode(java.io.ByteArrayInputStream(load.mrtdCardInfo.dataGroup7.imageBytes)).compress(Bitmap.CompressFormat.JPEG, 100, it)
        }.toByteArray()
        val input = File(context.cacheDir, "dni.pdf").apply { writeBytes(DocumentSteps.pdf()) }
        val signed = File(context.getExternalFilesDir(null), "dni.pdf")
        // Places a 100 by 50 widget at offset (20, 20) on page index 0.
        val request = SignRequest(inputUri = Uri.fromFile(input), outputUri = Uri.fromFile(signed), documentPassword = null,
            signatureImage = image, widgetHeight = 50, widgetWidth = 100, widgetOffsetX = 20, widgetOffsetY = 20, widgetIndexPage = 0,
            advanced = SignatureAdvanced(false, "https://tsa.example:8778/", null, null, false),
            certificate = EssCertificate(chain, key), licenseUser = "", licenseCompany = "")
        SignPdfSteps.signPdf(PdfSigner(context, request))

        val handler = SignPdfSteps.verify(signed.readBytes())
        // The first CMS signature in the output must validate.
        assertEquals(TSBCMSSignatureValidity.csvValid, handler.cms.getSignature(0).validate())
        // The certificate's common name equals the holder name registered in `card()`.
        assertEquals("ESPAÑOL ESPAÑOL, JUAN", handler.signerCertificate.subjectName.CommonName)
    }

    @Test
    fun aCardImageWithABoxAfterItsCodestreamIsDecoded() {
        // A JP2 may carry a metadata box after its codestream; the image is still read.
        val image = java.awt.image.BufferedImage(16, 8, java.awt.image.BufferedImage.TYPE_3BYTE_BGR)
        // The image is left unpainted, so every pixel is zero; only the size is checked.
        val jp2 = java.io.ByteArrayOutputStream().also { assertTrue(javax.imageio.ImageIO.write(image, "jpeg2000", it)) }.toByteArray()
        // A complete box: the 4-byte length 12 covers its own 4 bytes, the 4-byte type "xml " and
        // the 4 content bytes "<a/>" (4 + 4 + 4 = 12).
        val xml = java.nio.ByteBuffer.allocate(12).putInt(12).put("xml <a/>".toByteArray()).array()
        val bitmap = Jp2Decoder.decode(java.io.ByteArrayInputStream(jp2 + xml))
        // The decoder still returns the full 16 by 8 image.
        assertEquals(16 to 8, bitmap.width to bitmap.height)
    }

    @Test
    fun inputsTheScreenRefuses() {
        // No params: the launcher ends at once with code 1 and an invalid-params error.
        ActivityScenario.launchActivityForResult<SignplySdkDniLauncher>(
            android.content.Intent(context, SignplySdkDniLauncher::class.java)).use {
            // An intent with no params ends the launcher at once. Its result parses to an
            // invalid-params throwable.
            val result = SignplySdkDniResultContract().parseResult(it.result.resultCode, it.result.resultData)
            assertTrue(result.throwable is SignplySDKInvalidParamsException)
        }
        // A CAN that is not the card's is refused with the CAN message.
        open(can = "000000").use { scenario ->
            signWithCard(scenario, "secretpin1234")
            // The CAN 000000 does not match the registered card, so the card read fails with the
            // CAN message.
            waitForText("El número CAN introducido no se corresponde con el DNI")
        }
        // A PIN under 12 characters can't be sent; over 16 is not taken.
        open(can = "123456").use {
            rule.onNodeWithText("Posicionar firma", useUnmergedTree = true).performClick()
            rule.onNodeWithText("Firmar", useUnmergedTree = true).performClick()
            // 11 characters is one short of the minimum of 12, so Continuar stays disabled.
            rule.onNode(hasSetTextAction()).performTextInput("12345678901")
            rule.onNodeWithText("Continuar").assertIsNotEnabled()
            // 11 + 6 = 17 would exceed 16, so the field rejects the input and keeps 11 characters,
            // as the "11 / 16" counter shows.
            rule.onNode(hasSetTextAction()).performTextInput("123456")
            rule.onNodeWithText("11 / 16", useUnmergedTree = true).assertExists()
        }
    }

    @Test
    fun documentPasswordCancelAndLicenceEndTheScreenWithAnError() {
        open(can = "123456", uri = pdf(encrypted = true)).use { scenario ->
            rule.onNodeWithText("Cancelar", useUnmergedTree = true).performClick()
            // Waits for the cancel to finish the activity before its result is read.
            rule.waitForIdle()
            val result = SignplySdkDniResultContract().parseResult(scenario.result.resultCode, scenario.result.resultData)
            // RESULT_FIRST_USER is the code the launcher uses for errors.
            assertEquals(Activity.RESULT_FIRST_USER, scenario.result.resultCode)
            // Cancelling the password prompt surfaces as `PdfPasswordException`.
            assertTrue(result.throwable is PdfPasswordException)
        }
        // The SDK licence is checked before anything is signed; no licence passes it.
        open(can = "123456").use { scenario ->
            scenario.onActivity { launcher ->
                val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
                // Calls `signDocument` directly with a fresh RSA key and an empty chain.
                // `runBlocking` waits on the main thread inside `onActivity` until it throws or
                // returns.
                val error = runCatching {
                    runBlocking { launcher.viewModel.signDocument(SignplySdkDniParams("bGljZW5zZQ==", pdf().toString(), can = "1"),
                        launcher, launcher.pdfView, keys.private, arrayOf<X509Certificate>(), null) }
                }.exceptionOrNull()
                // The licence refusal must come before the key or the empty chain is used.
                assertTrue(error.toString(), error is SignplySDKInvalidLicenseException)
            }
        }
    }
}
