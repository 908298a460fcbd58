package com.symedor.signply

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (scripts/start.sh) runs this: it boots the app under Robolectric,
 * launches the LAUNCHER activity and prints what the first screen shows; target/start.png is a
 * picture of it. Not a test (surefire's default includes skip the name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        AppStart.launch().use { scenario ->
            rule.waitForIdle()
            println("== first screen (backend on ${AppStart.backend.url()})")
            AppStart.texts(rule).forEach { println("  $it") }
            val png = File("target/start.png")
            runCatching { AppStart.png(scenario, png) }
                .onSuccess { println("== picture: ${png.absolutePath}") }
                .onFailure { println("== no picture: $it") }
        }
    }
}
