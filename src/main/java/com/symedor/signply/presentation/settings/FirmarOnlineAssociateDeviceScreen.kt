/*
 * A preference row with a custom layout holding two buttons whose click handlers are supplied from
 * outside. The owner must call both setters before the row is first bound, because
 * onBindViewHolder reads the lateinit listeners and an unset one throws
 * UninitializedPropertyAccessException.
 */
package com.symedor.signply.presentation.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.symedor.signply.R

class FirmarOnlineAssociateDeviceScreen : Preference {

    private lateinit var moreInfoButton: Button

    private lateinit var associateDeviceButton: Button

    private lateinit var moreInfoClickListener: View.OnClickListener

    private lateinit var associateDeviceClickListener: View.OnClickListener

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle) {
        layoutResource = R.layout.firmaronline_associate_device_layout
    }

    /**
     * Binding can repeat as rows are recycled, so the buttons are looked up again and rewired each
     * time. A listener set after binding takes effect only on the next bind.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        associateDeviceButton = holder.findViewById(R.id.firmaronline_associate_device_button) as Button
        moreInfoButton = holder.findViewById(R.id.firmaronline_more_info_button) as Button

        moreInfoButton.setOnClickListener(moreInfoClickListener)
        associateDeviceButton.setOnClickListener(associateDeviceClickListener)
    }

    fun setOnAssociateDeviceClickListener(onClickListener: View.OnClickListener) {
        associateDeviceClickListener = onClickListener
    }

    fun setOnMoreInfoClickListener(onClickListener: View.OnClickListener) {
        moreInfoClickListener = onClickListener
    }
}
