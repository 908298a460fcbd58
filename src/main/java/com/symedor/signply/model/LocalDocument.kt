/*
 * Builds a selectable document entry from a file on disk, turning the file's base name into a
 * readable display name.
 */
package com.symedor.signply.model

import java.io.File
import java.net.URLDecoder
import kotlin.io.nameWithoutExtension

data class LocalDocument(
    var path: String,
    var name: String,
    var lastModified: Long,
    var bytes: Long,
    var isSelected: Boolean,
) {
    companion object {
        fun createLocalDocument(file: File): LocalDocument {
            // Percent signs are dropped before URL-decoding the file name
            val nameWithoutExtension = file.nameWithoutExtension.replace("%", "")
            // URL-decoding also turns '+' into a space, so "My+Report%20v2" becomes "My
            // Report20v2". If decoding fails, the percent-stripped name is kept.
            val decodedFileName = try {
                URLDecoder.decode(nameWithoutExtension, "UTF-8")
            } catch (e: Exception) {
                e.printStackTrace()
                nameWithoutExtension
            }
            // Path, modification time and size are read directly from the file, and each entry
            // starts unselected.
            return LocalDocument(
                file.path,
                decodedFileName,
                file.lastModified(),
                file.length(),
                false
            )
        }
    }
}
