/*
 * Shows the recent-documents screen as a one-tab pager, with an options menu that opens settings,
 * shows an update notice and shows a poll only within a date window. onCreate applies the locale,
 * builds the toolbar, pager and tab strip, then calls showRate. showRate may queue a
 * non-cancelable rating dialog through a lazily created PauseAction, and onResume later resumes
 * that action. onResume also reapplies the locale and rebuilds the menu. Each of the three rating
 * callbacks stores a future time through Autonomous.updateRate, and showRate compares against that
 * time on a later launch. Any exception in onCreate, including a non-null saved state, ends in
 * Util.reset.
 */
package com.symedor.signply.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.symedor.signply.Adapter.TabAdapter;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Dialog.DialogRateFragment;
import com.symedor.signply.Fragment.RecentDocumentsFragment;
import com.symedor.signply.R;
import com.symedor.signply.Util.Autonomous;
import com.symedor.signply.Util.Market;
import com.symedor.signply.Util.PauseAction;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilLocale;
import com.symedor.signply.Util.UtilPreference;
import com.google.android.material.tabs.TabLayout;

import java.util.Date;

public class RecentDocumentsActivity extends AppCompatActivity implements DialogRateFragment.DialogRateFragmentListener {

    /**
     * Origin code, 10, passed to the locale setup and sent as the "origin" extra to every activity
     * started from the menu.
     */
    private static final int ORIGIN_RECENT_DOCUMENT = 10;

    private final String TAG = RecentDocumentsActivity.class.getName();

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private TabAdapter adapter;

    private PauseAction pauseAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");

        try {
            // A restore from saved state is routed into the catch block, so Util.reset runs
            // instead of rebuilding the views from saved state.
            if (savedInstanceState != null) throw new Exception();
            int origin = ORIGIN_RECENT_DOCUMENT;
            UtilLocale.setApplicationLocale(this, origin);

            setContentView(R.layout.activity_recent_documents);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            // Get ViewPager from layout
            viewPager = findViewById(R.id.viewPager);

            // Get TabLayout from layout
            tabLayout = findViewById(R.id.tabLayout);

            adapter = new TabAdapter(getSupportFragmentManager());
            // Only one fragment is registered, so the adapter count is 1 and the tab-disabling
            // branch below always runs.
            adapter.addFragment(new RecentDocumentsFragment(), getString(R.string.tab_recent_documents), 0);
            viewPager.setAdapter(adapter);

            // Set TabLayout to use the ViewPager
            tabLayout.setupWithViewPager(viewPager);
            // With a single tab, each tab view in the strip (the TabLayout's first child, cast to
            // LinearLayout) is disabled, so the header stays visible but taps on it do nothing.
            if (adapter.getCount() == 1) {
                LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    tabStrip.getChildAt(i).setEnabled(false);
                }
            }

            // Runs only on a fresh create, because a saved state has already thrown above.
            showRate();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            Util.reset(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recent_documents, menu);
        // Only AppCompat's MenuBuilder exposes setOptionalIconsVisible, so item icons appear in
        // the overflow only when the menu is that type.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        // The poll item is shown only for "es" ("en" when unset), with both bounds set and now
        // strictly after the start and before the end; a time equal to either bound keeps it
        // hidden.
        String language = UtilPreference.getPreferenceString(this, "language-selected", "en");
        if (language.equals("es") && Ctes.POLL_DATE_FROM != null && Ctes.POLL_DATE_TO != null) {
            Date now = new Date();
            if (now.after(Ctes.POLL_DATE_FROM) && now.before(Ctes.POLL_DATE_TO)) {
                menu.findItem(R.id.poll).setVisible(true);
            }
        }

        // This flag is read again on every menu rebuild, so invalidateOptionsMenu in onResume
        // picks up a change to it.
        boolean newVersion = UtilPreference.getPreferenceBoolean(this, "signply-update-new-version", false);
        if (newVersion) {
            menu.findItem(R.id.new_version).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id, such as the framework's own items, falls
        // through to super.
        switch (item.getItemId()) {
            case R.id.new_version:
                Intent intentUpdateVersion = new Intent(this, NewVersionActivity.class);
                Bundle bundleUpdateVersion = new Bundle();
                bundleUpdateVersion.putInt("origin", ORIGIN_RECENT_DOCUMENT);
                intentUpdateVersion.putExtras(bundleUpdateVersion);
                startActivity(intentUpdateVersion);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                return true;
            case R.id.poll:
                Util.runUrlActionView(this, "http://poll.example/survey", getWindow().getDecorView().getRootView());
                return true;
            case R.id.settings:
                Intent intentSettings = new Intent(this, SettingsActivity.class);
                Bundle bundleSettings = new Bundle();
                bundleSettings.putInt("origin", ORIGIN_RECENT_DOCUMENT);
                intentSettings.putExtras(bundleSettings);
                startActivity(intentSettings);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task behind other apps instead of finishing, so this screen stays
        // alive and the next return goes through onResume.
        moveTaskToBack(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        int origin = ORIGIN_RECENT_DOCUMENT;
        UtilLocale.setApplicationLocale(this, origin);
        // Forces onCreateOptionsMenu to run again, so poll and new-version visibility reflect the
        // current date and preferences each time the screen returns.
        invalidateOptionsMenu();
        // pauseAction exists only after showRate has queued a dialog; otherwise there is nothing
        // to resume.
        if (pauseAction != null) {
            pauseAction.resume();
        }
    }

    private void showRate() {
        boolean isAutoRegisterAPK = UtilPreference.getPreferenceBoolean(this, "signply-custom-apk", false);
        boolean isAutoRegisterCustom = UtilPreference.getPreferenceBoolean(this, "signply-custom", false);
        // The rating prompt is skipped only when both custom flags are true; any other combination
        // goes on to check the date.
        if (!isAutoRegisterAPK || !isAutoRegisterCustom) {
            long dateRate = UtilPreference.getPreferenceLong(this, "signply-rate-launch-rate-date", 0L);
            // A stored value of 0 means no date has been set; otherwise the dialog is due once the
            // current millisecond time reaches the stored one.
            if (dateRate != 0 && (System.currentTimeMillis() >= dateRate)) {
                // show now
                DialogFragment registerFragment = new DialogRateFragment();
                // Not cancelable, so the user must press one of the three buttons, and each button
                // stores the next prompt time.
                registerFragment.setCancelable(false);
                // Passes whether the fragment manager has already saved state, together with the
                // show call; onResume later calls resume on this same PauseAction.
                getPauseAction().pause(getSupportFragmentManager().isStateSaved(), () -> registerFragment.show(getSupportFragmentManager(), getClass().getName()));
            }
        }
    }

    // RATE
    @Override
    public void onRateClickDialogRate(DialogFragment dialog) {
        // Opens the store listing, then moves the next prompt forward by 86,400,000 ms per day
        // times 1000, which is 86,400,000,000 ms.
        Market.launch(this);
        // altera el rate a 1000 días
        Autonomous.updateRate(this, System.currentTimeMillis() + 60 * 60 * 24 * 1000 * 1000L);
    }

    /**
     * The day length times 60 gives 5,184,000,000 ms; the L suffix makes the last multiply a long
     * one.
     */
    @Override
    public void onNotClickDialogRate(DialogFragment dialog) {
        // altera el rate a 60 días
        Autonomous.updateRate(this, System.currentTimeMillis() + 60 * 60 * 24 * 1000 * 60L);
    }

    /**
     * The day length times 2 gives 172,800,000 ms.
     */
    @Override
    public void onLaterClickDialogRate(DialogFragment dialog) {
        // altera el rate a 2 días
        Autonomous.updateRate(this, System.currentTimeMillis() + 60 * 60 * 24 * 1000 * 2L);
    }

    /**
     * Created on first use and kept in the field, so showRate and onResume work with the same
     * instance.
     */
    private PauseAction getPauseAction() {
        if (pauseAction == null) {
            pauseAction = new PauseAction();
        }
        return pauseAction;
    }
}
