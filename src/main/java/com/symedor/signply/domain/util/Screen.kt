/*
 * Names each navigation destination by its route string; braced segments are argument placeholders
 * filled in when navigating.
 */
package com.symedor.signply.domain.util

sealed class Screen(val route: String) {
    object AuthScreen : Screen("auth_screen")
    object MainScreen : Screen("main_screen")
    object ValidationScreen : Screen("validation_screen/{b64Uri}")
    object WebViewScreen : Screen("webview_screen?url={url}&title={title}")
}
