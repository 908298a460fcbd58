/*
 * Turns a per-document key lambda into an index-based one by reading items at the given index.
 */
package com.symedor.signply.presentation.documents

import com.symedor.signply.domain.model.Document

class ItemKeyFunction(
    private val key: (Document) -> Any?,
    private val items: List<Document>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
