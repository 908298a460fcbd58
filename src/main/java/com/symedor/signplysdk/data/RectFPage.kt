/*
 * Pairs a rectangle with the index of the page it belongs to.
 */
package com.symedor.signplysdk.data

import android.graphics.RectF

data class RectFPage(
    val rectF: RectF,
    val indexPage: Int
)
