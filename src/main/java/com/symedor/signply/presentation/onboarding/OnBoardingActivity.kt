/*
 * Shows a first-run slide show in a ViewPager2 with a page indicator, unless the preferences say
 * to go straight to MainActivity. onCreate builds the slide fragments and gives them to
 * OnBoardingAdapter. The same fragmentList also sets the page bounds used by the page callback and
 * by the Next button. Skip, or Next on the last page, records the onboarding as launched and then
 * replaces this activity with MainActivity.
 */
package com.symedor.signply.presentation.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.symedor.signply.R
import com.symedor.signply.databinding.ActivityOnBoardingBinding
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.main.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(AppCompatActivity::class)
class OnBoardingActivity : Hilt_OnBoardingActivity() {

    @Inject
    lateinit var myPreferences: MyPreferences

    private lateinit var binding: ActivityOnBoardingBinding
    /**
     * This is the same list handed to the adapter, and its lastIndex marks the final page for both
     * the Skip and Next logic.
     */
    val fragmentList: ArrayList<Fragment> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_SIGNply)
        super.onCreate(savedInstanceState)
        // Any one of three conditions skips the slides. This path does not call
        // setOnBoardingLaunched. finish() does not stop this method, so the layout and pager below
        // are still built before the activity closes.
        if (!myPreferences.isFirstTimeLaunched || myPreferences.shouldDisplayPendingDocuments() || myPreferences.isAppCustomizedAndExternalClient) {
            redirectToMainActivity()
        }
        binding = ActivityOnBoardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This flag hides the status bar while the slides are shown.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        val adapter = OnBoardingAdapter(this)
        binding.vpIntroSlider.adapter = adapter
        fragmentList.addAll(getFragmentList())
        // The adapter copies the list into its own storage and refreshes the pager.
        adapter.setFragmentList(fragmentList)
        // The indicator count comes from the adapter, which holds four pages here, and the first
        // dot is selected because the pager opens at position 0.
        binding.indicatorLayout.setIndicatorCount(adapter.itemCount)
        binding.indicatorLayout.selectCurrentPosition(0)
        registerListeners()
    }

    /**
     * Each fragment gets a Bundle with the keys "image", "title" and "subtitle", holding resource
     * ids that OnBoardingFragment reads in onCreate.
     */
    private fun getFragmentList(): List<Fragment> {
        val fragmentInfo1 = Bundle()
        val fragment1 = OnBoardingFragment()
        fragmentInfo1.putInt("image", R.drawable.onboarding1)
        fragmentInfo1.putInt("title", R.string.title_on_boarding_1)
        fragmentInfo1.putInt("subtitle", R.string.subtitle_on_boarding_1)
        fragment1.arguments = fragmentInfo1

        val fragmentInfo2 = Bundle()
        val fragment2 = OnBoardingFragment()
        fragmentInfo2.putInt("image", R.drawable.onboarding2)
        fragmentInfo2.putInt("title", R.string.title_on_boarding_2)
        fragmentInfo2.putInt("subtitle", R.string.subtitle_on_boarding_2)
        fragment2.arguments = fragmentInfo2

        val fragmentInfo3 = Bundle()
        val fragment3 = OnBoardingFragment()
        fragmentInfo3.putInt("image", R.drawable.onboarding3)
        fragmentInfo3.putInt("title", R.string.title_on_boarding_3)
        fragmentInfo3.putInt("subtitle", R.string.subtitle_on_boarding_3)
        fragment3.arguments = fragmentInfo3

        val fragmentInfo4 = Bundle()
        val fragment4 = OnBoardingFragment()
        fragmentInfo4.putInt("image", R.drawable.onboarding4)
        fragmentInfo4.putInt("title", R.string.title_on_boarding_4)
        fragmentInfo4.putInt("subtitle", R.string.subtitle_on_boarding_4)
        fragment4.arguments = fragmentInfo4

        val fragmentInfo5 = Bundle()
        val fragment5 = OnBoardingFragment()
        fragmentInfo5.putInt("image", R.drawable.onboarding5)
        fragmentInfo5.putInt("title", R.string.title_on_boarding_5)
        fragmentInfo5.putInt("subtitle", R.string.subtitle_on_boarding_5)
        fragment5.arguments = fragmentInfo5

        val fragmentInfo6 = Bundle()
        val fragment6 = OnBoardingFragment()
        fragmentInfo6.putInt("image", R.drawable.onboarding6)
        fragmentInfo6.putInt("title", R.string.title_on_boarding_6)
        fragmentInfo6.putInt("subtitle", R.string.subtitle_on_boarding_6)
        fragment6.arguments = fragmentInfo6

        // The pager shows these four fragments in this order, so lastIndex is 3.
        return listOf(fragment1, fragment3, fragment5, fragment6)
    }

    private fun registerListeners() {
        binding.vpIntroSlider.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                binding.indicatorLayout.selectCurrentPosition(position)
                // With four pages, positions 0 to 2 show Skip and the "next" label; position 3
                // hides Skip and shows "get_started".
                if (position < fragmentList.lastIndex) {
                    binding.tvSkip.visibility = View.VISIBLE
                    binding.tvNext.text = getString(R.string.next)
                } else {
                    binding.tvSkip.visibility = View.GONE
                    binding.tvNext.text = getString(R.string.get_started)
                }
            }
        })

        binding.tvSkip.setOnClickListener {
            myPreferences.setOnBoardingLaunched()
            redirectToMainActivity()
        }

        binding.tvNext.setOnClickListener {
            val currentPosition = binding.vpIntroSlider.currentItem
            // Next uses the same bound as the page callback. It advances one page until the last
            // page, then ends onboarding the same way Skip does.
            if (currentPosition < fragmentList.lastIndex) {
                binding.vpIntroSlider.currentItem = currentPosition + 1
            } else {
                myPreferences.setOnBoardingLaunched()
                redirectToMainActivity()
            }
        }
    }

    private fun redirectToMainActivity() {
        startActivity(
            Intent(
                this,
                MainActivity::class.java
            )
        )
        // Finishing after the start keeps this activity off the back stack, so Back from
        // MainActivity does not return to the slides.
        finish()
    }
}
