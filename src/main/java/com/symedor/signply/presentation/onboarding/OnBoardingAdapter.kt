/*
 * Adapts a caller-supplied list of ready-made fragments to ViewPager2; setFragmentList replaces
 * the stored copy, and createFragment returns the stored instance for each position.
 */
package com.symedor.signply.presentation.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class OnBoardingAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

    private val fragmentList = ArrayList<Fragment>()

    override fun getItemCount(): Int = fragmentList.size

    override fun createFragment(position: Int): Fragment = fragmentList[position]

    fun setFragmentList(list: List<Fragment>) {
        this.fragmentList.clear()
        this.fragmentList.addAll(list)
        this.notifyDataSetChanged()
    }
}
