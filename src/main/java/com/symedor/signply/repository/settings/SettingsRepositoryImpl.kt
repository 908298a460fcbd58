/*
 * Implements the settings contract by passing each click's action string on to the analytics
 * service, which is its only effect.
 */
package com.symedor.signply.repository.settings

import com.symedor.signply.analytic.AnalyticsService

class SettingsRepositoryImpl(private val analyticsService: AnalyticsService) : SettingsRepository {
    override fun handleSettingsClick(action: String) {
        analyticsService.sendSettingsClickEvent(action)
    }
}
