// A plain stand-in for Firebase Analytics, an analytics service: events are kept in memory, nothing is sent.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /** One logged event: its name and parameters. */
    data class Event(val name: String, val params: Bundle?)

    private var collectionEnabled = true

    /** The events logged while collection was on, oldest first (for tests to read). */
    val events: MutableList<Event> = mutableListOf()

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun logEvent(name: String, params: Bundle?) {
        if (collectionEnabled) synchronized(events) { events.add(Event(name, params)) }
    }

    companion object {
        internal val shared = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = shared
    }
}
