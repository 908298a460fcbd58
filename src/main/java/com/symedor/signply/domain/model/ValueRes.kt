package com.symedor.signply.domain.model

import androidx.annotation.StringRes

/**
 * Pairs a stored setting value with the string resource used to label it.
 */
data class ValueRes(val value: String, @StringRes val stringRes: Int)
