/*
 * Lists the five states a pending document can be in.
 */
package com.symedor.signply.model

enum class PendingDocumentStatus{
    PENDING,
    REJECTED,
    SIGNED,
    DELETED,
    ERRONEOUS
}
