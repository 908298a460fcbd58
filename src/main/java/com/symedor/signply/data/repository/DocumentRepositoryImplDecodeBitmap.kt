/*
 * Decodes the content behind a URI into a bitmap and closes the stream afterwards; yields null if
 * nothing opens.
 */
package com.symedor.signply.data.repository

import android.graphics.BitmapFactory
import android.net.Uri
import java.io.InputStream

internal fun DocumentRepositoryImpl.decodeBitmap(parsedUri: Uri) =
    context.contentResolver.openInputStream(parsedUri)?.use { inputStream: InputStream ->
        BitmapFactory.decodeStream(
            /* is = */
            inputStream,
        )
    }
