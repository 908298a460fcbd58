/*
 * A custom Preference that uses its own first-steps layout and attaches a click listener, supplied
 * by the host, to the layout's button each time the row is bound.
 */
package com.symedor.signply.presentation.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.symedor.signply.R

/**
 * First steps screen for firmaronline
 */
class FirmarOnlineFirstStepsScreen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : Preference(
    context,
    attrs,
    defStyleAttr
) {
    private lateinit var imageView: ImageView

    private lateinit var button: Button
    /**
     * Set this through setOnButtonClickListener before the preference is bound, because
     * onBindViewHolder reads this lateinit and throws if it is still unset.
     */
    private lateinit var buttonClickListener: View.OnClickListener

    init {
        layoutResource = R.layout.firmaronline_first_steps_layout
    }

    /**
     * Views are looked up again on every bind because the list can pass in a different recycled
     * holder.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        imageView = holder.findViewById(R.id.firmaronline_first_steps_image) as ImageView
        button = holder.findViewById(R.id.firmaronline_first_steps_button) as Button
        button.setOnClickListener(buttonClickListener)
    }

    fun setOnButtonClickListener(onClickListener: View.OnClickListener) {
        this.buttonClickListener = onClickListener
    }
}
