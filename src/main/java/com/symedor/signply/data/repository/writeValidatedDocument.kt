/*
 * Replaces the file's contents with the given bytes, creating the file if missing.
 */
package com.symedor.signply.data.repository

import java.io.File

private suspend fun writeValidatedDocument(
    file: File,
    responseByteArray: ByteArray
) = file.writeBytes(responseByteArray)
