/*
 * Shows an information settings screen with the app version name, version code, 32 or 64 bit
 * architecture, two custom-configuration summaries and a web link entry. An int origin, passed in
 * through newInstance and restored from saved state, decides what the screen offers: origins 20
 * and 11 drop both custom cards and disable the version card. onCreatePreferences inflates the
 * XML, removes cards and fills their summaries. onViewCreated then attaches click listeners,
 * looking each card up again and skipping any that were removed. The custom-apk, custom and
 * version cards each open a separate activity after five taps that fall inside a 2000 ms window.
 */
package com.symedor.signply.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.symedor.signply.Activity.ApkCustomActivity;
import com.symedor.signply.Activity.CustomActivity;
import com.symedor.signply.Activity.DefaultConfigurationActivity;
import com.symedor.signply.Configuration.Signply;
import com.symedor.signply.R;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilPreference;

public class InfoSettingsFragment extends PreferenceFragmentCompat {

    private final String TAG = InfoSettingsFragment.class.getName();
    /**
     * Starts at 0, is set from the arguments in onAttach, and is then overridden by saved state in
     * onCreatePreferences when the fragment is recreated.
     */
    private int origin;

    /**
     * Per-card tap timestamps in milliseconds, null until the first tap; each previous value marks
     * the start of the current tap window, not the last tap.
     */
    Long currentClickTimeCustom, previousClickTimeCustom, currentClickTimeVersion, previousClickTimeVersion, currentClickTimeCustomApk, previousClickTimeCustomApk;
    /**
     * Tap counters for the three cards, reset to 0 when a new window starts or when they reach 5.
     */
    int numClicksCustom, numClicksVersion, numClicksCustomApk;


    /**
     * Stores origin in the fragment arguments, so the framework hands it back to onAttach when it
     * recreates the fragment.
     */
    public static InfoSettingsFragment newInstance(int mOrigin) {
        InfoSettingsFragment fragment = new InfoSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("origin", mOrigin);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Without arguments, origin keeps its current value, which is 0 for a fresh instance.
        if (getArguments() != null) {
            origin = getArguments().getInt("origin");
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.d(TAG, "onCreatePreferences()");
        setPreferencesFromResource(R.xml.info_settings_preferences, rootKey);

        // Read after onAttach, so a saved origin takes priority over the argument value.
        if(savedInstanceState != null) {
            origin =  savedInstanceState.getInt("origin");
        }

        // Must run before updateView and initComponents, which find cards by key and skip the ones
        // removed here because the lookup returns null.
        viewPreferences();

        updateView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        initComponents();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(TAG, "onSaveInstanceState");

        savedInstanceState.putInt("origin", origin);
    }

    private void viewPreferences(){
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        // The custom-apk card stays only when its flag is stored as true (missing counts as false)
        // and origin is neither 20 nor 11.
        if(!UtilPreference.getPreferenceBoolean(getContext(), "signply-custom-apk", false) || origin == 20 || origin == 11) {
            Preference infoCustomCard = findPreference("settings-info-custom-apk");
            preferenceScreen.removePreference(infoCustomCard);
        }

        if(!UtilPreference.getPreferenceBoolean(getContext(), "signply-custom", false) || origin == 20 || origin == 11) {
            Preference infoCustomCard = findPreference("settings-info-custom");
            preferenceScreen.removePreference(infoCustomCard);
        }
    }

    private void updateView() {
        // Stays null if the package lookup fails; the version summary then becomes empty and
        // Util.getCodeApp receives null.
        PackageInfo packageInfo = null;

        Preference infoCustomApkCard = getPreferenceScreen().findPreference("settings-info-custom-apk");
        if (infoCustomApkCard != null) {
            infoCustomApkCard.setSummary(UtilPreference.getPreferenceString(getContext(), "configuration-autonomous-info-custom-apk", ""));
        }

        Preference infoCustomCard = getPreferenceScreen().findPreference("settings-info-custom");
        if (infoCustomCard != null) {
            infoCustomCard.setSummary(UtilPreference.getPreferenceString(getContext(), "configuration-autonomous-info-custom", ""));
        }


        try {
            packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Preference infoVersionCard = getPreferenceScreen().findPreference("settings-info-version");
        if (infoVersionCard != null) {
            infoVersionCard.setSummary(packageInfo != null ? packageInfo.versionName : "");

            // Any stored language other than exactly "es", including none, disables the version
            // card, and a disabled preference does not react to taps. So the five-tap shortcut to
            // the default configuration works only in Spanish.
            String lang = UtilPreference.getPreferenceString(getContext(), "language-selected", null);
            if (lang == null || !lang.equals("es")) {
                infoVersionCard.setEnabled(false);
            }
        }

        Preference infoCodeCard = getPreferenceScreen().findPreference("settings-info-code");
        if (infoCodeCard != null) {
            infoCodeCard.setSummary(String.valueOf(Util.getCodeApp(packageInfo)));
        }

        Preference infoArchitectureCard = getPreferenceScreen().findPreference("settings-info-architecture");
        if (infoArchitectureCard != null){
            // Reported from the build flag Signply.IS64BIT, not from the device.
            infoArchitectureCard.setSummary((Signply.IS64BIT ? "64" : "32" ) +  " bits");
        }
        Preference webPreference = getPreferenceScreen().findPreference("settings-info-web-signply");
        if (webPreference != null) {
            String lang = UtilPreference.getPreferenceString(getContext(), "language-selected", null);
            // For a non-Spanish language, the localized "in Spanish" text is appended to the
            // title. Each inflation builds a fresh title, so it is appended once per
            // onCreatePreferences.
            if (lang == null || !lang.equals("es")) {
                webPreference.setTitle(webPreference.getTitle() + " " + getString(R.string.in_spanish));
            }
        }
    }

    private void initComponents() {

        Preference infoCustomApkCard = getPreferenceScreen().findPreference("settings-info-custom-apk");
        if (infoCustomApkCard != null) {
            infoCustomApkCard.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Worked example: taps at 0, 500, 1000, 1500 and 1900 ms. The first tap resets
                    // the count and sets previous to 0, and the rest fall within 2000 ms of it, so
                    // the count climbs to 5 and the activity opens. A tap at 2100 would start a
                    // new window instead.
                    currentClickTimeCustomApk = System.currentTimeMillis();

                    if (previousClickTimeCustomApk == null || currentClickTimeCustomApk - previousClickTimeCustomApk > 2000) {
                        numClicksCustomApk = 0;
                        previousClickTimeCustomApk = currentClickTimeCustomApk;
                    }

                    numClicksCustomApk++;

                    if (numClicksCustomApk == 5) {
                        // Only the count is reset, not previousClickTimeCustomApk, so a sixth
                        // quick tap starts a new count inside the old window, which is still
                        // measured from its first tap.
                        numClicksCustomApk = 0;

                        Intent intent = new Intent(getContext(), ApkCustomActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }

                    // Returning false reports the click as not handled, so the preference's own
                    // click handling still runs.
                    return false;
                }
            });
        }


        Preference infoCustomCard = getPreferenceScreen().findPreference("settings-info-custom");
        if (infoCustomCard != null) {
            infoCustomCard.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    currentClickTimeCustom = System.currentTimeMillis();

                    // Same five-taps-in-2000-ms scheme as the custom-apk card, with its own
                    // timestamps and counter.
                    if (previousClickTimeCustom == null || currentClickTimeCustom - previousClickTimeCustom > 2000) {
                        numClicksCustom = 0;
                        previousClickTimeCustom = currentClickTimeCustom;
                    }

                    numClicksCustom++;

                    if (numClicksCustom == 5) {
                        numClicksCustom = 0;

                        Intent intent = new Intent(getContext(), CustomActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }

                    return false;
                }
            });
        }

        Preference infoVersionCard = getPreferenceScreen().findPreference("settings-info-version");
        if (infoVersionCard != null) {
            // For origins 20 and 11, the card is disabled whatever the language and gets no
            // listener.
            if(origin == 20 || origin == 11) {
                infoVersionCard.setEnabled(false);
            } else {
                infoVersionCard.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        currentClickTimeVersion = System.currentTimeMillis();

                        // Same five-taps-in-2000-ms scheme, leading to
                        // DefaultConfigurationActivity.
                        if (previousClickTimeVersion == null || currentClickTimeVersion - previousClickTimeVersion > 2000) {
                            numClicksVersion = 0;
                            previousClickTimeVersion = currentClickTimeVersion;
                        }

                        numClicksVersion++;

                        if (numClicksVersion == 5) {
                            numClicksVersion = 0;

                            Intent intent = new Intent(getContext(), DefaultConfigurationActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        }
                        return false;
                    }
                });
            }
        }
        Preference web_preference = getPreferenceScreen().findPreference("settings-info-web-signply");
        if (web_preference != null) {
            web_preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Opens the fixed web page through Util.runUrlActionView, passing the
                    // fragment's root view along with the context.
                    Util.runUrlActionView(getContext(),"https://docsign.example/app/?utm_source=App&utm_medium=Mobile_AndroidApp", getView());

                    return false;
                }
            });
        }
    }


}
