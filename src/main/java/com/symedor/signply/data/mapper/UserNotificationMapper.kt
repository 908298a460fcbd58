/*
 * Maps notifications from the remote response into the local entity, and from the entity into the
 * domain model. The response side serialises actionData to JSON and parses the UTC timestamp into
 * a Date. The domain side parses that JSON back into a string map and turns the date into relative
 * text such as "5 minutes ago".
 */
package com.symedor.signply.data.mapper

import android.annotation.SuppressLint
import android.text.format.DateUtils
import com.symedor.signply.data.local.NotificationEntity
import com.symedor.signply.data.remote.model.UserNotificationItemResponse
import com.symedor.signply.domain.model.UserNotification
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun NotificationEntity.toUserNotification(): UserNotification {
    var actionData: Map<String, String>? = null
    var agoString = ""
    // Failures in either step are caught. A bad JSON string leaves actionData null, and a null
    // date leaves the time text empty.
    try {
        createdAtUTC?.let {
            agoString = DateUtils.getRelativeTimeSpanString(it.time, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString()
        }

        val gson = Gson()
        val type = object : TypeToken<Map<String, String>>() {}.type
        actionData = gson.fromJson(actionDataJson, type)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return UserNotification(
        notificationId = notificationId,
        title = title,
        body = body,
        imageUrl = imageUrl,
        action = action,
        actionData = actionData,
        readed = readed,
        createdAtUTC = agoString
    )
}

@SuppressLint("SimpleDateFormat")
fun UserNotificationItemResponse.toNotificationEntity() : NotificationEntity {
    val customData = Gson().toJson(actionData)
    // The text is read as UTC. parse throws if the text does not begin with this pattern, and
    // nothing here catches that.
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    formatter.timeZone = TimeZone.getTimeZone("UTC")

    return NotificationEntity(
        notificationId = notificationId,
        title = title,
        body = body,
        imageUrl = imageUrl,
        action = action,
        actionDataJson = customData,
        readed = readed,
        createdAtUTC = formatter.parse(createdAtUTC)
    )
}
