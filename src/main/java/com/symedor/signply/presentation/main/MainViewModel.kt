/*
 * Holds the main screen's state and updates it from incoming MainEvent values, exposing it
 * read-only so Compose readers recompose on each change.
 */
package com.symedor.signply.presentation.main

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import javax.inject.Inject

class MainViewModel @Inject constructor() : ViewModel() {
    private val _state = mutableStateOf(MainState())

    val state: State<MainState> = _state

    fun onEvent(event: MainEvent) {
        when (event) {
            is MainEvent.OnIndexSelected -> {
                // Compose sees the change because a new copy is assigned rather than the old state
                // being mutated.
                _state.value = _state.value.copy(selectedNavIndex = event.selectedNavIndex)
            }
        }

    }
}
