// A small replacement for androidx.navigation:navigation-ui (not served at the locked 2.8.5):
// the top-level destination set and the action bar title/Up arrow that follow the destination.
package androidx.navigation.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController

class AppBarConfiguration private constructor(val topLevelDestinations: Set<Int>) {
    class Builder(vararg topLevelDestinationIds: Int) {
        private val ids = topLevelDestinationIds.toSet()
        fun build() = AppBarConfiguration(ids)
    }
}

fun AppCompatActivity.setupActionBarWithNavController(navController: NavController, configuration: AppBarConfiguration) =
    navController.addOnDestinationChangedListener { _, destination, _ ->
        supportActionBar?.let { bar ->
            destination.label?.let { bar.title = it }
            bar.setDisplayHomeAsUpEnabled(destination.id !in configuration.topLevelDestinations)
        }
    }
