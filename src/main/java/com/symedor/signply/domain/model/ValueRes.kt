package com.symedor.signply.domain.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Pairs a stored setting value with the string resource used to label it, and the icon the
 * account screen shows for the signature box, thickness and colour values.
 */
data class ValueRes(val value: String, @StringRes val stringRes: Int, @DrawableRes val iconRes: Int = 0)
