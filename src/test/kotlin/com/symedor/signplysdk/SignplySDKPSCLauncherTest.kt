/*
 * Drives the PSC launcher activity under Robolectric. `launch` writes a one-page PDF to the cache,
 * passes its file URI and the sender extras in the intent, and brings the activity up. The first
 * test adds a signer through the create dialog, sends and confirms, then reads the `PSCCreateItem`
 * back from the result intent. The second launches with no sender name and expects the error
 * result. `idle()` is called after the clicks whose effects are read next, so the posted work has
 * run by then.
 */
package com.symedor.signplysdk

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.google.android.material.textfield.TextInputLayout
import androidx.test.core.app.ApplicationProvider
import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import com.symedor.signplypscsdk.model.PSCCreateItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SignplySDKPSCLauncherTest {

    /**
     * Runs every task queued on the main looper, so posted UI work, dialogs and results exist
     * before the next lookup or assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A null senderName still puts the "senderName" key in the intent, with no value, which is the
     * case the second test relies on.
     */
    private fun launch(senderName: String?): SignplySDKPSCLauncher {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val file = File(context.cacheDir, "request.pdf")
        // A hand-written document with one page of 595 by 842 points, so the only page index a
        // widget can get is 0, as checked at the end of the first test.
        file.writeText("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n" +
            "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n")
        val intent = Intent(context, SignplySDKPSCLauncher::class.java).setData(Uri.fromFile(file))
            .putExtra("senderName", senderName).putExtra("senderMail", "ana@example.com")
        // `setup()` takes the activity through create, start and resume. The trailing `idle()`
        // flushes whatever those steps posted.
        return Robolectric.buildActivity(SignplySDKPSCLauncher::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun aSignerAddedAndPlacedComesBackInTheCreatedRequest() {
        val launcher = launch("Ana Pérez")
        // The create button opens the participant dialog, which `getLatestDialog` then returns.
        launcher.findViewById<android.view.View>(R.id.create_psc_button).performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<TextInputLayout>(R.id.participant_name_til).editText!!.setText("Luis Gómez")
        dialog.findViewById<TextInputLayout>(R.id.participant_email_til).editText!!.setText("luis@example.com")
        // The positive button adds the typed participant. `idle()` lets that work run before the
        // send button is pressed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        // The `idle()` after this click is needed so that the next `getLatestDialog` returns the
        // send confirmation and not the participant dialog.
        launcher.findViewById<android.view.View>(R.id.send_psc_button).performClick()
        idle()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val shadow = shadowOf(launcher)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        // The `!!` fails the test at once if the result intent carries no item.
        val item = shadow.resultIntent.getParcelableExtra<PSCCreateItem>("pscCreateItem")!!
        assertEquals("Ana Pérez", item.senderName)
        // `single()` throws unless there is exactly one recipient, so the sender is not counted
        // among the recipients.
        val signer = item.recipients.single()
        // The test expects action type 30 for a signer added through this dialog.
        assertEquals(30, signer.actionType)
        assertEquals(0, signer.widgets.single().widget.page)
    }

    @Test
    fun aMissingSenderEndsInTheErrorResult() {
        // Without a sender name the activity sets its result during setup, and the shadow still
        // holds it afterwards.
        val shadow = shadowOf(launch(null))
        assertEquals(Activity.RESULT_FIRST_USER, shadow.resultCode)
        assertNotNull(shadow.resultIntent.getStringExtra("error"))
    }
}
