/*
 * Compose tests of signature validation on documents found on the device, against the test
 * backend. Each test writes files, launches the app, signs in with Google and picks "validate
 * signatures" from a document's actions. The first saves the report and checks that a PDF file is
 * written. The second validates a password-protected copy made by encrypted(), then sets the
 * user's validation count on the backend so that the next validation is refused.
 */
package com.symedor.signply.validation

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.symedor.signply.AppStart
import com.symedor.signply.R
import com.symedor.signply.auth.signInWithGoogle
import com.symedor.signply.auth.text
import com.symedor.signply.auth.waitForText
import com.symedor.signply.home.SIGNED_PDF
import com.symedor.signply.home.closeDialog
import com.symedor.signply.home.context
import com.symedor.signply.home.deviceFile
import com.symedor.signply.home.documentAction
import java.io.ByteArrayOutputStream
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall screen, so that the recent documents below the stats are laid out.
@Config(qualifiers = "h1200dp")
@RunWith(RobolectricTestRunner::class)
class ValidationTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() = AppStart.forgetFileProviderRoots()

    /** The signed PDF under the standard security handler (AES-256), opened by this user password. */
    private fun encrypted(password: String): String = ByteArrayOutputStream().also { out ->
        Loader.loadPDF(SIGNED_PDF.toByteArray(Charsets.ISO_8859_1)).use { doc ->
            doc.protect(StandardProtectionPolicy("owner", password, AccessPermission()).apply { encryptionKeyLength = 256 })
            // The encryption is applied while saving, so the bytes in out are the protected file.
            doc.save(out)
        }
    }.let { String(it.toByteArray(), Charsets.ISO_8859_1) }

    @Test
    fun validatesADocumentAndDownloadsItsReport() {
        deviceFile("deed.pdf", SIGNED_PDF)
        AppStart.launch().use {
            rule.signInWithGoogle("ida@example.com")
            rule.documentAction(0, R.string.validate_signatures)
            val download = rule.onNodeWithContentDescription(text(R.string.save_validation_report))
            // assertIsEnabled throws until the button is enabled; runCatching turns that into a
            // boolean polled for up to 15 seconds.
            rule.waitUntil(15_000) { runCatching { download.assertIsEnabled() }.isSuccess }
            download.performClick()
            rule.waitForText(text(R.string.document_downloaded_success))
            // The report is named with the localized report title, a space and the document name,
            // e.g. "<title> deed.pdf".
            val report = File(context.getExternalFilesDir(null), text(R.string.quality_signature_report) + " deed.pdf")
            assertTrue(report.readBytes().decodeToString().startsWith("%PDF"))
        }
    }

    @Test
    fun passwordIsAskedForAndTheFreeLimitRefuses() {
        deviceFile("sealed.pdf", encrypted("s3cret"))
        // The appended comment makes its bytes differ, and a timestamp one minute older is given
        // with them; the test expects this file at position 1, after sealed.pdf.
        deviceFile("other.pdf", SIGNED_PDF + "%another\n", System.currentTimeMillis() - 60_000)
        AppStart.launch().use {
            rule.signInWithGoogle("jo@example.com")
            rule.documentAction(0, R.string.validate_signatures)
            rule.waitForText(text(R.string.document_password_required))
            // The password field is the only node with a set-text action on screen.
            rule.onNode(hasSetTextAction()).performTextInput("s3cret")
            rule.onNodeWithText(text(android.R.string.ok)).performClick()
            val download = rule.onNodeWithContentDescription(text(R.string.save_validation_report))
            rule.waitUntil(15_000) { runCatching { download.assertIsEnabled() }.isSuccess }
            // The dialog is closed so the home list's actions can be reached again.
            rule.closeDialog()

            // Setting the count to 10 directly on the backend record puts this user at the free
            // limit the test expects to be refused.
            AppStart.backend.signply().userByEmail("jo@example.com")!!.addProperty("performedValidations", 10)
            rule.documentAction(1, R.string.validate_signatures)
            rule.waitForText(text(R.string.reached_max_validations))
        }
    }
}
