/*
 * Follows a signplyweb deep link whose query holds two Base64 JSON blobs: the connection to the
 * test backend (document id, get, post and event URLs, bearer header) and the signing params. The
 * activity downloads the document and starts the SDK screen with a content URI. After the SDK
 * screen reports a failure, three events must have been posted to the backend in order.
 */
package com.symedor.signply.presentation.external

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.test.core.app.ActivityScenario
import com.symedor.signply.AppStart
import com.symedor.signply.presentation.FragmentHost
import com.symedor.signply.presentation.external.web.ExternalWebActivity
import com.symedor.signply.stub.PdfFiles
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.presentation.SignplySDKLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExternalWebActivityTest {
    /**
     * NO_WRAP keeps the encoding on one line; the default flags would insert a line break every 76
     * characters into the query parameter.
     */
    private fun b64(json: String) = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)

    @Test
    fun aDeepLinkDownloadsTheDocumentForTheSigningScreenAndReportsTheSigningRefusal() {
        val backend = AppStart.backend
        AppStart.forgetFileProviderRoots()
        // Registers the PDF under the header "Bearer web-token" and returns the id that the URLs
        // below are built from.
        val id = backend.pending().addWebDocument("Bearer web-token", PdfFiles.textPdf(listOf("Contract")))
        val web = backend.url() + "web/$id/"
        // The same path serves both the download and the upload, and events go to a sibling
        // "event" path.
        val connection = """{"documentId":"$id","getDocumentUrl":"${web}document","postDocumentUrl":"${web}document",""" +
            """"postEventUrl":"${web}event","authorizationHeader":"Bearer web-token"}"""
        val link = Uri.parse("signplyweb://sign").buildUpon()
            .appendQueryParameter("connection-params-b64", b64(connection))
            .appendQueryParameter("signply-params-b64", b64("{}")).build()
        ActivityScenario.launch<ExternalWebActivity>(Intent(Intent.ACTION_VIEW, link)).onActivity { activity ->
            FragmentHost.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
            val sdk = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(SignplySDKLauncher::class.java.name, sdk.component?.className)
            val params = sdk.getSerializableExtra("signplySDKParams") as SignplySDKParams
            assertTrue(params.fileProperties.path.startsWith("content://"))

            // RESULT_FIRST_USER with a throwable in "signplySDKThrowable" is the shape of an SDK
            // failure, which must be reported as an unsuccessful signing.
            shadowOf(activity).receiveResult(sdk, Activity.RESULT_FIRST_USER,
                Intent().putExtra("signplySDKThrowable", IllegalStateException("invalid licence")))
            // Events are posted asynchronously, so the test polls until all three have reached the
            // backend.
            FragmentHost.waitFor { backend.pending().webDocument(id).events.size == 3 }
        }
        // Each event turns into "NAME=success", e.g. "SIGNED_FILE=false" for the refused signing.
        val events = backend.pending().webDocument(id).events.map { it["event"].asString + "=" + it["isSuccessful"].asBoolean }
        assertEquals(listOf("PROCESSED_PARAMS=true", "DOWNLOADED_FILE=true", "SIGNED_FILE=false"), events)
    }
}
