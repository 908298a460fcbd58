/*
 * Function object that stores a new PIN retry count in the view model state, opening the PIN
 * dialog and closing the sign dialog in the same copy.
 */
package app.pin

class SetPinRetriesLambda(private val viewModel: LauncherViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) {
        viewModel.mutableState.value = viewModel.mutableState.value.copy(
            insertPinDialogRemainingRetries = value,
            insertPinDialog = true,
            signWithDniDialog = false,
        );
    }
}
