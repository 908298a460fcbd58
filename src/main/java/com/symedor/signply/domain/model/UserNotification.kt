/*
 * Carries one notification; only readed is mutable, while imageUrl, action and actionData default
 * to null.
 */
package com.symedor.signply.domain.model

data class UserNotification(
    val notificationId:Int,
    val title:String,
    val body:String,
    val imageUrl:String? = null,
    val action: String? = null,
    val actionData: Map<String, String>? = null,
    var readed:Boolean,
    val createdAtUTC:String
)
