/*
 * One navigation entry, made of an identifier, an icon and a label string resource.
 */
package com.symedor.signply.presentation.main

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

data class NavItem(
    val id: String,
    val icon: ImageVector,
    @StringRes val resId: Int,
)
