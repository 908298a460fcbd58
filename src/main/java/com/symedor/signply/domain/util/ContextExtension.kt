/*
 * Walks ContextWrapper base contexts recursively to find an Activity, returning null if there is
 * none. Also reads the package version name, returning an empty string if the lookup throws.
 */
package com.symedor.signply.domain.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

fun Context.findActivity(): Activity? {
    return when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}

fun Context.versionName(): String {
    return try {
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        pInfo.versionName
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}
