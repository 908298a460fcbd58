package app.pin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The launcher's shared slot contents: the floating button's text and icon before and after the
 * signature box is placed, and the top bar's info button.
 */
object LauncherComposables {
    val positionFabText: @Composable () -> Unit = { Text("Posicionar firma") }
    val positionFabIcon: @Composable () -> Unit = { AddIconLambda() }
    val signFabText: @Composable () -> Unit = { Text("Firmar") }
    val signFabIcon: @Composable () -> Unit = { AccountBoxIconLambda() }
    val actionButtonContent: @Composable () -> Unit = { InfoIconLambda() }
}
