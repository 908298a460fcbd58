/*
 * Stand-in for the renamed pdfium binding (a native PDF renderer that cannot be had): the
 * document needs a password that was not given.
 */
package com.symedor.pdfium

import java.io.IOException

class PdfPasswordException(message: String?) : IOException(message)
