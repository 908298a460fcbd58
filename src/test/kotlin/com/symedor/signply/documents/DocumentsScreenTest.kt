package com.symedor.signply.documents

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.symedor.signply.R
import com.symedor.signply.account.SignedIn
import com.symedor.signply.account.SignedIn.shows
import com.symedor.signply.account.SignedIn.string
import com.symedor.signply.account.SignedIn.waitFor
import com.symedor.signply.stub.PdfFiles
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class DocumentsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun deviceDocumentsAreSearchedAndTheGridModeIsKeptAfterARestart() {
        val dir = context.getExternalFilesDir(null)!!
        (1..5).forEach { File(dir, "invoice$it.pdf").writeBytes(PdfFiles.textPdf(listOf("invoice"))) }
        File(dir, "contract.pdf").writeBytes(PdfFiles.textPdf(listOf("contract")))
        SignedIn.launch(rule, "documents@example.com").use {
            SignedIn.openTab(rule, R.string.documents)
            waitFor(rule) { shows(rule, "invoice3") }
            rule.onNodeWithContentDescription(string(R.string.search)).performClick()
            rule.onNode(hasSetTextAction()).performTextInput("contr")
            rule.onNodeWithText(string(R.string.search)).performClick()
            waitFor(rule) { !shows(rule, "invoice3") }
            assertTrue(shows(rule, "contract"))
            rule.onNodeWithContentDescription(string(R.string.grid_mode)).performClick()
        }
        SignedIn.launch(rule, "documents@example.com").use {
            SignedIn.openTab(rule, R.string.documents)
            waitFor(rule) { shows(rule, "invoice3") }
            rule.onNodeWithContentDescription(string(R.string.list_mode)).assertExists()
        }
    }
}
