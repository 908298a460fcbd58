/*
 * Holds an immutable snapshot of the documents screen: the document lists, dialog visibility flags
 * with their text inputs, and view settings. A change means building a new instance with copy.
 */
package com.symedor.signply.presentation.documents

import android.net.Uri
import com.symedor.signply.domain.model.Document

/**
 * With no arguments this gives the starting state: empty lists, every dialog closed, grid mode on,
 * first tab, connection assumed present. Nothing here keeps the dialog flags from being true
 * together.
 */
data class DocumentState(
    val documents: List<Document> = listOf(),
    val errorDialog: Boolean = false,
    val error: String = "",
    val actualImageUri: Uri? = null,
    val convertDialog: Boolean = false,
    val selectedDocument: Document? = null,
    val actionDialog: Boolean = false,
    val deleteDialog: Boolean = false,
    val renameDialog: Boolean = false,
    val renameDocumentText: String = "",
    val searchDialog: Boolean = false,
    val searchDialogText: String = "",
    val filteredText: String = "",
    val hasInternetConnection: Boolean = true,
    val gridMode: Boolean = true,
    val selectedTabIndex: Int = 0,
    val lastSignedDocumentFromGoogleDrive: Boolean = false,
    val validationUri: Uri? = null,
    val menuExpanded: Boolean = false,
    val requestDocuments: List<Document> = listOf()
)
