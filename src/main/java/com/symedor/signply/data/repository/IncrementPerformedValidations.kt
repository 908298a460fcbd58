/*
 * Stores the user's performed-validation count plus one; a null count is written as zero.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.data.local.UserEntity

private suspend fun DocumentRepositoryImpl.incrementPerformedValidations(user: UserEntity) {
    val performedValidations = user.performedValidations ?: -1
    dao.updatePerformedValidations(performedValidations + 1)
}
