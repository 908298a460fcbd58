package com.symedor.signply.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.test.core.app.ApplicationProvider;

import com.symedor.signply.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The old Java generation's screens, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class OldJavaScreensTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void recentDocumentsListTheSignedDocuments() throws Exception {
        java.nio.file.Files.write(new java.io.File(app.getFilesDir(), "contract.pdf").toPath(), "%PDF-1.4".getBytes());
        RecentDocumentsActivity recent = Robolectric.buildActivity(RecentDocumentsActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        androidx.recyclerview.widget.RecyclerView list = recent.findViewById(R.id.rv_recent_documents);
        TextView name = list.getChildAt(0).findViewById(R.id.document_item_nameView);
        assertEquals("contract", name.getText().toString());
    }

    @Test
    public void settingsScreensShowTheirPreferences() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertNotNull(fragment.findPreference("settings-signature"));

        GeneralSettingsActivity general = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        fragment = (PreferenceFragmentCompat) general.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertNotNull(fragment.findPreference("general-view-tab-notifications"));
    }

    @Test
    public void defaultConfigurationShowsTheBuiltInValues() {
        DefaultConfigurationActivity screen = Robolectric.buildActivity(DefaultConfigurationActivity.class).setup().get();
        assertEquals("manual", ((TextView) screen.findViewById(R.id.value_widget_type)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.legends).getVisibility());
    }
}
