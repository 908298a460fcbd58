/*
 * Tests customisation INI files opened with ACTION_VIEW. customise() grants external storage,
 * writes the text to a cache file, confirms the dialog and returns the intent started afterwards.
 * Two tests read the results back through MyPreferences. The third hands the returned intent to
 * MainActivity and taps a listed document, to check that a lower-case widget type reaches the SDK
 * params.
 */
package com.symedor.signply.presentation.external

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.symedor.signply.AppStart
import com.symedor.signply.R
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.FragmentHost
import com.symedor.signply.presentation.main.MainActivity
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.data.SignplySDKWidgetType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreferencesCustomizationTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** Opens [text] as a customisation file, confirms it and returns the intent of the screen that follows. */
    private fun customise(text: String): Intent {
        // Storage root and MANAGE_EXTERNAL_STORAGE are set up before launch, so the activity can
        // read the file URI.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(context).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val ini = File(context.cacheDir, "custom.ini").apply { writeText(text) }
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(ini), context, PreferencesCustomizationActivity::class.java)
        // Assigned inside the onActivity lambda; reading it without that assignment would throw
        // UninitializedPropertyAccessException.
        lateinit var next: Intent
        ActivityScenario.launch<PreferencesCustomizationActivity>(intent).onActivity { activity ->
            FragmentHost.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
            // Preferences are only written after the positive button is pressed.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The next started activity is read only once the activity is finishing, so the start
            // after confirming has been recorded.
            FragmentHost.waitFor { activity.isFinishing }
            next = shadowOf(activity).nextStartedActivity
        }
        return next
    }

    @Test
    fun aCustomisationIniIsReadIntoThePreferencesAfterConfirming() {
        // Sections General, Tsp and Widget; "tsp-activate=1" must read as true and
        // "widget-fixed-page=2" as the Int 2.
        val next = customise("[General]\ninfo=Acme signing\n[Tsp]\ntsp-activate=1\ntsp-url=https://tsp.example/\n[Widget]\nwidget-fixed-page=2\n")
        assertEquals(MainActivity::class.java.name, next.component?.className)
        val preferences = MyPreferences(context)
        assertEquals("Acme signing", preferences.getCustomAppTitle())
        assertEquals("https://tsp.example/", preferences.tspUrl)
        assertEquals(true, preferences.tspActivate)
        assertEquals(2, preferences.widgetFixedPage)
    }

    @Test
    fun aNonNumericWidgetValueIsSkippedAndTheRestIsStillRead() {
        // "wide" is not a number, yet the file must still be accepted and the later
        // "widget-height=90" stored.
        val next = customise("[General]\ninfo=Acme signing\n[Widget]\nwidget-width=wide\nwidget-height=90\n")
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(90, MyPreferences(context).widgetHeight)
    }

    @Test
    fun aLowerCaseWidgetTypeIsKeptSoThatATappedDocumentOpensTheSigningScreenWithIt() {
        // A minimal PDF in the external files directory gives the main screen exactly one document
        // to list.
        File(context.getExternalFilesDir(null), "order.pdf").writeText("%PDF-1.4\n%%EOF\n")
        val next = customise("[General]\ninfo=Acme signing\n[Widget]\nwidget-type=fixed\n")
        AppStart.backend
        AppStart.forgetFileProviderRoots()
        MyPreferences(context).setOnBoardingLaunched()
        ActivityScenario.launch<MainActivity>(next).onActivity { shell ->
            val list = shell.findViewById<RecyclerView>(R.id.documentsRecyclerView)
            FragmentHost.waitFor { list.adapter?.itemCount == 1 }
            // Robolectric lays out nothing by itself; measure(0, 0) passes UNSPECIFIED specs, and
            // layout at 1080x1920 binds row 0, so the view holder lookup below is not null.
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val params = shadowOf(shell).nextStartedActivity.getSerializableExtra("signplySDKParams") as SignplySDKParams
            // The INI's lower-case "fixed" must arrive as SignplySDKWidgetType.Fixed in the params
            // sent with the tap.
            assertEquals(SignplySDKWidgetType.Fixed, params.widget.widgetType)
        }
    }
}
