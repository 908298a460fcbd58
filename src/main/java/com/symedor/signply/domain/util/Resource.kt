/*
 * Wraps an outcome as Success, Error or Loading, and only Error can carry a message.
 */
package com.symedor.signply.domain.util

sealed class Resource<T>(
    val data: T? = null,
    val message: String? = null,
    val isPremiumRequired: Boolean = false
) {
    class Success<T>(data: T?) : Resource<T>(data, null)
    /**
     * Error(canBuy = true) reports isPremiumRequired as true, because canBuy is not stored
     * separately.
     */
    class Error<T>(message: String? = null, data: T? = null, isPremiumRequired: Boolean = false, canBuy: Boolean = false) :
        Resource<T>(data, message, isPremiumRequired || canBuy)

    class Loading<T>(val isLoading: Boolean = true) : Resource<T>(null)
}
