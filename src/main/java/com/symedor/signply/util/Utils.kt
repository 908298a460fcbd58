package com.symedor.signply.util

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.ContextCompat
import com.symedor.signply.presentation.webview.WebViewActivity
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

fun Boolean.toInt() = if (this) 1 else 0

/** True for a missing or empty array; false tells the compiler that the array is there. */
@OptIn(ExperimentalContracts::class)
fun ByteArray?.isNullOrEmpty(): Boolean {
    contract { returns(false) implies (this@isNullOrEmpty != null) }
    return this == null || isEmpty()
}

/** Reads to the end, or stops once at least [limit] bytes are read, so a larger input is never held whole. */
fun InputStream.readBytesUpTo(limit: Int): ByteArray {
    val out = ByteArrayOutputStream()
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var n = 0
    while (out.size() < limit && read(buffer).also { n = it } >= 0) out.write(buffer, 0, n)
    return out.toByteArray()
}

/** Keeps only the first three fractional digits so the fraction is read as milliseconds. */
fun toMillisPrecision(value: String?): String? =
    value?.replace(Regex("(\\.\\d{3})\\d+"), "\$1")

fun hasReadPermission(context: Context) =
    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

object UriUtils {
    /** The display name of a content Uri, or the last path segment of any other. */
    fun getNameFromUri(context: Context, uri: Uri): String {
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
            }
        }
        return uri.lastPathSegment?.substringAfterLast('/') ?: ""
    }
}

object Utils {
    private const val FIRMAR_ONLINE_SFA_PACKAGE = "com.symedor.firmaronline.sfa"

    /** Opens the store page of the FirmarOnline second-factor app. */
    fun openFirmarOnlineSFAOnMarket(activity: Activity?) {
        activity ?: return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$FIRMAR_ONLINE_SFA_PACKAGE")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$FIRMAR_ONLINE_SFA_PACKAGE")))
        }
    }
}

object WebViewUtil {
    /** Shows the page in the app's own web view screen under the given title. */
    fun openWebView(context: Context, url: String, title: String) {
        context.startActivity(Intent(context, WebViewActivity::class.java)
            .putExtra(WebViewActivity.EXTRA_URL, url).putExtra(WebViewActivity.EXTRA_TITLE, title))
    }
}
