/*
 * Adapts a flow of nullable UserEntity values into a flow of User, converting each entity with
 * toUser and passing null through unchanged.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.local.UserEntity
import com.symedor.signply.data.mapper.toUser
import com.symedor.signply.domain.model.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedUserFlow(private val source: Flow<UserEntity?>) : Flow<User?> {
    override suspend fun collect(collector: FlowCollector<User?>) {
        // Nothing runs until collect is called, and each collect collects source anew.
        source.collect { userEntity ->
            collector.emit(userEntity?.let { it.toUser() })
        }
    }
}
