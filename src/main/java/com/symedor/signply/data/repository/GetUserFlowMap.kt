/*
 * Adapts a flow of nullable stored user entities into a flow of domain users by wrapping each
 * downstream collector in a converting collector.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.domain.model.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GetUserFlowMap(private val flow: Flow<com.symedor.signply.data.local.UserEntity?>) : Flow<User?> {
    override suspend fun collect(collector: FlowCollector<User?>) {
        val typeCollector = GetUserFlowMapCollector<com.symedor.signply.data.local.UserEntity?>(collector)
        // Collecting the source only starts when this flow is collected.
        flow.collect(typeCollector)
    }

}
