package app.pininfo

import androidx.compose.foundation.lazy.LazyListScope

/**
 * Main contents of the Pin Info screen.
 * @param showNfcTip Will show / hide the NFC tip on the screen when `true` / `false`
 */
class PinInfoLazyColumnContent(
    private val showNfcTip: Boolean
): (LazyListScope) -> Unit {

    /**
     * Items appear in call order. The vibrate text refers back to the note, so keep it after the
     * note.
     */
    override fun invoke(scope: LazyListScope) {
        if (showNfcTip) scope.item { with(PinInfoCard.Instance) { Content() } }
        scope.item { with(PinInfoNoteItem.Instance) { Content() } }
        scope.item { with(PinInfoVibrateItem.Instance) { Content() } }
    }
}
