package com.symedor.signply.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pestañas de un ViewPager: cada fragmento con su título, en la posición dada. */
public class TabAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title, int position) {
        fragments.add(position, fragment);
        titles.add(position, title);
    }

    public void removeFragment(Fragment fragment, int position) {
        fragments.remove(position);
        titles.remove(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) { return fragments.get(position); }

    @Override
    public int getCount() { return fragments.size(); }

    @Override
    public CharSequence getPageTitle(int position) { return titles.get(position); }

    @Override
    public int getItemPosition(@NonNull Object object) { return POSITION_NONE; }
}
