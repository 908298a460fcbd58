/*
 * Immutable state holder whose defaults mean not loading and the sign-out dialog hidden.
 */
package com.symedor.signply.presentation.auth

data class AuthState(
    val isLoading: Boolean = false,
    val signOutDialog: Boolean = false,
    val microsoftDialogUrl: String = ""
)
