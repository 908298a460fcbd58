/*
 * Zero-based first page number and page size used by the PSC paging source.
 */
@file:JvmName("PSCPagingSourceKt")

package com.symedor.signply.repository.psc

const val PSC_STARTING_PAGE = 0

const val PSC_LIMIT_ITEMS_PER_REQUEST = 20
