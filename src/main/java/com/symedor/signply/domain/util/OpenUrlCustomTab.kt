/*
 * Opens a URL in a Custom Tab. Any launch failure is printed and swallowed, except a
 * CancellationException, which is rethrown.
 */
package com.symedor.signply.domain.util

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import java.util.concurrent.CancellationException

fun openUrlCustomTab(context: Context, url: String) {
    try {
        CustomTabsIntent.Builder()
            .build()
            .launchUrl(context, Uri.parse(url))
    } catch (exception: Exception) {
        if (exception is CancellationException) throw exception
        exception.printStackTrace()
    }
}
