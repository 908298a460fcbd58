/*
 * Holds the home screen's state as one immutable value: the document list, the selected document,
 * flags for each dialog, rename and search text, and the connectivity and layout flags.
 */
package com.symedor.signply.presentation.home

import android.net.Uri
import com.symedor.signply.domain.model.Document

/**
 * Every field has a default, so DocumentState() gives a starting state with no documents, no
 * dialog open, internet assumed available and grid mode on; copy() with named fields yields each
 * changed state.
 */
data class DocumentState(
    val documents: List<Document> = listOf(),
    val errorDialog : Boolean = false,
    val error : String = "",
    val actualImageUri : Uri? = null,
    val convertDialog : Boolean = false,
    val selectedDocument : Document? = null,
    val actionDialog : Boolean = false,
    val deleteDialog : Boolean = false,
    val renameDialog : Boolean = false,
    val renameDocumentText : String = "",
    val searchDialog : Boolean = false,
    val searchDialogText : String = "",
    val filteredText : String = "",
    val hasInternetConnection : Boolean = true,
    val gridMode : Boolean = true
)
