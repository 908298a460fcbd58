package com.symedor.signply

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.core.content.FileProvider
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.symedor.signply.stub.BackendServer
import java.io.File

/**
 * Starts the program as the host does: the replacement backend, the app's base URL setting pointed
 * at it, then the LAUNCHER activity of the merged manifest (Robolectric has created MainApplication).
 */
object AppStart {
    val backend: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("signply.baseUrl", it.url()) }
    }

    fun launch(): ActivityScenario<Activity> {
        backend
        BillingClient.setTestPurchase(null) // no purchase is left from another test
        forgetFileProviderRoots()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return ActivityScenario.launch(intent)
    }

    /** FileProvider keeps the first test's folders in a static cache, and each test has folders of its own. */
    fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** Every text the screen shows, in layout order. */
    fun texts(rule: ComposeTestRule): List<String> =
        rule.onAllNodes(androidx.compose.ui.test.SemanticsMatcher("any") { true }, useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .map { it.text }

    /** A picture of the activity's window (Robolectric's native graphics draw it). */
    fun png(scenario: ActivityScenario<Activity>, file: File) {
        file.parentFile?.mkdirs()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
