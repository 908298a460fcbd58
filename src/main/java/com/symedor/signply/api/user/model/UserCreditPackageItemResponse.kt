/*
 * One credit package entry from the packages list; its dates stay raw strings, not parsed.
 */
package com.symedor.signply.api.user.model

data class UserCreditPackageItemResponse(
    val customerId: Int,
    val packageId: Int,
    val membershipPlanCode: String,
    val membershipPlanName: String,
    val creationDate: String,
    val expirationDate: String,
    val creditAmount: Int,
    val spent: Boolean,
    val availableCredits: Int
)
