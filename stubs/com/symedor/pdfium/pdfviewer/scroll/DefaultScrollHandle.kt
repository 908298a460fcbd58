/*
 * Stand-in for the renamed PDF viewer (a renderer that cannot be had): the scroll handle the DNIe
 * signing screen hands the viewer. The stand-in viewer scrolls without one, so it draws nothing.
 */
package com.symedor.pdfium.pdfviewer.scroll

import android.content.Context

class DefaultScrollHandle(val context: Context)
