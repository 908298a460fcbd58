/*
 * Records one signature by moving one count from available to performed.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.local.UserEntity

internal suspend fun updateSignatureCounters(
    repository: DocumentRepositoryImpl,
    user: UserEntity
) {
    // Both values come from the passed snapshot, not a fresh read, so 5 available and 2 performed
    // become 4 and 2+1=3.
    repository.dao.upateAvailableSignatures(user.availableSignatures - 1)
    repository.dao.updatePerformedSignatures(user.performedSignatures + 1)
}
