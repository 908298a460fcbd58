/*
 * Document screen used in operating mode 0 when Configuration.isListCustom is true. A ViewPager
 * holds pending documents at position 0 and signed documents at position 1, and a TabLayout is
 * linked to it. The options menu opens settings and, when "signply-update-new-version" is true, a
 * new-version screen, each with an origin extra. The locale is applied with origin 12 in onCreate
 * and again in each onResume, and invalidateOptionsMenu rebuilds the menu so its labels follow a
 * language change.
 */
package com.symedor.signply.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.symedor.signply.Adapter.TabAdapter;
import com.symedor.signply.Fragment.ListCustomPendingDocumentsFragment;
import com.symedor.signply.Fragment.ListCustomSignedDocumentsFragment;
import com.symedor.signply.R;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilLocale;
import com.symedor.signply.Util.UtilPreference;
import com.google.android.material.tabs.TabLayout;

public class ListCustomDocumentsActivity extends AppCompatActivity {

    private static String TAG = ListCustomDocumentsActivity.class.getName();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        try {
            // Restored state is forced into the catch block, so the app resets instead of
            // rebuilding the tabs.
            if (savedInstanceState != null) {
                throw new Exception();
            }
            UtilLocale.setApplicationLocale(this, 12);
            setContentView(R.layout.activity_list_custom_documents);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            viewPager = findViewById(R.id.viewPager);
            tabLayout = findViewById(R.id.tabLayout);
            adapter = new TabAdapter(getSupportFragmentManager());
            adapter.addFragment(new ListCustomPendingDocumentsFragment(), getString(R.string.tab_list_pending_documents), 0);
            adapter.addFragment(new ListCustomSignedDocumentsFragment(), getString(R.string.tab_list_signed_documents), 1);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            Util.reset(ListCustomDocumentsActivity.this);
        }
    }

    // Menú en la parte superior (New version y Settings)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pending_documents, menu);

        // Makes icons show in the overflow menu; the cast to MenuBuilder is checked before
        // setOptionalIconsVisible is called.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        // The new-version item is made visible only here, when the preference is true.
        if (UtilPreference.getPreferenceBoolean(this, "signply-update-new-version", false)) {
            menu.findItem(R.id.new_version).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Bundle bundle;
        switch (item.getItemId()) {
            case R.id.new_version:
                intent = new Intent(this, NewVersionActivity.class);
                bundle = new Bundle();
                // The new-version screen receives origin 10 and settings receives 12; each screen
                // passes its value to UtilLocale.setApplicationLocale.
                bundle.putInt("origin", 10);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                return true;
            case R.id.settings:
                intent = new Intent(this, SettingsActivity.class);
                bundle = new Bundle();
                bundle.putInt("origin", 12);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back sends the whole task to the background instead of finishing, so this screen stays
     * alive.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    public void onResume(){
        super.onResume();
        UtilLocale.setApplicationLocale(this, 12);
        invalidateOptionsMenu(); //Para cambiar el idioma del menú en caliente (dentro de este mismo método)
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
