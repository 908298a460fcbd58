/*
 * Adapts an AuthViewModel into a plain (AuthEvent) -> Unit function, so it can be passed wherever
 * an auth-event callback is expected.
 */
package com.symedor.signply.presentation

import com.symedor.signply.presentation.auth.AuthEvent
import com.symedor.signply.presentation.auth.AuthViewModel

/** Forwards auth events to [AuthViewModel]. */
class AuthEventForwarder(
    private val viewModel: AuthViewModel,
) : (AuthEvent) -> Unit {

    override fun invoke(event: AuthEvent) {
        viewModel.onEvent(event)
    }
}
