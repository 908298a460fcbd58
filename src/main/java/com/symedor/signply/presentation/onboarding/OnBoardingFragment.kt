/*
 * Shows one onboarding slide. onCreate reads the image, title and subtitle resource ids from the
 * fragment's arguments, and onCreateView inflates a shared layout and fills one image and two text
 * views from those ids.
 */
package com.symedor.signply.presentation.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.symedor.signply.R

class OnBoardingFragment: Fragment() {

    /**
     * These stay null when no arguments bundle was set, and the matching views then keep their
     * layout defaults.
     */
    private var imageResource: Int? = null
    private var titleResource: Int? = null
    private var subtitleResource: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { data ->
            imageResource = data.getInt("image")
            titleResource = data.getInt("title")
            subtitleResource = data.getInt("subtitle")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // apply returns the inflated view, so each findViewById call searches this new view before
        // it is attached to the container.
        return inflater.inflate(R.layout.fragment_intro1, container, false).apply {
            imageResource?.let { findViewById<ImageView>(R.id.image_onbarding).apply {
                setImageDrawable(ContextCompat.getDrawable(requireContext(), it))
            } }
            titleResource?.let { findViewById<TextView>(R.id.title_onboarding).apply {
                text = getString(it)
            } }
            subtitleResource?.let { findViewById<TextView>(R.id.subtitle_onboarding).apply {
                text = getString(it)
            } }
        }
    }
}
