/*
 * Shows the signature settings from R.xml.signature_settings_preferences, backed by the default
 * shared preferences. onCreatePreferences first seeds any missing keys with defaults, then
 * inflates the screen. For either custom flag or certain origin codes, it also removes whole
 * categories and the ratio slider. onViewCreated looks up the remaining widgets and wires the
 * pen-colour picker, and onResume copies the stored values back into those widgets every time the
 * fragment resumes. The pen colour has no widget value: the picker dialog writes it straight to
 * "signature-capture-pen-color".
 */
package com.symedor.signply.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.R;
import com.symedor.signply.Util.UtilPreference;

import java.util.ArrayList;

import petrov.kristiyan.colorpicker.ColorPicker;

public class SignatureSettingsFragment extends PreferenceFragmentCompat {

    private final String TAG = SignatureSettingsFragment.class.getName();

    /**
     * Caller code taken from the arguments or from saved state; the values 4, 5, 6, 7 and 11 trim
     * the screen in viewPreferences.
     */
    private int origin;

    // a.1: setting for Name of the Author
    private EditTextPreference authorPreference;
    // a.2: setting for Reason for signing the document
    private EditTextPreference reasonPreference;
    // a.3: setting for Location of the document
    private EditTextPreference locationPreference;
    // a.4: setting for Contact, using different channels –email, phone, leaflet, etc.
    private EditTextPreference contactPreference;
    // b: setting for Ratio at which the image of the signature will be drawn upon the document
    private SeekBarPreference ratioPreference;
    // c: setting for Stroke Thickness used to draw the signature image
    private SeekBarPreference penWidthPreference;
    // d: setting for Stroke Color type used to draw the signature image
    private Preference penColorPreference;
    /**
     * Assigned only inside the pen-colour click listener, so it holds the most recently built
     * dialog and is null until the first click.
     */
    private ColorPicker colorPicker;
    // e: sign all pages
    private SwitchPreference signAllPages;
    // TSP
    private SwitchPreference tspPreference;

    /**
     * Stores origin under "origin", the key onAttach reads. Without arguments, origin stays 0,
     * which triggers none of the origin-based removals.
     */
    public static SignatureSettingsFragment newInstance(int origin) {
        SignatureSettingsFragment fragment = new SignatureSettingsFragment();

        // Pass data to Fragment with Bundle
        Bundle args = new Bundle();
        args.putInt("origin", origin);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            origin = getArguments().getInt("origin");
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.d(TAG, "onCreatePreferences()");

        // Seeding runs before inflation so the widgets created by setPreferencesFromResource find
        // stored values rather than falling back to defaults declared in the XML.
        initPreferences();

        setPreferencesFromResource(R.xml.signature_settings_preferences, rootKey);

        if (savedInstanceState != null) {
            // On recreation this overrides the value read from the arguments in onAttach.
            origin = savedInstanceState.getInt("origin");
        }

        viewPreferences();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");

        // These lookups happen after viewPreferences, so a preference inside a removed category,
        // or the ratio slider once removed, comes back null. This is why onResume checks each
        // field before use.
        authorPreference = (EditTextPreference) this.findPreference("info-user-author");
        reasonPreference = (EditTextPreference) this.findPreference("info-user-reason");
        locationPreference = (EditTextPreference) this.findPreference("info-user-location");
        contactPreference = (EditTextPreference) this.findPreference("info-user-contact");
        ratioPreference = (SeekBarPreference) this.findPreference("signature-capture-ratio");
        penWidthPreference = (SeekBarPreference) this.findPreference("signature-capture-pen-width");
        penColorPreference = this.findPreference("signature-capture-pen-color");
        signAllPages = (SwitchPreference) this.findPreference("signature-sign-all-pages");
        tspPreference = (SwitchPreference) this.findPreference("tsp-activate");

        initComponents();
    }

    /**
     * Writes a default only for keys that are absent, so stored values are never overwritten. For
     * example, a first run with an empty store writes all nine keys, including ratio 2 and both
     * switches false, while a later run with every key present commits no changes.
     */
    private void initPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        SharedPreferences.Editor editor = sharedPref.edit();

        if (!sharedPref.contains("info-user-author")) {
            editor.putString("info-user-author", getContext().getString(R.string.default_author));
        }

        if (!sharedPref.contains("info-user-reason")) {
            editor.putString("info-user-reason", getContext().getString(R.string.default_reason));
        }

        if (!sharedPref.contains("info-user-location")) {
            editor.putString("info-user-location", "www.company.example");
        }

        if (!sharedPref.contains("info-user-contact")) {
            editor.putString("info-user-contact", "contact@company.example +00 000 000 000");
        }

        if (!sharedPref.contains("signature-capture-ratio")) {
            editor.putInt("signature-capture-ratio", 2);
        }

        if (!sharedPref.contains("signature-capture-pen-width")) {
            editor.putInt("signature-capture-pen-width", Ctes.DEFAULT_PEN_WIDTH);
        }

        if (!sharedPref.contains("signature-capture-pen-color")) {
            editor.putInt("signature-capture-pen-color", Ctes.DEFAULT_PEN_COLOR);
        }

        if (!sharedPref.contains("signature-sign-all-pages")) {
            editor.putBoolean("signature-sign-all-pages", false);
        }

        if (!sharedPref.contains("tsp-activate")) {
            editor.putBoolean("tsp-activate", false);
        }

        // commit writes synchronously, so the defaults are in place before
        // setPreferencesFromResource inflates the screen.
        editor.commit();
    }

    /**
     * Missing flags read as false. Worked example: origin 6 with both flags false removes the
     * basic-info-user, basic-signature and basic-tsp categories, plus the ratio slider from
     * basic-signature-capture. Origin 12 with both flags false leaves the screen as inflated.
     */
    private void viewPreferences() {
        boolean signplyCustomApkOn = UtilPreference.getPreferenceBoolean(
                getContext(),
                "signply-custom-apk",
                false);

        boolean signplyCustomOn = UtilPreference.getPreferenceBoolean(
                getContext(),
                "signply-custom",
                false);

        if (signplyCustomApkOn || signplyCustomOn ||
                (origin == 11) ||
                (origin == 6) ||
                (origin == 7) ||
                (origin == 4) ||
                (origin == 5)) {
            // info-user-basic
            PreferenceCategory category_basic_info_user = (PreferenceCategory) this.findPreference("basic-info-user");
            getPreferenceScreen().removePreference(category_basic_info_user);

            // signature-capture-basic
            PreferenceCategory category_basic_signature_capture = (PreferenceCategory) getPreferenceScreen().findPreference("basic-signature-capture");
            // The slider is removed through its own category, because removePreference acts only
            // on the direct children of the group it is called on.
            SeekBarPreference preference_signature_capture_ratio = (SeekBarPreference) this.findPreference("signature-capture-ratio");
            category_basic_signature_capture.removePreference(preference_signature_capture_ratio);

            // basic-signature
            PreferenceCategory category_basic_signature = (PreferenceCategory) this.findPreference("basic-signature");
            getPreferenceScreen().removePreference(category_basic_signature);

            // basic-tsp
            PreferenceCategory category_basic_tsp = (PreferenceCategory) this.findPreference("basic-tsp");
            getPreferenceScreen().removePreference(category_basic_tsp);
        }
    }

    /**
     * Pushes the stored values into each widget on every resume, so values changed while the
     * screen was hidden are shown. Fields left null by removed preferences are skipped. The
     * fallback defaults here apply only when a key is missing, which initPreferences normally
     * prevents.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // a.1: setting for Name of the Author
        if (authorPreference != null) {
            authorPreference.setText(
                    UtilPreference.getPreferenceString(
                            getContext(),
                            "info-user-author",
                            getContext().getString(R.string.default_author)));
        }

        // a.2: setting for Reason for signing the document
        if (reasonPreference != null) {
            reasonPreference.setText(
                    UtilPreference.getPreferenceString(
                            getContext(),
                            "info-user-reason",
                            getContext().getString(R.string.default_reason)));
        }

        // a.3: setting for Location of the document
        if (locationPreference != null) {
            locationPreference.setText(
                    UtilPreference.getPreferenceString(
                            getContext(),
                            "info-user-location",
                            "www.company.example"));
        }

        // a.4: setting for Contact, using different channels –email, phone, leaflet, etc.
        if (contactPreference != null) {
            contactPreference.setText(
                    UtilPreference.getPreferenceString(
                            getContext(),
                            "info-user-contact",
                            "contact@company.example +00 000 000 000"));
        }

        // b: setting for Ratio at which the image of the signature will be drawn upon the document
        if (ratioPreference != null) {
            // The fallback of 2 matches the ratio seeded in initPreferences.
            ratioPreference.setValue(
                    UtilPreference.getPreferenceInt(
                            getContext(),
                            "signature-capture-ratio",
                            2));
        }

        // c: setting for Stroke Thickness used to draw the signature image
        if (penWidthPreference != null) {
            penWidthPreference.setValue(
                    UtilPreference.getPreferenceInt(
                            getContext(),
                            "signature-capture-pen-width",
                            Ctes.DEFAULT_PEN_WIDTH));
        }

        // e: sign all pages
        if (signAllPages != null) {
            signAllPages.setChecked(
                    UtilPreference.getPreferenceBoolean(
                            getContext(),
                            "signature-sign-all-pages",
                            Ctes.DEFAULT_SIGN_ALL_PAGES));
        }

        // tsp
        if (tspPreference != null) {
            tspPreference.setChecked(
                    UtilPreference.getPreferenceBoolean(
                            getContext(),
                            "tsp-activate",
                            false));
        }
    }

    /**
     * Each click builds a fresh ColorPicker with three columns of round buttons, using a copy of
     * Ctes.COLORPICKER_COLORS. The stored pen colour (or Ctes.DEFAULT_PEN_COLOR) is preselected as
     * the default button, and the library's default buttons are disabled.
     */
    private void initComponents() {
        // preference (d) pen color
        penColorPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                colorPicker = new ColorPicker(getActivity());
                AppCompatTextView tv = (AppCompatTextView) colorPicker.getDialogViewLayout().findViewById(R.id.title);
                tv.setTextColor(Color.parseColor("#2D9CDB"));
                colorPicker
                        .setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
                            @Override
                            public void setOnFastChooseColorListener(int position, int color) {
                                // The chosen colour goes straight to the shared preference, and
                                // the next click preselects it as the default button.
                                UtilPreference.setPreferenceInt(getContext(), "signature-capture-pen-color", color);
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .setTitle(getString(R.string.preference_preference_capture_signature_pen_color))
                        .setColumns(3)
                        .setColors(
                                new ArrayList<String>(Ctes.COLORPICKER_COLORS)
                        )
                        .setDefaultColorButton(
                                UtilPreference.getPreferenceInt(
                                        getContext(),
                                        "signature-capture-pen-color",
                                        Ctes.DEFAULT_PEN_COLOR))
                        .setRoundColorButton(true)
                        .disableDefaultButtons(true)
                        .show();

                // Returning false leaves the click unconsumed, so the preference library's default
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");

        // save state
        outState.putInt("origin", origin);
    }
}
