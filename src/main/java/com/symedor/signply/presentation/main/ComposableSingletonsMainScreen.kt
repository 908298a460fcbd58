package com.symedor.signply.presentation.main

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Badge
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Small dot badge used as the badge content of a BadgedBox
internal val lambda1: @Composable BoxScope.() -> Unit = {
    Badge(modifier = Modifier.size(8.dp))
}
