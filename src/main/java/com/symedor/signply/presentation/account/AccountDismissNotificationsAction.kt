/*
 * Wraps one fixed event as a no-argument callback that tells AccountViewModel the notifications
 * were dismissed.
 */
package com.symedor.signply.presentation.account

/** Dispatches [AccountEvent.OnDismissNotificationsClick]. */
class AccountDismissNotificationsAction(
    private val viewModel: AccountViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.onEvent(AccountEvent.OnDismissNotificationsClick)
    }
}
