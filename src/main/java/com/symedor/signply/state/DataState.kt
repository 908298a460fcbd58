package com.symedor.signply.state

/**
 * The state of a one-shot request in the AppCompat screens: loading, a value, or the exception
 * that stopped it.
 */
sealed class DataState<out R> {
    data class Success<out T>(val data: T) : DataState<T>()
    data class Error(val exception: Exception) : DataState<Nothing>()
    object Loading : DataState<Nothing>()
}
