/*
 * Tests the Home screen on a tall Robolectric screen. The tests cover a new user's recent
 * documents with rename and validation, picking a file to sign until the free signatures run out,
 * text shared into MainActivity becoming a PDF, and the share, mail, save and delete actions.
 * Files are written to the external files folder with set modification times and passed as
 * FileProvider URIs. FileProvider's root cache is cleared before each test because each test has
 * folders of its own.
 */
package com.symedor.signply.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.symedor.signply.AppStart
import com.symedor.signply.R
import com.symedor.signply.auth.signInWithGoogle
import com.symedor.signply.auth.signOut
import com.symedor.signply.auth.text
import com.symedor.signply.auth.waitForText
import com.symedor.signply.presentation.MainActivity
import com.symedor.signply.stub.PdfFiles
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.presentation.SignplySDKLauncher
import java.io.ByteArrayOutputStream
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** A PDF with one signature field (its signature left empty), as the backend replacement reads it. */
val SIGNED_PDF: String = ByteArrayOutputStream().also { out ->
    Loader.loadPDF(PdfFiles.textPdf(listOf("Deed"))).use { doc ->
        doc.addSignature(PDSignature().apply { setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED) }) { ByteArray(0) }
        // Appends the signature revision to the loaded text PDF. The bytes are kept as an
        // ISO-8859-1 string, which maps each byte to one char, so deviceFile writes them back
        // unchanged.
        doc.saveIncremental(out)
    }
}.let { String(it.toByteArray(), Charsets.ISO_8859_1) }

/**
 * Read on each use, so it always returns the current test's application context.
 */
val context: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Sets the file's last-modified time, so a test controls the order of the recent-documents list.
 */
fun deviceFile(name: String, content: String, modified: Long = System.currentTimeMillis()): File =
    File(context.getExternalFilesDir(null), name).apply { writeText(content, Charsets.ISO_8859_1); setLastModified(modified) }

/**
 * The authority is the package name plus ".fileprovider"; getUriForFile throws if no provider with
 * that authority covers the file.
 */
fun shareable(file: File): Uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

/** The next activity the screen started, waited for. */
fun ComposeTestRule.startedActivity(scenario: ActivityScenario<*>): Intent {
    var intent: Intent? = null
    // Waits up to 15 seconds, reaching the activity's shadow through onActivity on each try.
    waitUntil(15_000) { scenario.onActivity { intent = shadowOf(it).nextStartedActivity }; intent != null }
    return intent!!
}

/** Closes the full-screen dialog (the validation screen) with its close button. */
fun ComposeTestRule.closeDialog() = onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[0].performClick()

/** Opens a recent document's actions and picks one. */
fun ComposeTestRule.documentAction(index: Int, action: Int) {
    // Taps the row's menu icon only while the action text is absent, so a retry does not close a
    // menu that has already opened. The index chooses which document's icon is tapped.
    waitUntil(60_000) {
        waitForIdle()
        if (onAllNodesWithText(text(action)).fetchSemanticsNodes().isEmpty()) onAllNodesWithContentDescription("Localized description")[index].performClick()
        waitForIdle()
        onAllNodesWithText(text(action)).fetchSemanticsNodes().isNotEmpty()
    }
    // Picks the action once its text is shown.
    onNodeWithText(text(action)).performClick()
}

// A tall screen, so that the recent documents below the stats are laid out.
@Config(qualifiers = "h1200dp")
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Runs before each test so FileProvider resolves this test's folders instead of cached ones.
     */
    @Before
    fun setUp() = AppStart.forgetFileProviderRoots()

    @Test
    fun newUserSeesTwoDocumentsRenamesOneValidatesOneAndSignsOut() {
        deviceFile("contract.pdf", SIGNED_PDF)
        // invoice.pdf is modified 60,000 ms before contract.pdf. documentAction(1, …) below
        // therefore acts on invoice, the second row.
        deviceFile("invoice.pdf", "%PDF-1.4\n%%EOF\n", System.currentTimeMillis() - 60_000)
        AppStart.launch().use {
            rule.signInWithGoogle("eve@example.com")
            // A new user's available-signatures text is formatted with "10".
            rule.waitForText(text(R.string.available_signatures, "10"))
            rule.onNodeWithText("contract").assertExists()
            rule.documentAction(1, R.string.rename_document)
            rule.onNode(hasSetTextAction()).performTextInput("receipt")
            // "Si" confirms the rename.
            rule.onNodeWithText("Si").performClick()
            rule.waitUntil(15_000) { rule.onAllNodesWithText("invoice").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("receipt").assertExists()
            // The rename must move the file on disk, not only change its label.
            assertFalse(File(context.getExternalFilesDir(null), "invoice.pdf").exists())
            rule.documentAction(0, R.string.validate_signatures)
            val download = rule.onNodeWithContentDescription(text(R.string.save_validation_report))
            // assertIsEnabled throws while the download button is disabled, so runCatching turns
            // it into a condition to poll.
            rule.waitUntil(15_000) { runCatching { download.assertIsEnabled() }.isSuccess }
            rule.closeDialog()
            rule.signOut()
        }
    }

    @Test
    fun pickedDocumentOpensTheSigningScreenUntilTheFreeSignaturesAreSpent() {
        val pdf = deviceFile("offer.pdf", "%PDF-1.4\n%%EOF\n")
        AppStart.launch().use {
            rule.signInWithGoogle("fay@example.com")
            rule.onNodeWithText("Firmar").performClick()
            // Tapping Firmar starts a picker for a result, and the test answers it with the offer
            // file.
            val picker = rule.startedActivity(it)
            it.onActivity { a -> shadowOf(a).receiveResult(picker, Activity.RESULT_OK, Intent().setData(shareable(pdf))) }
            val sdk = rule.startedActivity(it)
            assertEquals(SignplySDKLauncher::class.java.name, sdk.component?.className)
            // The SDK parameters travel as a serializable extra. The title is the file name
            // without its extension: "offer.pdf" gives "offer".
            val params = sdk.getSerializableExtra("signplySDKParams") as SignplySDKParams
            assertEquals("offer", params.commonProperties.title)

            // The backend record is set to zero signatures, then the user signs out and in again
            // so the app reads the new count.
            AppStart.backend.signply().userByEmail("fay@example.com")!!.addProperty("availableSignatures", 0)
            rule.signOut()
            rule.signInWithGoogle("fay@example.com")
            rule.onNodeWithText(text(R.string.home)).performClick()
            rule.waitForText(text(R.string.available_signatures, "0"))
            rule.onNodeWithText("Firmar").performClick()
            val again = rule.startedActivity(it)
            it.onActivity { a -> shadowOf(a).receiveResult(again, Activity.RESULT_OK, Intent().setData(shareable(pdf))) }
            // With 0 available, picking a file must show the limit message.
            rule.waitForText(text(R.string.reached_max_signatures))
        }
    }

    @Test
    fun sharedTextLandsOnHomeConvertedOnTheServer() {
        val notes = File(context.externalCacheDir, "notes.txt").apply { writeText("Meeting notes\nSecond line") }
        // Touching the lazy backend starts the server and sets the base URL property. This launch
        // bypasses AppStart.launch, so it must happen before the activity starts.
        AppStart.backend
        val intent = Intent(context, MainActivity::class.java).setAction(Intent.ACTION_SEND)
            .setType("text/plain").putExtra(Intent.EXTRA_STREAM, shareable(notes))
        ActivityScenario.launch<Activity>(intent).use {
            rule.signInWithGoogle("gus@example.com")
            val sdk = rule.startedActivity(it)
            assertEquals(SignplySDKLauncher::class.java.name, sdk.component?.className)
            // The shared notes.txt must end up as notes.pdf in the external files folder, and the
            // file must begin with the PDF header.
            assertTrue(File(context.getExternalFilesDir(null), "notes.pdf").readBytes().decodeToString().startsWith("%PDF"))
        }
    }

    @Test
    fun documentActionsShareMailSaveAndDelete() {
        deviceFile("lease.pdf", "%PDF-1.4\n%%EOF\n")
        AppStart.launch().use {
            rule.signInWithGoogle("hal@example.com")
            rule.documentAction(0, R.string.share_document)
            assertEquals(Intent.ACTION_SEND, rule.startedActivity(it).action)
            rule.documentAction(0, R.string.send_by_email)
            assertEquals("message/rfc822", rule.startedActivity(it).type)
            rule.documentAction(0, R.string.save_on_folder)
            val save = rule.startedActivity(it)
            val copy = File(context.cacheDir, "copy.pdf")
            // The save location is a cache file URI; the app must write the document there.
            it.onActivity { a -> shadowOf(a).receiveResult(save, Activity.RESULT_OK, Intent().setData(Uri.fromFile(copy))) }
            // Waits for the copy to be written, since the copy finishes after the result is
            // delivered.
            rule.waitUntil(15_000) { copy.length() > 0 }
            rule.documentAction(0, R.string.delete)
            rule.onNodeWithText("Si").performClick()
            // Deleting is confirmed with "Si", and the file must disappear from the folder.
            rule.waitUntil(15_000) { !File(context.getExternalFilesDir(null), "lease.pdf").exists() }
        }
    }
}
