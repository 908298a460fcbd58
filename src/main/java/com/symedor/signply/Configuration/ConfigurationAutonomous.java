/*
 * Resets and reads a group of signing settings kept in the app's default SharedPreferences, with
 * every key under the "configuration-autonomous-" prefix. init deletes every key that carries that
 * prefix and then writes a full default set, each in its own committed edit, so the defaults
 * always land after the removal. get reads the same keys back into a new ConfigurationSignature,
 * and each key it reads uses the same fallback value that initDefault writes. A missing key
 * therefore yields the same value whether or not init has run.
 */
package com.symedor.signply.Configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Stateless holder of static methods; all persistent state lives in the default SharedPreferences
 * for the given Context.
 */
public class ConfigurationAutonomous {

    /**
     * The canonical class name serves as the log tag for every method here.
     */
    private static final String TAG = ConfigurationAutonomous.class.getCanonicalName();

    /**
     * Discards every stored value under the prefix, including user edits, and rewrites the
     * defaults. Keys outside the prefix are left untouched.
     */
    public static void init(Context context) {
        Log.d(TAG, "init()");
        // The order matters: if the defaults were written first, remove would delete them again
        // because they share the same prefix.
        remove(context);
        initDefault(context);
    }

    /**
     * Deletes only keys that start with "configuration-autonomous-". This also drops stale keys
     * under that prefix that initDefault no longer writes.
     */
    private static void remove(Context context) {
        Log.d(TAG, "remove()");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // getAll returns a snapshot of the stored map. The removals are only staged in the editor
        // until commit, so the key set being looped over does not change during the loop.
        for(String key : sharedPref.getAll().keySet()) {
            if(key.startsWith("configuration-autonomous-")) {
                editor.remove(key);
            }
        }
        // commit writes synchronously before returning, so initDefault, which opens a fresh editor
        // right after, sees the prefixed keys already gone.
        editor.commit();
    }

    /**
     * Writes one value for every key that get reads, using the same type and the same value that
     * get uses as its fallback. The whole set is applied in a single commit at the end.
     */
    private static void initDefault(Context context) {
        Log.d(TAG, "initDefault()");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        // These defaults come from shared constants, and get uses the same constants as its
        // fallbacks, so the two stay in step when a constant changes.
        editor.putString("configuration-autonomous-license", Signply.DEFAULT_LICENSE_SIGNPLY);
        editor.putString("configuration-autonomous-ini-ess-b64", Signply.DEFAULT_INI_ESS_SIGNPLY);

        editor.putString("configuration-autonomous-document-password", "");

        // Stored with putBoolean; get reads it with getBoolean. A key stored under one type and
        // read with a getter for another type makes SharedPreferences throw ClassCastException.
        editor.putBoolean("configuration-autonomous-jsigmode", false);

        // Widget placement defaults: page 1, origin x=0, y=0, no gap, size 200 by 50, ratio 2f.
        // The widget type starts as "manual".
        editor.putString("configuration-autonomous-widget-type", "manual");
        editor.putBoolean("configuration-autonomous-widget-emptysig-activate", false);
        editor.putString("configuration-autonomous-widget-emptysig-filename-pdf", "");
        editor.putInt("configuration-autonomous-widget-page", 1);
        editor.putInt("configuration-autonomous-widget-x", 0);
        editor.putInt("configuration-autonomous-widget-y", 0);
        editor.putString("configuration-autonomous-widget-text", "");
        editor.putInt("configuration-autonomous-widget-gap-x", 0);
        editor.putInt("configuration-autonomous-widget-gap-y", 0);
        editor.putFloat("configuration-autonomous-widget-ratio", 2f);
        editor.putBoolean("configuration-autonomous-widget-sign-all-pages", false);
        editor.putInt("configuration-autonomous-widget-width", 200);
        editor.putInt("configuration-autonomous-widget-height", 50);
        // The default custom text is only an XML declaration header with no body.
        editor.putString("configuration-autonomous-widget-custom-text", "<?xml version='1.0' encoding='ISO-8859-1' ?>");
        editor.putString("configuration-autonomous-widget-jpg-b64", "");

        // Timestamping is off by default. Its error flag defaults to true, unlike the OCSP one
        // below.
        editor.putBoolean("configuration-autonomous-tsp-activate", false);
        editor.putString("configuration-autonomous-tsp-url", "https://tsa.ecosignature.com:8778");
        editor.putString("configuration-autonomous-tsp-user", "");
        editor.putString("configuration-autonomous-tsp-password", "");
        editor.putBoolean("configuration-autonomous-tsp-ignore-error", true);

        // The OCSP check is off by default. Its ignore-error flag is false, the opposite of the
        // TSP default.
        editor.putBoolean("configuration-autonomous-ocsp-activate", false);
        editor.putString("configuration-autonomous-ocsp-url", "http://ocsp.camerfirma.com");
        editor.putString("configuration-autonomous-ocsp-user", "");
        editor.putString("configuration-autonomous-ocsp-password", "");
        editor.putBoolean("configuration-autonomous-ocsp-ignore-error", false);

        // Default signature properties. Certify is false, so the signature is not written as a
        // certifying one unless this is changed.
        editor.putString("configuration-autonomous-properties-author", "Firmado por SIGNply");
        editor.putString("configuration-autonomous-properties-reason", "Estoy de acuerdo con el contenido del documento");
        editor.putString("configuration-autonomous-properties-contact", "contact@company.example +00 000 000 000");
        editor.putString("configuration-autonomous-properties-location", "www.company.example");
        editor.putBoolean("configuration-autonomous-properties-certify", false);

        // The signing certificate, its password and the encryption key are stored as strings, with
        // "-b64" in the key name for the encoded certificate and key.
        editor.putString("configuration-autonomous-certificate-sign-b64", Signply.DEFAULT_CERTIFICATE_SIGN_SIGNPLY);
        editor.putString("configuration-autonomous-certificate-sign-password", Signply.DEFAULT_CERTIFICATE_SIGN_PASSWORD_SIGNPLY);
        editor.putString("configuration-autonomous-certificate-enckey-b64", Signply.DEFAULT_CERTIFICATE_ENCKEY_SIGNPLY);

        // Auto-sign is off and auto-delete is on by default. The list section below uses the same
        // auto-delete default.
        editor.putBoolean("configuration-autonomous-auto-sign", false);
        editor.putBoolean("configuration-autonomous-auto-delete", true);
        editor.putBoolean("configuration-autonomous-view-last-page", false);

        // The OTP window size defaults to 10 and is stored as an int.
        editor.putBoolean("configuration-autonomous-otp-activate", false);
        editor.putInt("configuration-autonomous-otp-windows-size", 10);
        editor.putBoolean("configuration-autonomous-otp-unicode", false);

        // Saving and renaming of signed documents is off by default, with empty path, name and
        // date-format strings.
        editor.putBoolean("configuration-autonomous-document-signed-save-activate", false);
        editor.putString("configuration-autonomous-document-signed-save-path", "");
        editor.putBoolean("configuration-autonomous-document-signed-save-rename-activate", false);
        editor.putString("configuration-autonomous-document-signed-save-rename-name", "");
        editor.putString("configuration-autonomous-document-signed-save-rename-date-format", "");

        // List mode settings: both folder paths start empty and list mode is off. Auto-delete
        // defaults to true and auto-close to false.
        editor.putBoolean("configuration-autonomous-list-activate", false);
        editor.putString("configuration-autonomous-list-pending-documents-path", "");
        editor.putString("configuration-autonomous-list-signed-documents-path", "");
        editor.putBoolean("configuration-autonomous-list-signed-documents-rename-activate", false);
        editor.putString("configuration-autonomous-list-signed-documents-rename-name", "");
        editor.putString("configuration-autonomous-list-signed-documents-rename-date-format", "");
        editor.putBoolean("configuration-autonomous-list-auto-delete", true);
        editor.putBoolean("configuration-autonomous-list-auto-close", false);

        // A single commit makes the whole default set visible at once. get does not depend on it,
        // because every getter there carries the same fallback.
        editor.commit();
    }

    /**
     * Builds a fresh ConfigurationSignature on each call and does not cache it, so edits made to
     * the preferences after a call only show up in the next call's result.
     */
    public static ConfigurationSignature get(Context context) {
        Log.d(TAG, "get()");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The object is created with the Context and then filled field by field through setters.
        // Reads stay grouped in the same sections and order as initDefault.
        ConfigurationSignature configurationSignature = new ConfigurationSignature(context);

        // If init never ran, the constants passed here as fallbacks still give the same values
        // initDefault would have stored.
        configurationSignature.setLicense(sharedPref.getString("configuration-autonomous-license", Signply.DEFAULT_LICENSE_SIGNPLY));
        configurationSignature.setIniB64(sharedPref.getString("configuration-autonomous-ini-ess-b64", Signply.DEFAULT_INI_ESS_SIGNPLY));

        configurationSignature.setPdfPassword(sharedPref.getString("configuration-autonomous-document-password", ""));

        configurationSignature.setJsigmode(sharedPref.getBoolean("configuration-autonomous-jsigmode", false));

        // Widget settings. Page, position, gaps, width and height are read as ints and the ratio
        // as a float, matching the put calls exactly.
        configurationSignature.setWidgetType(sharedPref.getString("configuration-autonomous-widget-type", "manual"));
        configurationSignature.setEmptysigActivate(sharedPref.getBoolean("configuration-autonomous-widget-emptysig-activate", false));
        configurationSignature.setEmptysigFilenamePdf(sharedPref.getString("configuration-autonomous-widget-emptysig-filename-pdf", ""));
        configurationSignature.setWidgetText(sharedPref.getString("configuration-autonomous-widget-text", ""));
        configurationSignature.setWidgetGapX(sharedPref.getInt("configuration-autonomous-widget-gap-x", 0));
        configurationSignature.setWidgetGapY(sharedPref.getInt("configuration-autonomous-widget-gap-y", 0));
        configurationSignature.setWidgetPage(sharedPref.getInt("configuration-autonomous-widget-page", 1));
        configurationSignature.setWidgetX(sharedPref.getInt("configuration-autonomous-widget-x", 0));
        configurationSignature.setWidgetY(sharedPref.getInt("configuration-autonomous-widget-y", 0));
        configurationSignature.setWidgetRatio(sharedPref.getFloat("configuration-autonomous-widget-ratio", 2f));
        configurationSignature.setWidgetSignAllPages(sharedPref.getBoolean("configuration-autonomous-widget-sign-all-pages", false));
        configurationSignature.setWidgetWidth(sharedPref.getInt("configuration-autonomous-widget-width", 200));
        configurationSignature.setWidgetHeight(sharedPref.getInt("configuration-autonomous-widget-height", 50));
        configurationSignature.setWidgetCustomText(sharedPref.getString("configuration-autonomous-widget-custom-text", "<?xml version='1.0' encoding='ISO-8859-1' ?>"));
        configurationSignature.setWidgetJpgB64(sharedPref.getString("configuration-autonomous-widget-jpg-b64", ""));

        // A missing TSP ignore-error key falls back to true, matching initDefault.
        configurationSignature.setTspActivate(sharedPref.getBoolean("configuration-autonomous-tsp-activate", false));
        configurationSignature.setTspUrl(sharedPref.getString("configuration-autonomous-tsp-url", "https://tsa.ecosignature.com:8778"));
        configurationSignature.setTspUser(sharedPref.getString("configuration-autonomous-tsp-user", ""));
        configurationSignature.setTspPassword(sharedPref.getString("configuration-autonomous-tsp-password", ""));
        configurationSignature.setTspIgnoreError(sharedPref.getBoolean("configuration-autonomous-tsp-ignore-error", true));

        configurationSignature.setOcspActivate(sharedPref.getBoolean("configuration-autonomous-ocsp-activate", false));
        configurationSignature.setOcspUrl(sharedPref.getString("configuration-autonomous-ocsp-url", "http://ocsp.camerfirma.com"));
        configurationSignature.setOcspUser(sharedPref.getString("configuration-autonomous-ocsp-user", ""));
        configurationSignature.setOcspPassword(sharedPref.getString("configuration-autonomous-ocsp-password", ""));
        configurationSignature.setOcspIgnoreError(sharedPref.getBoolean("configuration-autonomous-ocsp-ignore-error", false));

        configurationSignature.setAuthor(sharedPref.getString("configuration-autonomous-properties-author", "Firmado por SIGNply"));
        configurationSignature.setReason(sharedPref.getString("configuration-autonomous-properties-reason", "Estoy de acuerdo con el contenido del documento"));
        configurationSignature.setContact(sharedPref.getString("configuration-autonomous-properties-contact", "contact@company.example +00 000 000 000"));
        configurationSignature.setLocation(sharedPref.getString("configuration-autonomous-properties-location", "www.company.example"));
        configurationSignature.setCertify(sharedPref.getBoolean("configuration-autonomous-properties-certify", false));

        // The certificate data is read back as the same strings that were stored; nothing is
        // decoded here.
        configurationSignature.setCertSignB64(sharedPref.getString("configuration-autonomous-certificate-sign-b64", Signply.DEFAULT_CERTIFICATE_SIGN_SIGNPLY));
        configurationSignature.setCertSignPassword(sharedPref.getString("configuration-autonomous-certificate-sign-password", Signply.DEFAULT_CERTIFICATE_SIGN_PASSWORD_SIGNPLY));
        configurationSignature.setCertEncKeyB64(sharedPref.getString("configuration-autonomous-certificate-enckey-b64", Signply.DEFAULT_CERTIFICATE_ENCKEY_SIGNPLY));

        configurationSignature.setAutoSign(sharedPref.getBoolean("configuration-autonomous-auto-sign", false));
        configurationSignature.setAutoDelete(sharedPref.getBoolean("configuration-autonomous-auto-delete", true));
        configurationSignature.setViewLastPage(sharedPref.getBoolean("configuration-autonomous-view-last-page", false));

        configurationSignature.setOtpActivate(sharedPref.getBoolean("configuration-autonomous-otp-activate", false));
        // The window size falls back to 10 when unset, the same as the stored default.
        configurationSignature.setOtpWindowsSize(sharedPref.getInt("configuration-autonomous-otp-windows-size", 10));
        configurationSignature.setOtpUnicode(sharedPref.getBoolean("configuration-autonomous-otp-unicode", false));

        // Signed-document save options, each read with the type and fallback used when it was
        // stored.
        configurationSignature.setDocumentSignedSaveActivate(sharedPref.getBoolean("configuration-autonomous-document-signed-save-activate", false));
        configurationSignature.setDocumentSignedSavePath(sharedPref.getString("configuration-autonomous-document-signed-save-path", ""));
        configurationSignature.setDocumentSignedSaveRenameActivate(sharedPref.getBoolean("configuration-autonomous-document-signed-save-rename-activate", false));
        configurationSignature.setDocumentSignedSaveRenameName(sharedPref.getString("configuration-autonomous-document-signed-save-rename-name", ""));
        configurationSignature.setDocumentSignedSaveRenameDateFormat(sharedPref.getString("configuration-autonomous-document-signed-save-rename-date-format", ""));

        // List-mode settings, read in the same order they are written in initDefault.
        configurationSignature.setListActivate(sharedPref.getBoolean("configuration-autonomous-list-activate", false));
        configurationSignature.setListPendingDocumentPath(sharedPref.getString("configuration-autonomous-list-pending-documents-path", ""));
        configurationSignature.setListSignedDocumentPath(sharedPref.getString("configuration-autonomous-list-signed-documents-path", ""));
        configurationSignature.setListSignedDocumentsRenameActivate(sharedPref.getBoolean("configuration-autonomous-list-signed-documents-rename-activate", false));
        configurationSignature.setListSignedDocumentsRenameName(sharedPref.getString("configuration-autonomous-list-signed-documents-rename-name", ""));
        configurationSignature.setListSignedDocumentsRenameDateFormat(sharedPref.getString("configuration-autonomous-list-signed-documents-rename-date-format", ""));
        configurationSignature.setListAutoDelete(sharedPref.getBoolean("configuration-autonomous-list-auto-delete", true));
        configurationSignature.setListAutoClose(sharedPref.getBoolean("configuration-autonomous-list-auto-close", false));

        // The caller receives a fully populated object. Every setter has been given either a
        // stored value or its default.
        return configurationSignature;
    }

}
