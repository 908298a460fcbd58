/*
 * Casts each incoming value to a nullable user entity and emits its domain mapping downstream, so
 * a null entity emits null.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.mapper.toUser
import com.symedor.signply.domain.model.User
import kotlinx.coroutines.flow.FlowCollector

class GetUserFlowMapCollector<T>(private val collector: FlowCollector<User?>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val entity = value as com.symedor.signply.data.local.UserEntity?
        collector.emit(entity?.toUser())
    }

}
