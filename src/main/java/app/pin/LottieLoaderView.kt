/*
 * Plays the NFC Lottie animation from raw resources, sized and placed by the caller's modifier.
 */
package app.pin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.symedor.signply.R

@Composable
fun LottieLoader(modifier: Modifier) {
    // Remembered across recompositions; the delegated value stays null until the resource has been
    // parsed.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.nfc))
    LottieAnimation(
        composition = composition,
        modifier = modifier
    )
}
