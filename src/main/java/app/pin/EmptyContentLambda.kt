/*
 * A composable that emits nothing, for slots that require some content.
 */
package app.pin

import androidx.compose.runtime.Composable

object EmptyContentLambda {
    @Composable
    operator fun invoke() = Unit
}
