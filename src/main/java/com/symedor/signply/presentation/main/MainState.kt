/*
 * Immutable main screen state; the selected navigation index starts at zero.
 */
package com.symedor.signply.presentation.main

data class MainState(
    val selectedNavIndex:Int=0
)
