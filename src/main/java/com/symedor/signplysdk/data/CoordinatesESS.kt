package com.symedor.signplysdk.data

/**
 * A widget rectangle in PDF points, from the bottom left corner, on a 0-based page.
 */
data class CoordinatesESS(val x: Int, val y: Int, val width: Int, val height: Int, val page: Int)
