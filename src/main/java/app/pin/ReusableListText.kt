package app.pin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A simple reusable composable to display a piece of text in a list format
 * with a leading bullet point.
 *
 * @param text The string to be displayed.
 */
@Composable
fun ReusableListText(text: String) {
  // Top alignment keeps the bullet beside the first line when the text wraps. The 6dp offset only
  // moves where the 8dp dot is drawn and does not change the row's measured height, so the 8dp
  // bottom padding stays the only gap between items.
  Row(
    verticalAlignment = Alignment.Top,
    modifier = Modifier.padding(bottom = 8.dp), // Provides spacing between list items
    horizontalArrangement = Arrangement.Start
  ) {
    // 1. The Bullet Point: A small, filled circle (dot)
    Box(
      modifier = Modifier
        .size(8.dp)
        .offset(y = 6.dp) // Nudge the dot down slightly to align with the first line of text
        .background(
          color = MaterialTheme.colorScheme.onSurface,
          shape = CircleShape
        )
    )

    // 2. Spacing between the bullet and the text
    Spacer(modifier = Modifier.size(6.dp))

    // 3. The Text
    Text(text = text)
  }
}
