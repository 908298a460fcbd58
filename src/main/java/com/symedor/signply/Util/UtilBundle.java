/*
 * Copies a signature configuration into an Android Bundle and back, so it can be passed as plain
 * key/value extras. getBundle reads each getter of ConfigurationSignature and stores it under a
 * fixed string key. getConfigurationSignature reads the same keys into a fresh
 * ConfigurationSignature through its setters. Both methods must use the same key string and the
 * same value type for every setting, because a Bundle lookup with a wrong key or type just returns
 * a default instead of failing. Widget settings are written only for the widget type they belong
 * to, but they are always read back.
 */
package com.symedor.signply.Util;

import android.os.Bundle;

import com.symedor.signply.Configuration.ConfigurationSignature;

/**
 * Holds no state, so its two static methods can be called from anywhere in any order.
 */
public class UtilBundle {

    /**
     * Builds a new Bundle on each call and fills it only when the configuration is non-null. A
     * null argument gives an empty Bundle rather than null, so callers can always use the result.
     */
    public static Bundle getBundle(ConfigurationSignature configurationSignature) {
        Bundle bundle = new Bundle();
        if (configurationSignature != null) {
            // Each key here must match, letter for letter, the key read in
            // getConfigurationSignature, or the value is lost on the way back.
            bundle.putString("from", configurationSignature.getFrom());
            bundle.putString("identifier", configurationSignature.getIdentifier());
            bundle.putString("title", configurationSignature.getTitle());
            bundle.putString("description", configurationSignature.getDescription());
            bundle.putString("path-document-device", configurationSignature.getPathDocumentDevice());
            bundle.putString("license", configurationSignature.getLicense());
            bundle.putString("ini-ess-b64", configurationSignature.getIniB64());
            // PDF
            bundle.putString("document-name", configurationSignature.getDocumentName());
            // The key name and the property differ: "document-path" carries the cached PDF path
            // from getPdfPathCache, and the reverse method stores it with setPdfPathCache.
            bundle.putString("document-path", configurationSignature.getPdfPathCache());
            bundle.putString("document-password", configurationSignature.getPdfPassword());
            // Booleans, ints and floats go in with their typed put methods, so they must be read
            // back with the matching typed getter to be found.
            bundle.putBoolean("jsigmode", configurationSignature.isJsigmode());
            // WIDGET
            bundle.putString("widget-type", configurationSignature.getWidgetType());
            // The widget type must be non-null here, since equals is called on it, and the match
            // is exact and case-sensitive. For example, "Manual" with a capital letter does not
            // take this branch and falls through to the final else.
            if (configurationSignature.getWidgetType().equals("manual")) {
                // The manual type stores only the ratio and the all-pages flag, with no width,
                // height, page or position.
                bundle.putFloat("widget-ratio", configurationSignature.getWidgetRatio());
                bundle.putBoolean("widget-sign-all-pages", configurationSignature.isWidgetSignAllPages());
            } else if (configurationSignature.getWidgetType().equals("field")) {
                // The field type stores the empty-signature settings together with the full size,
                // page and x/y position.
                bundle.putBoolean("emptysig-activate", configurationSignature.isEmptysigActivate());
                bundle.putString("emptysig-filename-pdf", configurationSignature.getEmptysigFilenamePdf());
                bundle.putInt("widget-width", configurationSignature.getWidgetWidth());
                bundle.putInt("widget-height", configurationSignature.getWidgetHeight());
                bundle.putInt("widget-page", configurationSignature.getWidgetPage());
                bundle.putInt("widget-x", configurationSignature.getWidgetX());
                bundle.putInt("widget-y", configurationSignature.getWidgetY());
            } else {
                // Every type other than manual and field reaches this branch, including unknown
                // values, and writes width and height. For example, an unrecognized type such as
                // "image" ends up with only these two widget keys plus the custom text and image
                // below.
                bundle.putInt("widget-width", configurationSignature.getWidgetWidth());
                bundle.putInt("widget-height", configurationSignature.getWidgetHeight());
                // Within this branch, fixed adds the page and x/y position, while float adds the
                // widget text and x/y gaps instead of a position.
                if (configurationSignature.getWidgetType().equals("fixed")) {
                    bundle.putInt("widget-page", configurationSignature.getWidgetPage());
                    bundle.putInt("widget-x", configurationSignature.getWidgetX());
                    bundle.putInt("widget-y", configurationSignature.getWidgetY());
                } else if (configurationSignature.getWidgetType().equals("float")) {
                    bundle.putString("widget-text", configurationSignature.getWidgetText());
                    bundle.putInt("widget-gap-x", configurationSignature.getWidgetGapX());
                    bundle.putInt("widget-gap-y", configurationSignature.getWidgetGapY());
                }
            }
            // The custom text and the base64 JPEG are written after the type branches, so every
            // widget type carries them.
            bundle.putString("widget-text-custom", configurationSignature.getWidgetCustomText());
            bundle.putString("widget-jpg-b64", configurationSignature.getWidgetJpgB64());
            // TSP
            bundle.putBoolean("tsp-activate", configurationSignature.isTspActivate());
            bundle.putString("tsp-url", configurationSignature.getTspUrl());
            bundle.putString("tsp-user", configurationSignature.getTspUser());
            bundle.putString("tsp-password", configurationSignature.getTspPassword());
            bundle.putBoolean("tsp-ignore-error", configurationSignature.isTspIgnoreError());
            // OCSP
            bundle.putBoolean("ocsp-activate", configurationSignature.isOcspActivate());
            bundle.putString("ocsp-url", configurationSignature.getOcspUrl());
            bundle.putString("ocsp-user", configurationSignature.getOcspUser());
            bundle.putString("ocsp-password", configurationSignature.getOcspPassword());
            bundle.putBoolean("ocsp-ignore-error", configurationSignature.isOcspIgnoreError());
            // PROPERTIES
            bundle.putString("properties-author", configurationSignature.getAuthor());
            bundle.putString("properties-reason", configurationSignature.getReason());
            bundle.putString("properties-contact", configurationSignature.getContact());
            bundle.putString("properties-location", configurationSignature.getLocation());
            bundle.putBoolean("properties-certify", configurationSignature.isCertify());
            // CERTIFICAT
            bundle.putString("certificate-sign-b64", configurationSignature.getCertSignB64());
            bundle.putString("certificate-sign-password", configurationSignature.getCertSignPassword());
            bundle.putString("certificate-enckey-b64", configurationSignature.getCertEncKeyB64());
            // AUTO
            bundle.putBoolean("auto-sign", configurationSignature.isAutoSign());
            bundle.putBoolean("auto-delete", configurationSignature.isAutoDelete());
            bundle.putBoolean("view-last-page", configurationSignature.isViewLastPage());
            // SAVE DOCUMENT
            bundle.putBoolean("document-signed-save-activate", configurationSignature.isDocumentSignedSaveActivate());
            bundle.putString("document-signed-save-path", configurationSignature.getDocumentSignedSavePath());
            bundle.putBoolean("document-signed-save-rename-activate", configurationSignature.isDocumentSignedSaveRenameActivate());
            bundle.putString("document-signed-save-rename-name", configurationSignature.getDocumentSignedSaveRenameName());
            bundle.putString("document-signed-save-rename-date-format", configurationSignature.getDocumentSignedSaveRenameDateFormat());
            // LIST
            bundle.putBoolean("list-activate", configurationSignature.isListActivate());
            bundle.putString("list-pending-documents-path", configurationSignature.getListPendingDocumentPath());
            bundle.putString("list-signed-documents-path", configurationSignature.getListSignedDocumentPath());
            bundle.putBoolean("list-signed-documents-rename-activate", configurationSignature.isListSignedDocumentsRenameActivate());
            bundle.putString("list-signed-documents-rename-name", configurationSignature.getListSignedDocumentsRenameName());
            bundle.putString("list-signed-documents-rename-date-format", configurationSignature.getListSignedDocumentsRenameDateFormat());
            bundle.putBoolean("list-auto-delete", configurationSignature.isListAutoDelete());
            bundle.putBoolean("list-auto-close", configurationSignature.isListAutoClose());
            // POST
            bundle.putString("save-document-signed-path", configurationSignature.getSaveDocumentSignedPath());
            bundle.putString("save-document-signed-name", configurationSignature.getSaveDocumentSignedName());
            // OTP
            bundle.putBoolean("otp-activate", configurationSignature.isOtpActivate());
            // The OTP window size and SMS system are stored as ints, and getConfigurationSignature
            // must read them with getInt to get them back.
            bundle.putInt("otp-windows-size", configurationSignature.getOtpWindowsSize());
            bundle.putInt("otp-system-sms", configurationSignature.getOtpSystemSms());
            bundle.putString("otp-user", configurationSignature.getOtpUser());
            bundle.putString("otp-password", configurationSignature.getOtpPassword());
            bundle.putString("otp-from", configurationSignature.getOtpFrom());
            bundle.putBoolean("otp-unicode", configurationSignature.isOtpUnicode());
            bundle.putString("otp-text", configurationSignature.getOtpText());
            bundle.putString("otp-send-to", configurationSignature.getOtpSendTo());
        }
        // Always returns a non-null Bundle, whether it was filled or left empty.
        return bundle;
    }

    /**
     * Reverses getBundle: starts from a default ConfigurationSignature and, when the Bundle is
     * non-null, overwrites each field from its key. A null Bundle returns that default object
     * unchanged.
     */
    public static ConfigurationSignature getConfigurationSignature(Bundle bundle) {
        ConfigurationSignature configurationSignature = new ConfigurationSignature();
        if (bundle != null) {
            // Bundle.getString returns null for a missing key, so any string that was absent or
            // never written arrives here as null.
            configurationSignature.setFrom(bundle.getString("from"));
            configurationSignature.setIdentifier(bundle.getString("identifier"));
            configurationSignature.setTitle(bundle.getString("title"));
            configurationSignature.setDescription(bundle.getString("description"));
            configurationSignature.setPathDocumentDevice(bundle.getString("path-document-device"));
            configurationSignature.setLicense(bundle.getString("license"));
            configurationSignature.setIniB64(bundle.getString("ini-ess-b64"));
            // PDF
            configurationSignature.setDocumentName(bundle.getString("document-name"));
            configurationSignature.setPdfPathCache(bundle.getString("document-path"));
            configurationSignature.setPdfPassword(bundle.getString("document-password"));
            // Bundle.getBoolean returns false for a missing key, so an absent flag reads back as
            // off.
            configurationSignature.setJsigmode(bundle.getBoolean("jsigmode"));
            // WIDGET
            configurationSignature.setWidgetType(bundle.getString("widget-type"));
            // A round trip of a manual widget shows the defaults: emptysig-activate reads false,
            // width, height, page, x and y read 0, and widget-text reads null, since getBundle
            // skipped all of them for that type.
            configurationSignature.setEmptysigActivate(bundle.getBoolean("emptysig-activate"));
            configurationSignature.setEmptysigFilenamePdf(bundle.getString("emptysig-filename-pdf"));
            // Bundle.getInt returns 0 for a missing key, so a float-type widget comes back with
            // page, x and y all 0.
            configurationSignature.setWidgetWidth(bundle.getInt("widget-width"));
            configurationSignature.setWidgetHeight(bundle.getInt("widget-height"));
            configurationSignature.setWidgetPage(bundle.getInt("widget-page"));
            configurationSignature.setWidgetX(bundle.getInt("widget-x"));
            configurationSignature.setWidgetY(bundle.getInt("widget-y"));
            configurationSignature.setWidgetText(bundle.getString("widget-text"));
            configurationSignature.setWidgetGapX(bundle.getInt("widget-gap-x"));
            configurationSignature.setWidgetGapY(bundle.getInt("widget-gap-y"));
            // Bundle.getFloat returns 0.0f for a missing key, so any type other than manual reads
            // the ratio back as 0.0f.
            configurationSignature.setWidgetRatio(bundle.getFloat("widget-ratio"));
            configurationSignature.setWidgetSignAllPages(bundle.getBoolean("widget-sign-all-pages"));
            configurationSignature.setWidgetCustomText(bundle.getString("widget-text-custom"));
            configurationSignature.setWidgetJpgB64(bundle.getString("widget-jpg-b64"));
            // TSP
            configurationSignature.setTspActivate(bundle.getBoolean("tsp-activate"));
            configurationSignature.setTspUrl(bundle.getString("tsp-url"));
            configurationSignature.setTspUser(bundle.getString("tsp-user"));
            configurationSignature.setTspPassword(bundle.getString("tsp-password"));
            configurationSignature.setTspIgnoreError(bundle.getBoolean("tsp-ignore-error"));
            // OCSP
            configurationSignature.setOcspActivate(bundle.getBoolean("ocsp-activate"));
            configurationSignature.setOcspUrl(bundle.getString("ocsp-url"));
            configurationSignature.setOcspUser(bundle.getString("ocsp-user"));
            configurationSignature.setOcspPassword(bundle.getString("ocsp-password"));
            configurationSignature.setOcspIgnoreError(bundle.getBoolean("ocsp-ignore-error"));
            // PROPERTIES
            configurationSignature.setAuthor(bundle.getString("properties-author"));
            configurationSignature.setReason(bundle.getString("properties-reason"));
            configurationSignature.setContact(bundle.getString("properties-contact"));
            configurationSignature.setLocation(bundle.getString("properties-location"));
            configurationSignature.setCertify(bundle.getBoolean("properties-certify"));
            // CERTIFICAT
            configurationSignature.setCertSignB64(bundle.getString("certificate-sign-b64"));
            configurationSignature.setCertSignPassword(bundle.getString("certificate-sign-password"));
            configurationSignature.setCertEncKeyB64(bundle.getString("certificate-enckey-b64"));
            // AUTO
            configurationSignature.setAutoSign(bundle.getBoolean("auto-sign"));
            configurationSignature.setAutoDelete(bundle.getBoolean("auto-delete"));
            configurationSignature.setViewLastPage(bundle.getBoolean("view-last-page"));
            // SAVE DOCUMENT
            configurationSignature.setDocumentSignedSaveActivate(bundle.getBoolean("document-signed-save-activate"));
            configurationSignature.setDocumentSignedSavePath(bundle.getString("document-signed-save-path"));
            configurationSignature.setDocumentSignedSaveRenameActivate(bundle.getBoolean("document-signed-save-rename-activate"));
            configurationSignature.setDocumentSignedSaveRenameName(bundle.getString("document-signed-save-rename-name"));
            configurationSignature.setDocumentSignedSaveRenameDateFormat(bundle.getString("document-signed-save-rename-date-format"));
            // LIST
            configurationSignature.setListActivate(bundle.getBoolean("list-activate"));
            // The key strings say "documents", with a plural, while the setter names say Document,
            // so the key, not the setter name, is what must stay in sync with getBundle.
            configurationSignature.setListPendingDocumentPath(bundle.getString("list-pending-documents-path"));
            configurationSignature.setListSignedDocumentPath(bundle.getString("list-signed-documents-path"));
            configurationSignature.setListSignedDocumentsRenameActivate(bundle.getBoolean("list-signed-documents-rename-activate"));
            configurationSignature.setListSignedDocumentsRenameName(bundle.getString("list-signed-documents-rename-name"));
            configurationSignature.setListSignedDocumentsRenameDateFormat(bundle.getString("list-signed-documents-rename-date-format"));
            configurationSignature.setListAutoDelete(bundle.getBoolean("list-auto-delete"));
            configurationSignature.setListAutoClose(bundle.getBoolean("list-auto-close"));
            // POST
            configurationSignature.setSaveDocumentSignedPath(bundle.getString("save-document-signed-path"));
            configurationSignature.setSaveDocumentSignedName(bundle.getString("save-document-signed-name"));
            // OTP
            configurationSignature.setOtpActivate(bundle.getBoolean("otp-activate"));
            // The OTP window size and SMS system read back as 0 when the keys are absent.
            configurationSignature.setOtpWindowsSize(bundle.getInt("otp-windows-size"));
            configurationSignature.setOtpSystemSms(bundle.getInt("otp-system-sms"));
            configurationSignature.setOtpUser(bundle.getString("otp-user"));
            configurationSignature.setOtpPassword(bundle.getString("otp-password"));
            configurationSignature.setOtpFrom(bundle.getString("otp-from"));
            configurationSignature.setOtpUnicode(bundle.getBoolean("otp-unicode"));
            configurationSignature.setOtpText(bundle.getString("otp-text"));
            configurationSignature.setOtpSendTo(bundle.getString("otp-send-to"));
        }
        // Always returns a non-null configuration, possibly holding only default values.
        return configurationSignature;
    }
}
