/*
 * Wraps a single subscription code string as a request body.
 */
package com.symedor.signply.data.remote.model

data class SubscriptionCodeRequest(
    val subscriptionCode: String
)
