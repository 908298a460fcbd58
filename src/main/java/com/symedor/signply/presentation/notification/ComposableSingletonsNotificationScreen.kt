/*
 * Keeps the notification screen's fixed composable pieces as shared lambdas, so each is built once
 * and the same instance is reused on every recomposition.
 */
package com.symedor.signply.presentation.notification

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.symedor.signply.R

internal object ComposableSingletonsNotificationScreen {
  /**
   * Localised notifications title in the headline style.
   */
  internal val lambda1: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.notifications),
      style = MaterialTheme.typography.headlineMedium
    )
  }

  /**
   * Close icon whose accessibility description is back.
   */
  internal val lambda2: @Composable () -> Unit = { ->
    Icon(Icons.Default.Close, "back")
  }

  internal val lambda3: @Composable () -> Unit = { ->
    Icon(Icons.Default.Refresh, "more")
  }

  /**
   * Empty composable that draws nothing.
   */
  internal val lambda4: @Composable () -> Unit = { }

  /**
   * Runs in a RowScope, so it suits row-based slots, and shows the dismiss label.
   */
  internal val lambda5: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.dismiss)
    )
  }
}
