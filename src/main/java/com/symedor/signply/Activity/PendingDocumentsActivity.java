/*
 * Hosts a tabbed screen whose first tab is the pending-documents fragment and whose second,
 * notifications tab exists only while the "general-view-tab-notifications" preference is true.
 * updateTabs matches the adapter to that preference during onCreate and again when the settings
 * screen, started with request code 105, returns. The tab listener records the selected tab title
 * and shows a tab's progress bar only while that tab is selected and its matching background
 * service is running. The options menu leads to settings or, when the update preference is set, to
 * the new-version screen.
 */
package com.symedor.signply.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.symedor.signply.Adapter.TabAdapter;
import com.symedor.signply.Fragment.NotificationFragment;
import com.symedor.signply.Fragment.PendingDocumentsFragment;
import com.symedor.signply.R;
import com.symedor.signply.Service.GetDocumentService;
import com.symedor.signply.Service.NotificationService;
import com.symedor.signply.Service.Service;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilLocale;
import com.symedor.signply.Util.UtilPreference;
import com.google.android.material.tabs.TabLayout;

/**
 * Activity con las pestañas de documentos y notificaciones pendientes.
 */
public class PendingDocumentsActivity extends AppCompatActivity {

    private static String TAG = PendingDocumentsActivity.class.getName();

    private TabAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBarNotifications;
    private ProgressBar progressBarPendingDocuments;

    /**
     * Title of the selected tab; starts empty and is set to the documents title at the end of
     * onCreate, because the listener is attached after the tabs are built and does not record the
     * first selection.
     */
    private String tabselected = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        try {
            // Only a fresh start builds the screen; a recreation with saved state reaches the
            // throw below, and the catch block resets the app instead of restoring the tabs.
            if(savedInstanceState == null){
                //Establecer Idioma
                UtilLocale.setApplicationLocale(this, 11);

                setContentView(R.layout.activity_pending_documents);

                setSupportActionBar(findViewById(R.id.toolbar));
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }

                viewPager = findViewById(R.id.viewPager);
                tabLayout = findViewById(R.id.tabLayout);

                // The adapter must exist before updateTabs runs, since that method reads its
                // count: with only the documents fragment added, a count of 1 lets the
                // notifications tab be appended at position 1.
                adapter = new TabAdapter(getSupportFragmentManager());
                progressBarPendingDocuments = findViewById(R.id.progressBar_pending_documents);

                adapter.addFragment(new PendingDocumentsFragment(), getString(R.string.tab_documents_pending), 0);

                updateTabs();

                // The adapter is filled before it is attached so the TabLayout builds one tab per
                // fragment title.
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.addOnTabSelectedListener(
                        new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                setTabselected(String.valueOf(tab.getText()));
                                // Tabs are told apart by their displayed text, so these
                                // comparisons depend on the same string resources used when the
                                // fragments were added.
                                if(tab.getText().equals(getString(R.string.tab_documents_pending))){
                                    // The service check happens once, at the moment of selection;
                                    // the bar is not updated later if the service starts or stops.
                                    updateProgressBar(progressBarPendingDocuments, Service.isServiceRunning(getApplicationContext(), GetDocumentService.class));
                                } else if(tab.getText().equals(getString(R.string.tab_notifications_pending))){
                                    updateProgressBar(progressBarNotifications, Service.isServiceRunning(getApplicationContext(), NotificationService.class));
                                }
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                                // Leaving a tab always hides its bar; the notifications bar may be
                                // null if that tab was removed, which updateProgressBar ignores.
                                if(tab.getText().equals(getString(R.string.tab_documents_pending))){
                                    updateProgressBar(progressBarPendingDocuments, false);
                                } else if(tab.getText().equals(getString(R.string.tab_notifications_pending))){
                                    updateProgressBar(progressBarNotifications, false);
                                }

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                                return;
                            }
                        }
                );
                setTabselected(getString(R.string.tab_documents_pending));
            } else {
                throw new Exception();
            }
        }catch (Exception e){
            e.printStackTrace();
            //Log y reinicio de app
            Log.d(TAG, "Reinicio de app");
            // Any failure during setup, including the throw for saved state, ends in an app reset
            // rather than a partly built screen.
            Util.reset(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pending_documents, menu);
        // Overflow menu items hide their icons by default; the appcompat MenuBuilder cast lets
        // them show.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        // The new-version item stays hidden unless the update preference is true; onResume
        // invalidates the menu so this check runs again each time the screen returns.
        if(UtilPreference.getPreferenceBoolean(this, "signply-update-new-version", false)){
            menu.findItem(R.id.new_version).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.new_version: {
                Intent myIntent = new Intent(PendingDocumentsActivity.this, NewVersionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("origin", 10);
                myIntent.putExtras(bundle);
                startActivity(myIntent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                return true;
            }
            case R.id.settings: {
                Intent myIntent = new Intent(PendingDocumentsActivity.this, SettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("origin", 11);
                myIntent.putExtras(bundle);
                // Request code 105 lets onActivityResult rebuild the tabs after settings closes,
                // whatever result code settings returns.
                startActivityForResult(myIntent, 105);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // tabs and their fragments stay alive.
        moveTaskToBack(true);
    }

    @Override
    public void onResume() {  // After a pause OR at startup
        super.onResume();
        UtilLocale.setApplicationLocale(this, 11);
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 105: {
                //Actualizar tabs según cambios realizados en ajustes.
                updateTabs();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void updateTabs(){
        if(UtilPreference.getPreferenceBoolean(this, "general-view-tab-notifications", false)){
            // The count check keeps repeated calls harmless: with the preference on, a second call
            // finds two pages and adds nothing; with it off, a single page is left alone.
            // notifyDataSetChanged makes the pager and tabs pick up the change.
            if(adapter.getCount() == 1){
                adapter.addFragment(new NotificationFragment(), getString(R.string.tab_notifications_pending), 1);
                adapter.notifyDataSetChanged();
                // The notifications bar is looked up only once its tab exists; until then it stays
                // null.
                progressBarNotifications = findViewById(R.id.progressBar_notifications);
            }
        } else {
            if(adapter.getCount() == 2){
                adapter.removeFragment(new NotificationFragment(), 1);
                adapter.notifyDataSetChanged();
                // Cleared so later tab events do not touch the bar of a removed tab.
                progressBarNotifications = null;
            }
        }
    }

    /**
     * Destroy the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Obtain a progress bar and change its state.
     * @param progressBar progress bar to update, may be null
     * @param state true to show it, false to hide it
     */
    private void updateProgressBar(ProgressBar progressBar, boolean state){
        // INVISIBLE rather than GONE keeps the bar's layout space when hidden.
        if(progressBar != null) {
            progressBar.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Getter of tabselected
     * @return title of the selected tab
     */
    public String getTabselected() {
        return tabselected;
    }

    /**
     * Setter of tabselected
     */
    public void setTabselected(String tabselected) {
        this.tabselected = tabselected;
    }
}
