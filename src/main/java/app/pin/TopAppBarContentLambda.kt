/*
 * Builds a Material 3 top app bar, which needs the experimental opt-in, and fills its title,
 * navigation and action slots with helpers that share one launcher.
 */
package app.pin

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

class TopAppBarContentLambda(
    val launcher: SignplySdkDniLauncher,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = {
                TitleTextComposable(launcher)
            },
            navigationIcon = {
                NavigationIconLambda(launcher)()
            },
            actions = {
                TopAppBarActionLambda(launcher)(this)
            },
        )
    }
}
