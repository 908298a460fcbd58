/*
 * Tests the Documents tab. Device PDFs are searched, and the grid or list choice is kept across a
 * restart. A Google Drive file is refused on the free plan, then signed and uploaded after a test
 * purchase. PdfRenderer is replaced by ShadowPdfRenderer, so every thumbnail fails as an
 * unreadable file would. The Drive tests add files to the backend's Drive directly and answer the
 * activities the app starts for a result by hand. The signing result is a PDF written to the cache
 * folder.
 */
package com.symedor.signply.documents

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.api.services.drive.DriveScopes
import com.symedor.signply.AppStart
import com.symedor.signply.R
import com.symedor.signply.account.SignedIn
import com.symedor.signply.account.SignedIn.shows
import com.symedor.signply.account.SignedIn.string
import com.symedor.signply.account.SignedIn.waitFor
import com.symedor.signply.stub.PdfFiles
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class])
class DocumentsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Application context, used for the files folder, tokens and the cache folder.
     */
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun deviceDocumentsAreSearchedAndTheGridModeIsKeptAfterARestart() {
        // The files are written to the app's external files folder, which the device document list
        // is expected to show.
        val dir = context.getExternalFilesDir(null)!!
        (1..5).forEach { File(dir, "invoice$it.pdf").writeBytes(PdfFiles.textPdf(listOf("invoice"))) }
        // Five invoice files and one contract let the search prove it filters: "contr" matches
        // only contract.pdf.
        File(dir, "contract.pdf").writeBytes(PdfFiles.textPdf(listOf("contract")))
        SignedIn.launch(rule, "documents@example.com").use {
            SignedIn.openTab(rule, R.string.documents)
            // The search icon is looked up by content description and waited for until the tab has
            // composed it.
            waitFor(rule) { described(string(R.string.search)) }
            rule.onNodeWithContentDescription(string(R.string.search)).performClick()
            rule.onNode(hasSetTextAction()).performTextInput("contr")
            rule.onNodeWithText(string(R.string.search)).performClick()
            // Waits until no node contains "invoice", meaning all five invoice files were filtered
            // out.
            waitFor(rule) { !shows(rule, "invoice") }
            assertTrue(shows(rule, "contract"))
            // Switches to grid mode inside the first scenario. The relaunch then checks that the
            // choice survived.
            rule.onNodeWithContentDescription(string(R.string.grid_mode)).performClick()
        }
        SignedIn.launch(rule, "documents@example.com").use {
            SignedIn.openTab(rule, R.string.documents)
            // The toggle now offers list mode, which means grid mode is the one in effect.
            waitFor(rule) { described(string(R.string.list_mode)) }
        }
    }

    @Test
    fun aDriveFileIsRefusedOnTheFreePlanThenDownloadedAndItsSignedCopyUploaded() {
        val email = "drive@example.com"
        SignedIn.launch(rule, email).use { scenario ->
            val token = GoogleAuthUtil.getToken(context, Account(email, "com.google"), "oauth2:" + DriveScopes.DRIVE_FILE)
            // addFile returns the file id that driveBytes later uses to fetch the stored content.
            val id = AppStart.backend.drive().addFile(token, "drive.pdf", "application/pdf", null, PdfFiles.textPdf(listOf("drive")))
            SignedIn.openTab(rule, R.string.documents)
            rule.onNodeWithText(string(R.string.google_drive)).performClick()
            rule.onNodeWithText(string(R.string.sign_in_with_google)).performClick()
            rule.waitForIdle()
            // Robolectric does not run the activity started for a result, so the test delivers
            // RESULT_OK to it by hand.
            scenario.onActivity {
                shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
            }
            waitFor(rule) { shows(rule, "drive.pdf") }
            rule.onNodeWithText("drive.pdf").performClick()
            // On the free plan, tapping the file must show the premium-required message naming
            // Google Drive.
            waitFor(rule) { shows(rule, string(R.string.update_feature_needs_premium, string(R.string.google_drive))) }

            BillingClient.setTestPurchase("test_signply_pro")
            // The test purchase is recorded asynchronously, so the server's plan is polled until
            // it reads premium.
            waitFor(rule) { SignedIn.user(email).get("plan").asString == "premium" }
            var signing: Intent? = null
            // The tap is retried on each poll until the app has started an activity for a result.
            // A single tap made before the new plan reaches the app would start nothing.
            waitFor(rule) {
                rule.onNodeWithText("drive.pdf").performClick()
                scenario.onActivity { signing = shadowOf(it).nextStartedActivityForResult?.intent }
                signing != null
            }
            // The activity started for the file must be the signing SDK's launcher.
            assertTrue(signing!!.component!!.className.endsWith("SignplySDKLauncher"))
            val signed = File(context.cacheDir, "signed.pdf").apply { writeBytes(PdfFiles.textPdf(listOf("signed"))) }
            // Returns the signed copy as a file URI. The upload is proved by downloading the Drive
            // file by id and comparing its bytes with this copy.
            scenario.onActivity { shadowOf(it).receiveResult(signing, Activity.RESULT_OK, Intent().setData(Uri.fromFile(signed))) }
            waitFor(rule) { driveBytes(id, token).contentEquals(signed.readBytes()) }
        }
    }

    @Test
    fun aSignedGoogleDocIsUploadedAsANewPdfBesideIt() {
        val email = "docs@example.com"
        SignedIn.launch(rule, email).use { scenario ->
            val token = GoogleAuthUtil.getToken(context, Account(email, "com.google"), "oauth2:" + DriveScopes.DRIVE_FILE)
            // A Google Docs document, not a PDF, so the signed result cannot replace it in place.
            AppStart.backend.drive().addFile(token, "Meeting notes", "application/vnd.google-apps.document", null, "Agenda".toByteArray())
            BillingClient.setTestPurchase("test_signply_pro")
            waitFor(rule) { SignedIn.user(email).get("plan").asString == "premium" }
            SignedIn.openTab(rule, R.string.documents)
            rule.onNodeWithText(string(R.string.google_drive)).performClick()
            rule.onNodeWithText(string(R.string.sign_in_with_google)).performClick()
            rule.waitForIdle()
            scenario.onActivity {
                shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
            }
            var signing: Intent? = null
            waitFor(rule) {
                // Clicks only once the file is listed, then checks whether the signing activity
                // was started.
                if (shows(rule, "Meeting notes")) rule.onNodeWithText("Meeting notes").performClick()
                scenario.onActivity { signing = shadowOf(it).nextStartedActivityForResult?.intent }
                signing != null
            }
            val signed = File(context.cacheDir, "signed notes.pdf").apply { writeBytes(PdfFiles.textPdf(listOf("signed"))) }
            scenario.onActivity { shadowOf(it).receiveResult(signing, Activity.RESULT_OK, Intent().setData(Uri.fromFile(signed))) }
            // The signed copy must appear next to the original as a new file whose name adds
            // ".pdf" to the title.
            waitFor(rule) { shows(rule, "Meeting notes.pdf") }
        }
    }

    /**
     * True when any node carries the content description; used for icons that have no text.
     */
    private fun described(text: String) = rule.onAllNodes(hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty()

    private fun driveBytes(id: String, token: String): ByteArray {
        // Downloads the content from the backend's Drive v3 files endpoint, with alt=media asking
        // for the bytes rather than metadata.
        val connection = URL(AppStart.backend.url() + "drive/v3/files/$id?alt=media").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        // inputStream throws on an error status, so a missing file or a rejected token fails the
        // test.
        return connection.inputStream.use { it.readBytes() }
    }
}
