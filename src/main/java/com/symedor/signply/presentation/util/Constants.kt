/*
 * Holds the bottom bar's tab list, where each of the five entries pairs a route, an icon and a
 * label resource. Screens are chosen by position, so the order of the entries matters as much as
 * their contents.
 */
package com.symedor.signply.presentation.util

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import com.symedor.signply.R
import com.symedor.signply.presentation.main.NavItem

object Constants {
    /** The bottom bar tabs; MainScreen picks each screen by its position here. */
    val NAVIGATION_ITEMS = listOf(
        NavItem("home", Icons.Filled.Home, R.string.home),
        NavItem("documents", Icons.Filled.Description, R.string.documents),
        NavItem("premium", Icons.Filled.Star, R.string.premium),
        NavItem("account", Icons.Filled.AccountCircle, R.string.account),
        NavItem("general", Icons.Filled.Settings, R.string.general)
    )
}
