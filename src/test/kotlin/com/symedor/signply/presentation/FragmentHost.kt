package com.symedor.signply.presentation

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.symedor.signply.presentation.onboarding.OnBoardingActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Hosts the AppCompat generation's Hilt fragments in one of its Hilt activities (the first-run
 * slides, which stay open on a fresh install), as a dialog the way the screens show the billing
 * dialog, or in the activity's content.
 */
object FragmentHost {
    fun <F : Fragment> show(fragment: F): Pair<ActivityScenario<OnBoardingActivity>, F> {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val scenario = ActivityScenario.launch<OnBoardingActivity>(Intent(context, OnBoardingActivity::class.java))
        scenario.onActivity { activity: FragmentActivity ->
            if (fragment is DialogFragment) fragment.show(activity.supportFragmentManager, "billing_dialog")
            else activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        }
        waitFor { fragment.view != null }
        return scenario to fragment
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("condition not met in time", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
