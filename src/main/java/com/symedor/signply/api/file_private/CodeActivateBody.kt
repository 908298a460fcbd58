/*
 * Request body for codeActivate, carrying a single GUID value.
 */
package com.symedor.signply.api.file_private

data class CodeActivateBody(val GUID: String)
