/*
 * Saves a registration request as a local user action with the request's type and device UUID,
 * timestamped with the repository's current UTC date.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.local.UserActionEntity
import com.symedor.signply.data.remote.model.RegisterActionDto

internal suspend fun upsertUserActionAfterHttpError(
    repository: DocumentRepositoryImpl,
    registerSignatureBody: RegisterActionDto
) {
    // The timestamp is taken when saving, not read from the request body;
    // upsertUserActionAfterIOError and upsertUserActionAfterRejectedRegistration build the same
    // entity.
    repository.dao.upsertUserAction(
        UserActionEntity(
            createdAtUtc = repository.getDateAtUtc(),
            type = registerSignatureBody.type,
            deviceUUID = registerSignatureBody.deviceUUID
        )
    )
}
