/*
 * Declares the settings contract, whose one operation returns a flow of Resource-wrapped Unit.
 */
package com.symedor.signply.domain.repository

import com.symedor.signply.domain.util.Resource
import kotlinx.coroutines.flow.Flow

interface SettingsRepository {
    fun handleRateUs(): Flow<Resource<Unit>>
}
