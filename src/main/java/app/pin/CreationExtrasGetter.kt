/*
 * Exposes the activity's default ViewModel creation extras as a no-argument function, reading them
 * on each call.
 */
package app.pin

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasGetter(
  private val activity: ComponentActivity
) : () -> CreationExtras {
  override fun invoke(): CreationExtras {
    return activity.defaultViewModelCreationExtras
  }
}
