package com.symedor.signply.presentation.settings

import androidx.preference.SwitchPreference
import androidx.test.core.app.ApplicationProvider
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.FragmentHost
import com.symedor.signply.presentation.billing.BillingFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val preferences = MyPreferences(ApplicationProvider.getApplicationContext())

    @Test
    fun aSignatureSettingChangedIsKeptAndSigningOnAllPagesNeedsASubscription() {
        val (scenario, screen) = FragmentHost.show(FaceToFacePreferenceFragment())
        screen.findPreference<SwitchPreference>("signature-tsp-activate")!!.performClick()
        assertTrue(preferences.tspActivate)
        lateinit var again: FaceToFacePreferenceFragment
        scenario.recreate().onActivity { activity ->
            again = activity.supportFragmentManager.fragments.filterIsInstance<FaceToFacePreferenceFragment>().single()
        }
        assertTrue(again.findPreference<SwitchPreference>("signature-tsp-activate")!!.isChecked)

        again.findPreference<SwitchPreference>("signature-all-pages")!!.performClick()
        FragmentHost.waitFor { again.parentFragmentManager.findFragmentByTag("billing_dialog") is BillingFragment }
        assertFalse(again.findPreference<SwitchPreference>("signature-all-pages")!!.isChecked)
    }
}
