/*
 * Sorts documents newest first by lastModified, because compareValues receives the second document
 * before the first.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.domain.model.Document

import java.util.Comparator

class LastModifiedDescendingComparator : Comparator<Document> {
    override fun compare(first: Document, second: Document): Int =
        compareValues(second.lastModified, first.lastModified)
}
