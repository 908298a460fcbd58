/*
 * Shows the follow-up advice: rest the DNI on a surface and hold the phone on it, without moving
 * it, until it vibrates. Unlike the note item, it adds no spacing.
 */
package app.pininfo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.pin.ReusableListText

class PinInfoVibrateItem {

    companion object {
        val Instance = PinInfoVibrateItem()
    }

    @Composable
    fun LazyItemScope.Content() {
        ReusableListText(
            "Para esos casos, aconsejamos apoyar el DNI en alguna " +
                    "superficie y pegar el móvil hasta que vibre, dejándolo encima del DNI sin moverlo."
        )
    }

}
