/*
 * Draws a horizontal progress bar: a 10dp-tall rounded track in the theme's primaryContainer
 * colour spans the full width below 10dp of top padding, and a rounded primary-coloured fill sits
 * at its left edge.
 */
package com.symedor.signply.presentation.account.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

@Composable
fun RoundedProgressIndicator(progress: Float){
    val progressBackgroundColor = MaterialTheme.colorScheme.primaryContainer
    val progressIndicatorColor = MaterialTheme.colorScheme.primary
    // Clipping before background rounds the track's corners, and the same order on the inner fill
    // keeps its right end rounded too.
    Box(
        modifier = Modifier
            .padding(top = 10.dp)
            .fillMaxWidth()
            .height(10.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(progressBackgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        // Width is progress times the track width, so 0.4 fills 40 percent; height follows the
        // track's 10dp.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress)
                .clip(RoundedCornerShape(8.dp))
                .background(progressIndicatorColor)
        )
    }
}
