/*
 * Gathers small view helpers for visibility, toasts, the soft keyboard, file deletion and a scroll
 * listener for extended buttons. Each extension has a top-level twin taking the receiver as a
 * parameter, and @JvmName gives each twin a distinct JVM name.
 */
package com.symedor.signply.presentation.utility

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import java.io.File

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * GONE rather than INVISIBLE, so the hidden view also gives up its space in the layout.
 */
fun View.hide() {
    visibility = View.GONE
}

fun Activity.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(this, message, duration).show()

@JvmName("showToastIn")
fun showToast(activity: Activity, message: String, duration: Int = Toast.LENGTH_SHORT) =
    activity.showToast(message, duration)

fun View.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * The keyboard is hidden through the view's window token, so the view must be attached for the
 * call to find a window.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

/**
 * On the JVM, the extension View.show also compiles to a static method taking one View. The
 * JvmName keeps this twin's signature from clashing with it; the same holds for the three twins
 * below.
 */
@JvmName("showFor")
fun show(view: View) = view.show()

@JvmName("hideFor")
fun hide(view: View) = view.hide()

@JvmName("showKeyboardFor")
fun showKeyboard(view: View) = view.showKeyboard()

@JvmName("hideKeyboardFor")
fun hideKeyboard(view: View) = view.hideKeyboard()

/** Deletes the file; one the file system keeps is removed from the app's files by name. */
fun File.ensuranceDeletion(context: Context) {
    // A missing file is left alone. When delete fails, deleteFile retries with the bare name in
    // the app's private files directory, so the retry only reaches a file stored there.
    if (exists() && !delete()) context.deleteFile(name)
}

/** Shrinks the extended button while the list scrolls down and extends it again on the way up. */
class FabExtendingOnScrollListener(private val fab: ExtendedFloatingActionButton) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // A positive dy means scrolling toward the end of the list. The isExtended checks call
        // shrink or extend only when the state actually changes, and a dy of 0 does nothing.
        if (dy > 0 && fab.isExtended) fab.shrink() else if (dy < 0 && !fab.isExtended) fab.extend()
    }
}
