/*
 * Declares an observer contract whose observe() returns a Flow of Status values: Available,
 * Unavailable or Lost.
 */
package com.symedor.signply.domain

import kotlinx.coroutines.flow.Flow

interface ConnectivityObserver {
    enum class Status {
        Available, Unavailable, Lost
    }

    fun observe(): Flow<Status>
}
