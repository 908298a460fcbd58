/*
 * Asks the Play review library for review info and waits for that request to finish, absorbing any
 * exception it raises. The returned flow never emits, so collectors only observe completion.
 */
package com.symedor.signply.data.repository

import android.content.Context
import com.symedor.signply.domain.repository.SettingsRepository
import com.symedor.signply.domain.util.Resource
import com.google.android.play.core.review.ReviewManagerFactory
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class SettingsRepositoryImpl @Inject constructor(
    private val context: Context
) : SettingsRepository {

    override fun handleRateUs(): Flow<Resource<Unit>> = flow {
        try {
            val manager = ReviewManagerFactory.create(context)
            val request = manager.requestReviewFlow()
            // Suspends until the review task completes, whether it succeeded or failed, so result
            // is read only on a finished task.
            suspendCancellableCoroutine<Unit> { cont ->
                request.addOnCompleteListener { cont.resume(Unit) }
            }
            // Reading result of a failed task throws, and the catch below absorbs it.
            val reviewInfo = withContext(Dispatchers.IO) {
                request.result
            }
        } catch (e: Exception) {
            // Failures of the review request are ignored
        }
    }
}
