/*
 * Tests the entry points other apps use: a PDF opened by ACTION_VIEW, the SDK params extra, and
 * the older path and name extras. shared() writes a test PDF to the cache and returns its
 * FileProvider content URI. Each test passes that URI in and follows the intent the entry activity
 * starts next, or the result it finishes with.
 */
package com.symedor.signply.presentation.external

import android.content.Intent
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.symedor.signply.AppStart
import com.symedor.signply.presentation.FragmentHost
import com.symedor.signply.presentation.external.content.ExternalContentActivity
import com.symedor.signply.presentation.main.MainActivity
import com.symedor.signply.stub.PdfFiles
import com.symedor.signplysdk.data.SignplySDKFileProperties
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.presentation.SignplySDKLauncher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** The entry points other apps open: a shared or viewed document, and the signing API. */
@RunWith(RobolectricTestRunner::class)
class ExternalEntryPointsTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * The same bytes are written to every shared file and compared with the copy the main screen
     * receives.
     */
    private val pdf = PdfFiles.textPdf(listOf("Contract"))

    private fun shared(): android.net.Uri {
        AppStart.forgetFileProviderRoots()
        val file = File(context.cacheDir, "contract.pdf").apply { writeBytes(pdf) }
        // The authority is the package name plus ".fileprovider"; getUriForFile throws
        // IllegalArgumentException if no provider with that authority covers the cache file.
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    }

    @Test
    fun aViewedPdfIsCopiedAndOpenedInTheMainScreen() {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(shared(), "application/pdf")
            .setClass(context, ExternalContentActivity::class.java).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        ActivityScenario.launch<ExternalContentActivity>(intent).onActivity { activity ->
            FragmentHost.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
            val main = shadowOf(activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, main.component?.className)
            // The main screen gets the copy as a URI string in the "uri" extra; reading that URI
            // back byte for byte proves the whole PDF arrived.
            val copy = context.contentResolver.openInputStream(android.net.Uri.parse(main.getStringExtra("uri")))!!
            assertArrayEquals(pdf, copy.use { it.readBytes() })
        }
    }

    @Test
    fun theSdkParamsGoToTheSigningScreenWithTheirLicenceAndStringExtrasWithoutALicenceAreRefused() {
        val document = shared()
        // The assertion below only checks that this licence value is forwarded to the signing
        // screen exactly as given.
        val params = SignplySDKParams(license = "", fileProperties = SignplySDKFileProperties(path = document.toString()))
        val api = Intent(context, ExternalIntentActivity::class.java)
        ActivityScenario.launch<ExternalIntentActivity>(Intent(api).putExtra("signplySDKParams", params)).onActivity { activity ->
            val sdk = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(SignplySDKLauncher::class.java.name, sdk.component?.className)
            assertEquals(document, sdk.data)
            // The params object reaches the SDK screen as a Serializable extra under the same
            // "signplySDKParams" key.
            assertEquals("", (sdk.getSerializableExtra("signplySDKParams") as SignplySDKParams).license)
        }

        // Adds an external storage root and grants MANAGE_EXTERNAL_STORAGE, so the legacy extras
        // can name a file directly under external storage.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        File(Environment.getExternalStorageDirectory(), "contract.pdf").writeBytes(pdf)
        // Only path and name extras, with no licence; the activity must refuse them.
        val legacy = Intent(api).putExtra("document-path", "").putExtra("document-name", "contract.pdf")
        // launchActivityForResult keeps the result the activity finishes with; result code 1
        // equals Activity.RESULT_FIRST_USER.
        val refused = ActivityScenario.launchActivityForResult<ExternalIntentActivity>(legacy).result
        assertEquals(1, refused.resultCode)
        assertEquals("License not valid", refused.resultData.getStringExtra("error"))
    }
}
