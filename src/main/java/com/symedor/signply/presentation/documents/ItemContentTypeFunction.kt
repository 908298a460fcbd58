/*
 * Turns a per-document content-type lambda into an index-based one by reading the document at that
 * index in items.
 */
package com.symedor.signply.presentation.documents

import com.symedor.signply.domain.model.Document

class ItemContentTypeFunction(
    private val contentType: (Document) -> Any?,
    private val items: List<Document>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
