package com.symedor.signply.presentation.components

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable

/** The loading indicator shown while signing in; no animation file ships, so a plain spinner. */
@Composable
fun LottieLoader() {
    CircularProgressIndicator()
}
