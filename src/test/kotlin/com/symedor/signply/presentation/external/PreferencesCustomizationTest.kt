package com.symedor.signply.presentation.external

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.FragmentHost
import com.symedor.signply.presentation.main.MainActivity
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
    @Test
    fun aCustomisationIniIsReadIntoThePreferencesAfterConfirming() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(context).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val ini = File(context.cacheDir, "custom.ini").apply {
            writeText("[General]\ninfo=Acme signing\n[Tsp]\ntsp-activate=1\ntsp-url=https://tsp.example/\n[Widget]\nwidget-fixed-page=2\n")
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(ini), context, PreferencesCustomizationActivity::class.java)
        ActivityScenario.launch<PreferencesCustomizationActivity>(intent).onActivity { activity ->
            FragmentHost.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            FragmentHost.waitFor { activity.isFinishing }
            assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        }
        val preferences = MyPreferences(context)
        assertEquals("Acme signing", preferences.getCustomAppTitle())
        assertEquals("https://tsp.example/", preferences.tspUrl)
        assertEquals(true, preferences.tspActivate)
        assertEquals(2, preferences.widgetFixedPage)
    }
}
