/*
 * Contract for reacting to a settings entry click identified by an action string.
 */
package com.symedor.signply.repository.settings

interface SettingsRepository {
    fun handleSettingsClick(action: String)
}
