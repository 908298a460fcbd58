/*
 * Shows a note in the PIN info list: a 16 dp gap, then text saying that DNIe signing is delicate
 * because the phone and the DNI must stay in the same position.
 */
package app.pininfo

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.pin.ReusableListText

class PinInfoNoteItem {

    companion object {
        val Instance = PinInfoNoteItem()
    }

    @Composable
    fun LazyItemScope.Content(){
        // Separates this note from whatever item precedes it in the list.
        Spacer(modifier = Modifier.height(16.dp))
        ReusableListText(
            "La firma con el DNIe puede ser un proceso delicado" +
                    " ya que es necesario mantener el móvil y el DNI en la misma posición."
        )
    }
}
