/*
 * Lists six languages, marks the one stored in "language-selected", and when one is tapped stores
 * its code and calls Util.reset. The locale is applied first, using the origin extra from the
 * starting intent. If the activity is recreated from saved state, it throws on purpose so that the
 * catch block resets the app instead of rebuilding the screen.
 */
package com.symedor.signply.Activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symedor.signply.Adapter.LanguageAdapter;
import com.symedor.signply.Model.LanguageModel;
import com.symedor.signply.R;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilLocale;
import com.symedor.signply.Util.UtilPreference;

import java.util.ArrayList;
import java.util.List;

public class LanguageSettingsActivity extends AppCompatActivity {

    private final String TAG = LanguageSettingsActivity.class.getName();

    private RecyclerView recyclerViewLanguage;
    private LanguageAdapter mLanguageAdapter;
    /**
     * Origin code from the intent extras, 0 when there are no extras; it is passed to
     * UtilLocale.setApplicationLocale.
     */
    private int origin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        try {
            // Restored state is turned into an exception so that control reaches Util.reset in the
            // catch block.
            if (savedInstanceState != null) {
                throw new Exception();
            }
            Bundle extras = LanguageSettingsActivity.this.getIntent().getExtras();
            if (extras != null) {
                origin = extras.getInt("origin");
            }
            UtilLocale.setApplicationLocale(this, origin);
            setTitle(R.string.menu_title_settings_language);
            setContentView(R.layout.activity_settings_language);
            setTheme(R.style.MyPreferenceTheme);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_arrow_back);
            }
            recyclerViewLanguage = findViewById(R.id.rv_language);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerViewLanguage.setLayoutManager(mLayoutManager);

            RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                    DividerItemDecoration.VERTICAL);
            recyclerViewLanguage.addItemDecoration(dividerItemDecoration);

            mLanguageAdapter = new LanguageAdapter(new LanguageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(LanguageModel item) {
                    // Saves the chosen code and resets the app; the list is not updated in place.
                    UtilPreference.setPreferenceString(LanguageSettingsActivity.this.getApplicationContext(), "language-selected", item.getLanguage());
                    Util.reset(LanguageSettingsActivity.this.getApplicationContext());
                }
            });
            mLanguageAdapter.setLanguageModelList(loadLanguage());
            // Marks the entry whose code matches the stored language, with "en" as the default.
            // For "fr" the loop passes de, en and es, marks index 3 and stops. If the code matches
            // no entry, nothing is marked.
            String language = UtilPreference.getPreferenceString(LanguageSettingsActivity.this, "language-selected", "en");
            for (int i = 0; i < mLanguageAdapter.getLanguageModelList().size(); i++) {
                if (mLanguageAdapter.getLanguageModelList().get(i).getLanguage().equals(language)) {
                    mLanguageAdapter.getLanguageModelList().get(i).setSelected(true);
                    break;
                }
            }
            recyclerViewLanguage.setAdapter(mLanguageAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            Util.reset(LanguageSettingsActivity.this);
        }
    }

    /**
     * Builds a fixed list in the order de, en, es, fr, it, pt. Each entry has two string resources
     * and the code that is stored when it is chosen.
     */
    private List<LanguageModel> loadLanguage() {
        List<LanguageModel> languages = new ArrayList<>();

        languages.add(new LanguageModel(getString(R.string.language_german), getString(R.string.language_german_english), "de"));
        languages.add(new LanguageModel(getString(R.string.language_english), getString(R.string.language_english_english), "en"));
        languages.add(new LanguageModel(getString(R.string.language_spanish), getString(R.string.language_spanish_english), "es"));
        languages.add(new LanguageModel(getString(R.string.language_french), getString(R.string.language_french_english), "fr"));
        languages.add(new LanguageModel(getString(R.string.language_italian), getString(R.string.language_italian_english), "it"));
        languages.add(new LanguageModel(getString(R.string.language_portuguese), getString(R.string.language_portuguese_english), "pt"));

        return languages;
    }

    /**
     * Back and the toolbar up arrow both finish with the right-slide transition.
     */
    @Override
    public void onBackPressed() {
        LanguageSettingsActivity.this.finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        LanguageSettingsActivity.this.finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
