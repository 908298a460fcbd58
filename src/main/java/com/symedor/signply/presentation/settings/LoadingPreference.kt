/*
 * A preference that sets the loading layout resource in its initializer, before any binding
 * happens.
 */
package com.symedor.signply.presentation.settings

import android.content.Context
import androidx.preference.Preference
import com.symedor.signply.R

class LoadingPreference(context: Context) : Preference(context) {
    init {
        layoutResource = R.layout.preference_loading_layout
    }
}
