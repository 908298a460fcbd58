/*
 * Builds a settings menu from R.xml.settings_preferences and fits it to an integer origin code
 * passed in through newInstance. onCreatePreferences inflates the screen. viewPreferences then
 * removes entries according to origin, the stored "language-selected" value and
 * Configuration.isConnectedMENOS, and updateView adjusts the signature summary and the
 * recent-documents title. After that, onViewCreated calls initComponents, which attaches click
 * listeners to whichever entries remain; its null checks are what skip the removed ones. Most
 * listeners open another settings activity with a slide animation and pass origin on as an
 * "origin" extra, and origin survives recreation through the saved-state bundle.
 */
package com.symedor.signply.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.symedor.signply.Activity.AsynchronousConnectionSettingsActivity;
import com.symedor.signply.Activity.FirstStepsActivity;
import com.symedor.signply.Activity.GeneralSettingsActivity;
import com.symedor.signply.Activity.HelpSettingsActivity;
import com.symedor.signply.Activity.InfoSettingsActivity;
import com.symedor.signply.Activity.LanguageSettingsActivity;
import com.symedor.signply.Activity.ListCustomDocumentsActivity;
import com.symedor.signply.Activity.PendingDocumentsActivity;
import com.symedor.signply.Activity.RecentDocumentsActivity;
import com.symedor.signply.Activity.SignatureSettingsActivity;
import com.symedor.signply.Configuration.Configuration;
import com.symedor.signply.R;
import com.symedor.signply.Service.Service;
import com.symedor.signply.Util.Market;
import com.symedor.signply.Util.UtilPreference;

public class SettingsFragment extends PreferenceFragmentCompat {

    private final String TAG = SettingsFragment.class.getName();

    /**
     * Caller code set from the arguments in onAttach and from saved state in onCreatePreferences.
     * It is compared with fixed codes such as 11 and 12 to choose the visible entries, and is
     * forwarded to several child settings activities.
     */
    private int origin;

    /**
     * Stores origin under the "origin" key, the same key that onAttach reads from the arguments
     * and that onSaveInstanceState writes.
     */
    public static SettingsFragment newInstance(int origin) {
        SettingsFragment fragment = new SettingsFragment();

        // Pass data to Fragment with Bundle
        Bundle args = new Bundle();
        args.putInt("origin", origin);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment built with the bare constructor has no arguments, so origin keeps its default
        // of 0, which is neither 11 nor 12 in viewPreferences.
        if (getArguments() != null) {
            origin = getArguments().getInt("origin");
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.d(TAG, "onCreatePreferences()");

        // Inflation must come before viewPreferences and updateView, because both look up entries
        // on the screen this call creates.
        setPreferencesFromResource(R.xml.settings_preferences, rootKey);

        // On recreation this restores the origin saved by onSaveInstanceState, replacing the
        // argument value read in onAttach.
        if (savedInstanceState != null) {
            origin = savedInstanceState.getInt("origin");
        }

        viewPreferences();
        updateView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");

        // Runs after onCreatePreferences, so listeners are attached only to entries that
        // viewPreferences left on the screen.
        initComponents();
    }

    /**
     * Each removal condition is checked independently. Worked example: origin 11 with language
     * "es" keeps general, the asynchronous entry and recent documents, and removes language, the
     * autonomous entry and pending documents. Origin 12 with "es" and isConnectedMENOS false keeps
     * only the autonomous entry of these six. Any origin other than 11 with "en" loses both the
     * autonomous and pending entries, and so does an unset language key, since it reads as "en".
     */
    private void viewPreferences() {
        String language_prefix = UtilPreference.getPreferenceString(getContext(), "language-selected", "en");
        boolean settingsActivity_es = (language_prefix.equals("es"));

        if (origin != 11) {
            getPreferenceScreen().removePreference(this.findPreference("settings-general"));
        }

        if (origin == 11 ||
            origin == 12) {
            getPreferenceScreen().removePreference(this.findPreference("settings-language"));
        }

        // For an origin other than 11 with language "es", the autonomous entry and the
        // pending-documents entry exclude each other: isConnectedMENOS true keeps pending
        // documents, and false keeps the autonomous entry.
        if (origin == 11 || !settingsActivity_es || Configuration.isConnectedMENOS(getContext())) {
            getPreferenceScreen().removePreference(this.findPreference("settings-service-firmar-online-from-autonomous"));
        }

        if (origin == 11 || !settingsActivity_es || !Configuration.isConnectedMENOS(getContext())) {
            getPreferenceScreen().removePreference(this.findPreference("settings-goto-pending-documents"));
        }

        if (origin != 11) {
            getPreferenceScreen().removePreference(this.findPreference("settings-service-firmar-online-from-asynchronous"));
        }

        if (origin != 11) {
            getPreferenceScreen().removePreference(this.findPreference("settings-goto-recent-documents"));
        }
    }

    /**
     * Runs after viewPreferences, so the null checks skip entries already removed; for example,
     * the recent-documents entry exists here only when origin is 11.
     */
    private void updateView() {
        // preference signature summary
        Preference preference_signature = getPreferenceScreen().findPreference("settings-signature");
        if (preference_signature != null) {
            boolean signplyCustomApkOn = UtilPreference.getPreferenceBoolean(
                    getContext(),
                    "signply-custom-apk",
                    false);

            boolean signplyCustomOn = UtilPreference.getPreferenceBoolean(
                    getContext(),
                    "signply-custom",
                    false);

            String summary_signature;

            // Uses the plain summary resource when either custom flag is stored as true or origin
            // is 11. With both flags missing (read as false) and origin 12, the "_all" summary
            // resource is used instead.
            if (signplyCustomApkOn || signplyCustomOn || (origin == 11)) {
                summary_signature = getString(R.string.preference_settings_signature_summary);
            } else {
                summary_signature = getString(R.string.preference_settings_signature_summary_all);
            }

            preference_signature.setSummary(summary_signature);
        }

        // preference list custom documents title
        Preference preference_recent_documents = getPreferenceScreen().findPreference("settings-goto-recent-documents");
        if (preference_recent_documents != null) {
            boolean isListCustom = Configuration.isListCustom(getContext());

            // Only the title changes here. The same Configuration.isListCustom check runs again at
            // click time to pick the activity to open.
            if (isListCustom) {
                preference_recent_documents.setTitle(getString(R.string.preference_settings_goto_list_custom_documents));
            }
        }
    }

    /**
     * Every listener returns false, which tells the preference library the click was not consumed,
     * so its default click handling still runs afterwards.
     */
    private void initComponents() {
        // preference general settings
        Preference preference_general_settings = getPreferenceScreen().findPreference("settings-general");
        if (preference_general_settings != null) {
            preference_general_settings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getContext(), GeneralSettingsActivity.class);
                    Bundle bundle = new Bundle();
                    // origin is forwarded under the same "origin" key this fragment uses for its
                    // own arguments.
                    bundle.putInt("origin", origin);
                    intent.putExtras(bundle);
                    runActivityLeft(intent);

                    return false;
                }
            });
        }

        // preference language settings
        Preference preference_language_settings = getPreferenceScreen().findPreference("settings-language");
        if (preference_language_settings != null) {
            preference_language_settings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getContext(), LanguageSettingsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("origin", origin);
                    intent.putExtras(bundle);
                    runActivityLeft(intent);

                    return false;
                }
            });
        }

        // preference signature settings
        Preference preference_signature_settings = getPreferenceScreen().findPreference("settings-signature");
        if (preference_signature_settings != null) {
            preference_signature_settings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getContext(), SignatureSettingsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("origin", origin);
                    intent.putExtras(bundle);
                    runActivityLeft(intent);

                    return false;
                }
            });
        }

        // preference firmar online
        Preference preference_service_firmar_online_from_autonomous = getPreferenceScreen().findPreference("settings-service-firmar-online-from-autonomous");
        if (preference_service_firmar_online_from_autonomous != null) {
            preference_service_firmar_online_from_autonomous.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Unlike the general, language, signature, help and info entries, this launch
                    // carries no origin extra.
                    Intent intent = new Intent(getContext(), FirstStepsActivity.class);
                    runActivityLeft(intent);

                    return false;
                }
            });
        }

        // preference pending documents
        Preference preference_goto_pending_documents = getPreferenceScreen().findPreference("settings-goto-pending-documents");
        if (preference_goto_pending_documents != null) {
            preference_goto_pending_documents.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Operating mode 1 is written first, before the document and notification
                    // services start and before the pending-documents activity opens with the
                    // right-hand slide.
                    UtilPreference.setPreferenceInt(getContext(), "operating-mode", 1);

                    Intent intent = new Intent(getContext(), PendingDocumentsActivity.class);

                    // Run the service that gets the pending documents
                    Service.runGetDocumentService(getContext());

                    // Run the notification service
                    Service.runNotificationService(getContext());

                    runActivityRight(intent);

                    return false;
                }
            });
        }

        // preference firmar online desde asíncrono
        Preference preference_service_firmar_online_from_asynchronous = getPreferenceScreen().findPreference("settings-service-firmar-online-from-asynchronous");
        if (preference_service_firmar_online_from_asynchronous != null) {
            preference_service_firmar_online_from_asynchronous.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getContext(), AsynchronousConnectionSettingsActivity.class);
                    runActivityLeft(intent);

                    return false;
                }
            });
        }

        // preference recent documents / list custom documents
        Preference preference_recent_documents = getPreferenceScreen().findPreference("settings-goto-recent-documents");
        if (preference_recent_documents != null) {
            preference_recent_documents.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Writes operating mode 0, the counterpart of the 1 written by the
                    // pending-documents entry, before the list activity is chosen.
                    UtilPreference.setPreferenceInt(getContext(), "operating-mode", 0);

                    Intent intent;

                    // check if list custom documents must be displayed
                    boolean custom = Configuration.isListCustom(getContext());
                    if (custom) {
                        intent = new Intent(getContext(), ListCustomDocumentsActivity.class);
                    } else {
                        intent = new Intent(getContext(), RecentDocumentsActivity.class);
                    }

                    runActivityRight(intent);

                    return false;
                }
            });
        }

        // preference help
        Preference preference_help_settings = getPreferenceScreen().findPreference("settings-help");
        if (preference_help_settings != null) {
            preference_help_settings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getContext(), HelpSettingsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("origin", origin);
                    intent.putExtras(bundle);
                    runActivityLeft(intent);

                    return false;
                }
            });
        }

        // preference info
        Preference preference_info_settings = getPreferenceScreen().findPreference("settings-info");
        if (preference_info_settings != null) {
            preference_info_settings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getContext(), InfoSettingsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("origin", origin);
                    intent.putExtras(bundle);
                    runActivityLeft(intent);

                    return false;
                }
            });
        }

        // preference assess
        Preference preference_assess = getPreferenceScreen().findPreference("settings-assess");
        if (preference_assess != null) {
            preference_assess.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Market.launch(getContext());

                    return false;
                }
            });
        }

        // preference invite a friend
        Preference preference_invite = getPreferenceScreen().findPreference("settings-invite-friends");
        if (preference_invite != null) {
            preference_invite.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Builds a plain-text ACTION_SEND with a subject and body taken from resources
                    // and shows it in a chooser with a resource title. Any exception thrown while
                    // doing so is dropped, and the click still returns false.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getResources().getText(R.string.invite_friend_subject));
                        intent.putExtra(Intent.EXTRA_TEXT, getContext().getResources().getText(R.string.invite_friend_content));
                        getContext().startActivity(Intent.createChooser(intent, getContext().getResources().getText(R.string.invite_friend_title)));
                    } catch (Exception e) {
                        // nothing to do
                    }

                    return false;
                }
            });
        }
    }

    /**
     * overridePendingTransition is called right after startActivity so the left-in/left-out
     * animations apply to this launch. It goes through getActivity() because the transition
     * belongs to the hosting activity.
     */
    private void runActivityLeft(Intent intent) {
        // Launch Activity
        startActivity(intent);
        // Animations
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Same as runActivityLeft but with the right-in/right-out animations; only the
     * pending-documents and recent-documents entries use it.
     */
    private void runActivityRight(Intent intent) {
        // Launch Activity
        startActivity(intent);
        // Animations
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");

        // save state
        outState.putInt("origin", origin);
    }
}
