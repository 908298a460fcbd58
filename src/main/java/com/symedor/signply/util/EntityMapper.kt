package com.symedor.signply.util

import android.content.Context

/** Maps a stored or received entity to the domain model and back. */
interface EntityMapper<Entity, DomainModel> {
    fun mapFromEntity(entity: Entity): DomainModel
    fun mapToEntity(domainModel: DomainModel): Entity
}

/** Maps a received entity to the domain model only; the context gives access to files. */
interface EntityMapperReduced<Entity, DomainModel> {
    fun mapFromEntity(context: Context, entity: Entity): DomainModel
}
