/*
 * Reads customization settings from INI files, checks them, copies them into the default shared
 * preferences, and fills a read-only screen showing which value is in effect for each setting. Two
 * sources feed the same path: a custom.txt bundled in the app's assets, and a file kept in the
 * custom folder under the app's private files directory. getParameters flattens either file into
 * one key/value map, and updateFromMap turns those keys into preference keys and commits them.
 * validate checks an Ini in three passes (section names, keys per section, then values) and
 * reports the first problem as a ResultCustom. The display methods resolve each setting from the
 * personalization file first, then the bundled file, then a hard-coded default, and colour the
 * text by its source.
 */
package com.symedor.signply.Configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.R;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.Assets;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilPreference;
import com.symedor.signply.Util.Validation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * Clase que contiene métodos para trabajar con la apk personalizada.
 */
public class Custom {

    private static final String TAG = "com.symedor.signply.Configuration.Custom";

    /**
     * Origin codes shared by updateFromMap and customView. ORIGIN_CUSTOM_APK and ORIGIN_CUSTOM
     * choose which info preference key is written and which legend and rows stay visible.
     * ORIGIN_DEFAULT writes no info preference and, on screen, hides the legends and the file-name
     * row but keeps the Otp and Others blocks visible.
     */
    private static final int ORIGIN_DEFAULT = 0;
    private static final int ORIGIN_CUSTOM_APK = 1;
    private static final int ORIGIN_CUSTOM = 2;


    /**
     * Actualiza la configuración de SIGNply desde el archivo de configuración de la apk.
     *
     * @param context Contexto de la aplicación.
     */
    public static void updateFromAssets(Context context) {
        Log.d(TAG, "updateFromAssets()");
        try {
            // A null Ini is treated as the bundled file being absent and is only logged, so the
            // preferences are left as they were.
            Ini ini = Assets.fromAssets(context, "custom.txt");
            if (ini != null) {
                // getParameters drops blank values, so a custom.txt whose every value is blank
                // produces an empty map and is handled like having no parameters at all.
                LinkedHashMap<String, String> parameters = getParameters(ini);
                if (parameters != null && !parameters.isEmpty()) {
                    // The bundled values are stored without passing through validate. A value such
                    // as widget-width = abc makes Integer.parseInt throw inside updateFromMap
                    // before its commit, so nothing from the file is written and the exception
                    // reaches the catch below.
                    updateFromMap(context, parameters, ORIGIN_CUSTOM_APK);
                    // The signply-custom-apk flag is set only after updateFromMap returned
                    // normally, so it stays unset whenever any value failed to convert.
                    UtilPreference.setPreferenceBoolean(context, "signply-custom-apk", true);
                } else {
                    Log.d(TAG, "La lista de parámetros de personalización de apk es nula o vacía");
                }
            } else {
                Log.d(TAG, "No existe archivo de personalización de apk");
            }
        } catch (Exception e) {
            // Every failure ends here and is only logged, including a conversion error raised from
            // updateFromMap. The caller gets no sign that the update did not happen.
            Log.d(TAG, "Excepción no controlada al leer el archivo de personalización de apk");
        }
    }


    /**
     * Actualiza la configuración de SIGNply desde el archivo de configuración de personalización.
     *
     * @param context Contexto de la aplicación.
     * @param nameFile Nombre del archivo de personalización.
     */
    public static void updateFromFile(Context context, String nameFile) {
        Log.d(TAG, "updateFromFile()");
        try {
            Ini ini;
            try {
                // The path is the private files directory, then custom, then nameFile. ini4j's
                // Ini(File) constructor loads the file at once, so a missing or unreadable file
                // throws here and is turned into a null Ini, which is logged below as a missing
                // file.
                ini = new Ini(new File(context.getFilesDir() + File.separator + "custom" + File.separator + nameFile));
            } catch (Exception e) {
                e.printStackTrace();
                ini = null;
            }
            if (ini != null) {
                // The file's section headings play no part from here on: keys from all sections
                // end up in one flat map.
                LinkedHashMap<String, String> parameters = getParameters(ini);
                if (parameters != null && !parameters.isEmpty()) {
                    // These are the same preference keys the bundled file writes, except info,
                    // which has its own key per origin. For every shared key, whichever of
                    // updateFromAssets and updateFromFile runs last decides the stored value.
                    updateFromMap(context, parameters, ORIGIN_CUSTOM);
                    // As with the bundled flag, signply-custom is set only when every value
                    // converted and the commit was reached.
                    UtilPreference.setPreferenceBoolean(context, "signply-custom", true);
                } else {
                    Log.d(TAG, "La lista de parámetros de personalización es nula o vacía");
                }
            } else {
                Log.d(TAG, "No existe archivo de personalización");
            }
        } catch (Exception e) {
            // Parse and conversion errors from updateFromMap end here too and are only logged.
            // Errors from opening the file are already handled by the inner catch above.
            Log.d(TAG, "Excepción no controlada al leer el archivo de personalización");
        }
    }


    /**
     * Devuelve los parámetros de las secciones (sección individual) que contiene el archivo de configuración ini
     * que se pasan por argumento de función.
     *
     * @param ini Archivo de configuración.
     * @return Parámetros de las secciones (sección individual).
     */
    public static LinkedHashMap<String, String> getParameters(Ini ini) {
        // Section names are dropped: keys from every section go into one map. If the same key
        // appears in two sections, the later value wins, because LinkedHashMap.put replaces the
        // value but keeps the key's first position. Values are trimmed, and a key whose trimmed
        // value is empty is not added. For example, a line reading tsp-url = followed only by
        // spaces counts as absent for validation and is never written to preferences.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (String keySections : ini.keySet()) { // Recorre las secciones (general, behavior, ...)
            Profile.Section section = ini.get(keySections);
            // An empty or null section adds nothing, so an INI holding only headings yields an
            // empty map.
            if (section != null && !section.isEmpty()) {
                for (String key : section.keySet()) {
                    if (!"".equals(section.get(key).trim())) {
                        // The trimmed value is stored, so a value written as " 200 " reaches
                        // Integer.parseInt in updateFromMap as "200" and parses.
                        map.put(key, section.get(key).trim());
                    }
                }
            }
        }
        return map;
    }


    /**
     * Actualiza la configuración de SIGNply según el mapa que se pasa en el argumento de la función.
     *
     * @param context Contexto de la aplicación.
     * @param map Mapa con los parámetros del archivo de configuración de personalización.
     * @param typeOrigin Tipo de origen del personalizado (ver los ORIGIN_XXXXX).
     */
    private static void updateFromMap(Context context, LinkedHashMap<String, String> map, int typeOrigin) {
        Log.d(TAG, "updateFromMap()");
        // All puts go to one editor and are written together by the commit at the end. An
        // exception in any case leaves the editor uncommitted, so no key from this map is stored.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String clave = entry.getKey();
            String valor = entry.getValue();
            // A key with no matching case below is skipped without error. The map's insertion
            // order decides the order of the puts, and for distinct preference keys that order has
            // no effect on the result.
            switch (clave) {
                case "info":
                    // The info text is kept per origin, so the bundled and personalization values
                    // do not overwrite each other. With ORIGIN_DEFAULT, nothing is stored for
                    // info.
                    if (typeOrigin == ORIGIN_CUSTOM_APK) {
                        editor.putString("configuration-autonomous-info-custom-apk", valor);
                    } else if (typeOrigin == ORIGIN_CUSTOM) {
                        editor.putString("configuration-autonomous-info-custom", valor);
                    }
                    break;
                case "license-b64":
                    // The license, both passwords and the custom widget text are stored after
                    // Util.decodeBase64ToString. The widget image, the p12 certificate and the
                    // encryption key are stored with their Base64 text unchanged.
                    editor.putString("configuration-autonomous-license", Util.decodeBase64ToString(valor));
                    break;
                case "jsigmode":
                    // Each boolean flag is converted with Util.convertToBoolean and stored with
                    // putBoolean. validateParameters checks the same flags with
                    // Validation.isBoolean before they are meant to get here.
                    editor.putBoolean("configuration-autonomous-jsigmode", Util.convertToBoolean(valor));
                    break;
                case "auto-sign":
                    editor.putBoolean("configuration-autonomous-auto-sign", Util.convertToBoolean(valor));
                    break;
                case "view-last-page":
                    editor.putBoolean("configuration-autonomous-view-last-page", Util.convertToBoolean(valor));
                    break;
                case "widget-type":
                    // widget-type is stored as the raw string. validateParameters limits it to
                    // Ctes.WIDGET_TYPE_VALUES, and its rules for the other widget keys depend on
                    // this value.
                    editor.putString("configuration-autonomous-widget-type", valor);
                    break;
                case "widget-manual-ratio":
                    // Float.parseFloat accepts forms such as 2, 2.5 or 1e0. A non-numeric value
                    // throws NumberFormatException; nothing here catches it, so the whole map is
                    // abandoned.
                    editor.putFloat("configuration-autonomous-widget-ratio", Float.parseFloat(valor));
                    break;
                case "widget-manual-sign-all-pages":
                    editor.putBoolean("configuration-autonomous-widget-sign-all-pages", Util.convertToBoolean(valor));
                    break;
                case "widget-field-fieldname":
                    // The string is stored under the emptysig preference key. validateParameters
                    // requires it only when widget-type is field.
                    editor.putString("configuration-autonomous-widget-emptysig-filename-pdf", valor);
                    break;
                case "widget-fixed-page":
                    // Integer settings go through Integer.parseInt. Decimals such as 1.5, or
                    // numbers outside the int range, throw and abort the whole update.
                    editor.putInt("configuration-autonomous-widget-page", Integer.parseInt(valor));
                    break;
                case "widget-fixed-x":
                    editor.putInt("configuration-autonomous-widget-x", Integer.parseInt(valor));
                    break;
                case "widget-fixed-y":
                    editor.putInt("configuration-autonomous-widget-y", Integer.parseInt(valor));
                    break;
                case "widget-float-text":
                    editor.putString("configuration-autonomous-widget-text", valor);
                    break;
                case "widget-float-gap-x":
                    // Gap values are stored as given, negative numbers included. Validation only
                    // checks that they parse as int.
                    editor.putInt("configuration-autonomous-widget-gap-x", Integer.parseInt(valor));
                    break;
                case "widget-float-gap-y":
                    editor.putInt("configuration-autonomous-widget-gap-y", Integer.parseInt(valor));
                    break;
                case "widget-width":
                    // Width and height are stored independently. Their ratio is checked only by
                    // validateParameters, not here.
                    editor.putInt("configuration-autonomous-widget-width", Integer.parseInt(valor));
                    break;
                case "widget-height":
                    editor.putInt("configuration-autonomous-widget-height", Integer.parseInt(valor));
                    break;
                case "widget-custom-text-b64":
                    // The custom widget text is stored decoded. validateParameters only checks
                    // that the raw value is valid Base64.
                    editor.putString("configuration-autonomous-widget-custom-text", Util.decodeBase64ToString(valor));
                    break;
                case "widget-jpg-b64":
                    editor.putString("configuration-autonomous-widget-jpg-b64", valor);
                    break;
                case "tsp-activate":
                    editor.putBoolean("configuration-autonomous-tsp-activate", Util.convertToBoolean(valor));
                    break;
                case "tsp-url":
                    // URLs and user names are stored as typed. Whether a URL is well formed is
                    // checked only in validateParameters, and only when tsp-activate is true.
                    editor.putString("configuration-autonomous-tsp-url", valor);
                    break;
                case "tsp-user":
                    editor.putString("configuration-autonomous-tsp-user", valor);
                    break;
                case "tsp-password-b64":
                    // The TSP password is stored in decoded form. The on-screen rows for it pass
                    // through Util.hideString instead.
                    editor.putString("configuration-autonomous-tsp-password", Util.decodeBase64ToString(valor));
                    break;
                case "tsp-ignore-error":
                    editor.putBoolean("configuration-autonomous-tsp-ignore-error", Util.convertToBoolean(valor));
                    break;
                case "ocsp-activate":
                    editor.putBoolean("configuration-autonomous-ocsp-activate", Util.convertToBoolean(valor));
                    break;
                case "ocsp-url":
                    editor.putString("configuration-autonomous-ocsp-url", valor);
                    break;
                case "ocsp-user":
                    editor.putString("configuration-autonomous-ocsp-user", valor);
                    break;
                case "ocsp-password-b64":
                    editor.putString("configuration-autonomous-ocsp-password", Util.decodeBase64ToString(valor));
                    break;
                case "ocsp-ignore-error":
                    editor.putBoolean("configuration-autonomous-ocsp-ignore-error", Util.convertToBoolean(valor));
                    break;
                case "properties-pdf-author":
                    editor.putString("configuration-autonomous-properties-author", valor);
                    break;
                case "properties-pdf-reason":
                    editor.putString("configuration-autonomous-properties-reason", valor);
                    break;
                case "properties-pdf-contact":
                    editor.putString("configuration-autonomous-properties-contact", valor);
                    break;
                case "properties-pdf-location":
                    editor.putString("configuration-autonomous-properties-location", valor);
                    break;
                case "sign-cert-p12-b64":
                    // sign-cert-p12-b64 and enc-key-b64 keep their Base64 text. Only the
                    // certificate password in the next case is decoded before storing.
                    editor.putString("configuration-autonomous-certificate-sign-b64", valor);
                    break;
                case "sign-cert-password-b64":
                    editor.putString("configuration-autonomous-certificate-sign-password", Util.decodeBase64ToString(valor));
                    break;
                case "enc-key-b64":
                    editor.putString("configuration-autonomous-certificate-enckey-b64", valor);
                    break;
                case "document-signed-save-activate":
                    editor.putBoolean("configuration-autonomous-document-signed-save-activate", Util.convertToBoolean(valor));
                    break;
                case "document-signed-save-path":
                    // Save paths are stored as plain strings. No existence or permission check
                    // happens on this path.
                    editor.putString("configuration-autonomous-document-signed-save-path", valor);
                    break;
                case "document-signed-save-rename-activate":
                    editor.putBoolean("configuration-autonomous-document-signed-save-rename-activate", Util.convertToBoolean(valor));
                    break;
                case "document-signed-save-rename-name":
                    // The rename name may contain the ##V_FECHA## marker. validateParameters
                    // requires the matching date-format key in that case, and the format is stored
                    // here untouched.
                    editor.putString("configuration-autonomous-document-signed-save-rename-name", valor);
                    break;
                case "document-signed-save-rename-date-format":
                    editor.putString("configuration-autonomous-document-signed-save-rename-date-format", valor);
                    break;
                case "list-activate":
                    editor.putBoolean("configuration-autonomous-list-activate", Util.convertToBoolean(valor));
                    break;
                case "list-pending-documents-path":
                    // The list paths are stored as given and are never validated in this class.
                    editor.putString("configuration-autonomous-list-pending-documents-path", valor);
                    break;
                case "list-signed-documents-path":
                    editor.putString("configuration-autonomous-list-signed-documents-path", valor);
                    break;
                case "list-signed-documents-rename-activate":
                    editor.putBoolean("configuration-autonomous-list-signed-documents-rename-activate", Util.convertToBoolean(valor));
                    break;
                case "list-signed-documents-rename-name":
                    editor.putString("configuration-autonomous-list-signed-documents-rename-name", valor);
                    break;
                case "list-signed-documents-rename-date-format":
                    editor.putString("configuration-autonomous-list-signed-documents-rename-date-format", valor);
                    break;
                case "list-auto-delete":
                    // list-auto-delete and list-auto-close are stored whenever present, even when
                    // list-activate is false. Validation checks them only while list-activate is
                    // true.
                    editor.putBoolean("configuration-autonomous-list-auto-delete", Util.convertToBoolean(valor));
                    break;
                case "list-auto-close":
                    editor.putBoolean("configuration-autonomous-list-auto-close", Util.convertToBoolean(valor));
                    break;
            }
        }
        // commit writes synchronously, so the preferences hold the new values by the time this
        // method returns.
        editor.commit();
    }


    /**
     * Valida el ini que se pasan en el argumento y devuelve si es correcto o no. Si existe algún valor erróneo en los
     * parámetros o secciones que no son correctos devuelve el error del parámetro que no es correcto.
     *
     * @param context Contexto de la aplicación.
     * @param ini Archivo ini que se quiere validar.
     * @return Si es correcto o no.
     */
    public static ResultCustom validate(Context context, Ini ini) {
        // Every failure in the three passes is raised as an Exception whose message is the
        // user-facing text, then converted by the catch into an error ResultCustom. The first
        // problem found stops the check.
        try {
            // Validar secciones del ini. Verifica que no haya secciones que no estén permitidas.
            for (String keySections : ini.keySet()) { // Recorre las secciones (general, behavior, ...)
                // Each section name must be in Ctes.INI_CUSTOM_ALLOWED_SECTIONS. The error text
                // receives the offending name through String.format.
                if (!Ctes.INI_CUSTOM_ALLOWED_SECTIONS.contains(keySections)) {
                    throw new Exception(String.format(context.getString(R.string.text_custom_error_section), keySections));
                }
                // Validar parámetros de la sección del ini. Verifica que no haya parámetros que no estén permitidos en cada sección.
                Profile.Section section = ini.get(keySections);
                if (section != null && !section.isEmpty()) {
                    for (String keyParameter : section.keySet()) {
                        // A key is checked only against the allowed list of the section it appears
                        // in. A key that is known but placed under a different section is rejected
                        // here, before any value is examined.
                        if (!validateParameterInSection(keyParameter, keySections)) {
                            throw new Exception(String.format(context.getString(R.string.text_custom_error_parameter_in_section), keyParameter, keySections));
                        }
                    }
                }
            }
            // Validar parámetros del mapa
            ResultCustom resultCustom = validateParameters(context, Custom.getParameters(ini));
            // A non-zero code marks failure. Rethrowing its message sends it through the same
            // catch as the section errors, so the caller sees one kind of ResultCustom either way.
            if (resultCustom.getCode() != 0) {
                throw new Exception(resultCustom.getError());
            }
            // Retorno positivo
            return new ResultCustom();
        } catch(Exception e) {
            // The exception message becomes the error text. For the section checks, that is the
            // formatted string resource built above.
            return new ResultCustom(e.getMessage());
        }
    }


    /**
     * Valida si el parámetro que se pasa en el primer argumento es válido para la sección que se pasa en el segundo argumento.
     *
     * @param parameterName Nombre del parámetro.
     * @param nameSection Nombre de la sección.
     * @return Si el parámetro en la sección es válido o no.
     */
    private static boolean validateParameterInSection(String parameterName, String nameSection) {
        // Names are compared with equals, so case and the space in Document Signed must match
        // exactly, and any other name returns false. validate reaches this only after the section
        // name passed the allowed-sections check.
        if (nameSection.equals("General")) {
            return Ctes.INI_CUSTOM_ALLOWED_SECTION_GENERAL.contains(parameterName);
        } else if (nameSection.equals("Behavior")) {
            return Ctes.INI_CUSTOM_ALLOWED_SECTION_BEHAVIOR.contains(parameterName);
        } else if (nameSection.equals("Widget")) {
            return Ctes.INI_CUSTOM_ALLOWED_SECTION_WIDGET.contains(parameterName);
        } else if (nameSection.equals("Certificate")) {
            return Ctes.INI_CUSTOM_ALLOWED_SECTION_CERTIFICATE.contains(parameterName);
        } else if (nameSection.equals("Tsp")) {
            return Ctes.INI_CUSTOM_ALLOWED_SECTION_TSP.contains(parameterName);
        } else if (nameSection.equals("Ocsp")) {
            return Ctes.INI_CUSTOM_ALLOWED_SECTION_OCSP.contains(parameterName);
        } else if (nameSection.equals("Properties")) {
            return Ctes.INI_CUSTOM_ALLOWED_SECTION_PROPERTIES.contains(parameterName);
        } else if (nameSection.equals("Document Signed")) {
            return Ctes.INI_CUSTOM_ALLOWED_SECTION_DOCUMENT_SIGNED.contains(parameterName);
        } else if (nameSection.equals("List")) {
            return Ctes.INI_CUSTOM_ALLOWED_SECTION_LIST.contains(parameterName);
        } else {
            return false;
        }
    }


    /**
     * Método auxiliar para devolver un ResultCustom con mensaje de error. Cuando uno de los datos del archivo de
     * configuración de personalización van mal se muestra un alert con un mensaje de error personalizado para advertir
     * cuál ha sido el dato que no ha sido correcto.
     *
     * @param error Mensaje de error.
     * @return Objeto ResultCustom con mensaje de error.
     */
    private static ResultCustom generateErrorValidate(String error) {
        // Each early return in validateParameters builds its error result through this helper from
        // an already formatted message.
        return new ResultCustom(error);
    }


    /**
     * Valida los parámetros que se pasan en el mapa en el primer argumento.
     * La función devuelve un OBJETO ResultCustom con código (éxito o error) y mensaje de error.
     *
     * @param context Contexto de la aplicación.
     * @param map Mapa con los valores de los parámetros que se quieren validar.
     * @return Objeto ResultCustom con código (éxito o error) y mensaje de error.
     */
    private static ResultCustom validateParameters(Context context, LinkedHashMap<String, String> map) {
        // Checks run in a fixed order, and the first failure returns at once, so a message names
        // one parameter. Required keys are info, license-b64, jsigmode and widget-type. Other keys
        // are checked only when present, and some only when an enabling flag is true. Messages
        // come from formatting string resources, mostly error_configuration wrapped around a more
        // specific text.
        try {
            // Campos obligatorios

            if (!map.containsKey("info")) {
                // info only has to be present; its text is not examined. The missing-key message
                // here is not wrapped in error_configuration.
                return generateErrorValidate(String.format(context.getString(R.string.error_required_parameter), "info"));
            }
            if (map.containsKey("license-b64")) {
                // license-b64 must be present and must pass Validation.isBase64. The decoded
                // license itself is not inspected.
                if (!Validation.isBase64(map.get("license-b64"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_code_b64), "license-b64"));
                }
            } else {
                return generateErrorValidate(String.format(context.getString(R.string.error_required_parameter), "license-b64"));
            }
            if (map.containsKey("jsigmode")) {
                if (!Validation.isBoolean(map.get("jsigmode"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "jsigmode"));
                }
            } else {
                // Unlike the info and license-b64 messages, the missing-jsigmode message is
                // wrapped in error_configuration.
                return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "jsigmode")));
            }
            // jsigmode is read once here because the width and height rules below depend on it.
            boolean jsigmode = Util.convertToBoolean(map.get("jsigmode"));

            // Campos opcionales

            if (map.containsKey("auto-sign")) {
                // The optional behaviour flags only need to pass Validation.isBoolean when
                // present; absence is accepted.
                if (!Validation.isBoolean(map.get("auto-sign"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "auto-sign"));
                }
            }
            if (map.containsKey("view-last-page")) {
                if (!Validation.isBoolean(map.get("view-last-page"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "view-last-page"));
                }
            }
            if (map.containsKey("widget-type")) {
                String widgetType = map.get("widget-type");
                // widget-type must be one of Ctes.WIDGET_TYPE_VALUES. A missing widget-type fails
                // at the else branch further down, with the required-parameter message.
                if (!Validation.paramInList(Ctes.WIDGET_TYPE_VALUES, widgetType)) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_value_not_allowed), "widget-type")));
                }

                // manual and field have their own rules. Every other allowed type falls to
                // default, which needs a width and height and then applies the fixed or float
                // rules by name.
                switch (widgetType) {
                    case "manual":
                        if (map.containsKey("widget-manual-ratio")) {
                            try {
                                Float ratio = Float.parseFloat(map.get("widget-manual-ratio"));
                                // Both bounds are inclusive: a ratio equal to DEFAULT_RATIO_MIN or
                                // DEFAULT_RATIO_MAX passes. A non-number lands in the catch and
                                // gets the plain message, while a number outside the range gets
                                // the range message with both bounds printed.
                                if (!(Validation.greaterThanOrEqual(ratio, Ctes.DEFAULT_RATIO_MIN) && Validation.lessThanOrEqual(ratio, Ctes.DEFAULT_RATIO_MAX))) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_ratio_range), "widget-manual-ratio", String.valueOf(Ctes.DEFAULT_RATIO_MIN), String.valueOf(Ctes.DEFAULT_RATIO_MAX))));
                                }
                            } catch (Exception e) {
                                return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "widget-manual-ratio"));
                            }
                        }
                        if (map.containsKey("widget-manual-sign-all-pages")) {
                            // widget-manual-sign-all-pages is optional and only needs to be a
                            // valid boolean.
                            if (!Validation.isBoolean(map.get("widget-manual-sign-all-pages"))) {
                                return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "widget-manual-sign-all-pages"));
                            }
                        }
                        break;
                    case "field":
                        // A field widget needs only the field name. No width, height or position
                        // keys are required for it.
                        if (!map.containsKey("widget-field-fieldname")) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "widget-field-fieldname")));
                        }
                        break;
                    default:
                        // Non-manual, non-field types must give a width. Its absence is reported
                        // before any parsing is tried.
                        if (!map.containsKey("widget-width")) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "widget-width")));
                        }
                        int width;
                        try {
                            width = Integer.parseInt(map.get("widget-width"));
                            // With jsigmode true, a width of 0 is accepted; otherwise the width
                            // must be at least 1. Parse failures, including decimals such as
                            // 120.5, go to the catch and get the plain message.
                            if (jsigmode) {
                                if (!Validation.isZeroOrPositive(width)) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_grater_than_or_equal_to_0), "widget-width")));
                                }
                            } else {
                                if (!Validation.isPositive(width)) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_grater_than_0), "widget-width")));
                                }
                            }
                        } catch (Exception e) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "widget-width"));
                        }

                        // Height follows the same rules as width and is examined only after width
                        // has passed.
                        if (!map.containsKey("widget-height")) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "widget-height")));
                        }
                        int height;
                        try {
                            height = Integer.parseInt(map.get("widget-height"));
                            if (jsigmode) {
                                if (!Validation.isZeroOrPositive(height)) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_grater_than_or_equal_to_0), "widget-height")));
                                }
                            } else {
                                if (!Validation.isPositive(height)) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_grater_than_0), "widget-height")));
                                }
                            }
                        } catch (Exception e) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "widget-height"));
                        }
                        // Casting both values to float avoids integer division: width 250 and
                        // height 100 give 2.5 rather than 2. With the on-screen defaults of 200
                        // and 50, the ratio is 4.0.
                        float ratio = (float)width / (float)height;
                        // A ratio equal to either bound passes; only a ratio strictly outside the
                        // range fails. The message names both keys, because neither value alone is
                        // at fault.
                        if (ratio < Ctes.DEFAULT_RATIO_MIN || ratio > Ctes.DEFAULT_RATIO_MAX) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_ratio), "widget-width", "widget-height", String.valueOf(Ctes.DEFAULT_RATIO_MIN), String.valueOf(Ctes.DEFAULT_RATIO_MAX))));
                        }

                        // Types other than fixed and float need nothing beyond width and height.
                        switch (widgetType) {
                            case "fixed":
                                if (!map.containsKey("widget-fixed-page")) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "widget-fixed-page")));
                                }
                                try {
                                    // Page, x and y must each be a whole number of zero or more.
                                    // Each is first checked for presence, then parsed, so a
                                    // missing key and a bad value give different messages.
                                    if (!Validation.isZeroOrPositive(Integer.parseInt(map.get("widget-fixed-page")))) {
                                        return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_grater_than_or_equal_to_0), "widget-fixed-page")));
                                    }
                                } catch (Exception e) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "widget-fixed-page"));
                                }

                                if (!map.containsKey("widget-fixed-x")) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "widget-fixed-x")));
                                }
                                try {
                                    if (!Validation.isZeroOrPositive(Integer.parseInt(map.get("widget-fixed-x")))) {
                                        return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_grater_than_or_equal_to_0), "widget-fixed-x")));
                                    }
                                } catch (Exception e) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "widget-fixed-x"));
                                }

                                if (!map.containsKey("widget-fixed-y")) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "widget-fixed-y")));
                                }
                                try {
                                    if (!Validation.isZeroOrPositive(Integer.parseInt(map.get("widget-fixed-y")))) {
                                        return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_grater_than_or_equal_to_0), "widget-fixed-y")));
                                    }
                                } catch (Exception e) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "widget-fixed-y"));
                                }
                                break;
                            case "float":
                                // The float text only has to be present. A blank value was already
                                // removed by getParameters and so counts as missing.
                                if (!map.containsKey("widget-float-text")) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "widget-float-text")));
                                }
                                if (!map.containsKey("widget-float-gap-x")) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "widget-float-gap-x")));
                                }
                                try {
                                    // The gap values are parsed only to prove they are integers,
                                    // so negative gaps pass. Integer.valueOf below has the same
                                    // effect for gap-y.
                                    Integer.parseInt(map.get("widget-float-gap-x"));
                                } catch (Exception e) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "widget-float-gap-x"));
                                }

                                if (!map.containsKey("widget-float-gap-y")) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "widget-float-gap-y")));
                                }
                                try {
                                    Integer.valueOf(map.get("widget-float-gap-y"));
                                } catch (Exception e) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "widget-float-gap-y"));
                                }
                                break;
                        }
                }
            } else {
                // widget-type is required, so a map without it never reaches the optional checks
                // that follow.
                return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "widget-type")));
            }

            // Base64 fields are checked for format only, and only when present; their decoded
            // content is not examined.
            if (map.containsKey("widget-custom-text-b64")) { // Texto personalizado del widget
                if (!Validation.isBase64(map.get("widget-custom-text-b64"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_code_b64), "widget-custom-text-b64"));
                }
            }

            if (map.containsKey("widget-jpg-b64")) { // Imagen jpg del widget
                if (!Validation.isBase64(map.get("widget-jpg-b64"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_code_b64), "widget-jpg-b64"));
                }
            }

            if (map.containsKey("sign-cert-p12-b64")) { // Fichero p12 de firma
                if (!Validation.isBase64(map.get("sign-cert-p12-b64"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_code_b64), "sign-cert-p12-b64"));
                }
            }

            if (map.containsKey("sign-cert-password-b64")) { // Contraseña del fichero p12
                if (!Validation.isBase64(map.get("sign-cert-password-b64"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_code_b64), "sign-cert-password-b64"));
                }
            }

            if (map.containsKey("enc-key-b64")) { // Clave de cifrado
                if (!Validation.isBase64(map.get("enc-key-b64"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_code_b64), "enc-key-b64"));
                }
            }

            // TSP settings are checked only when tsp-activate is present and true. With
            // tsp-activate false or absent, a malformed tsp-url or password is not looked at.
            if (map.containsKey("tsp-activate")) {
                if (!Validation.isBoolean(map.get("tsp-activate"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "tsp-activate"));
                }
                boolean tspActivate = Util.convertToBoolean(map.get("tsp-activate"));
                if (tspActivate) {
                    if (!map.containsKey("tsp-url")) {
                        return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "tsp-url")));
                    }
                    // Validation.isProtocolUrl decides what counts as a well-formed URL here.
                    // tsp-user is never checked.
                    if (!Validation.isProtocolUrl(map.get("tsp-url"))) {
                        return generateErrorValidate(String.format(context.getString(R.string.error_malformed_url), "tsp-url"));
                    }
                    if (map.containsKey("tsp-password-b64")) {
                        if (!Validation.isBase64(map.get("tsp-password-b64"))) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_code_b64), "tsp-password-b64"));
                        }
                    }
                    if (map.containsKey("tsp-ignore-error")) {
                        if (!Validation.isBoolean(map.get("tsp-ignore-error"))) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "tsp-ignore-error"));
                        }
                    }
                }
            }

            // OCSP follows the same rules as TSP: URL required and well formed, and the password
            // Base64, but only while ocsp-activate is true.
            if (map.containsKey("ocsp-activate")) {
                if (!Validation.isBoolean(map.get("ocsp-activate"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "ocsp-activate"));
                }
                boolean ocspActivate = Util.convertToBoolean(map.get("ocsp-activate"));
                if (ocspActivate) {
                    if (!map.containsKey("ocsp-url")) {
                        return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "ocsp-url")));
                    }
                    if (!Validation.isProtocolUrl(map.get("ocsp-url"))) {
                        return generateErrorValidate(String.format(context.getString(R.string.error_malformed_url), "ocsp-url"));
                    }
                    if (map.containsKey("ocsp-password-b64")) {
                        if (!Validation.isBase64(map.get("ocsp-password-b64"))) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_code_b64), "ocsp-password-b64"));
                        }
                    }
                    if (map.containsKey("ocsp-ignore-error")) {
                        if (!Validation.isBoolean(map.get("ocsp-ignore-error"))) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "ocsp-ignore-error"));
                        }
                    }
                }
            }

            // No se validan el resto de valores de los flags de la sección properties de SIGNply

            if (map.containsKey("document-signed-save-activate")) {
                // The rename checks sit under two flags: document-signed-save-activate and
                // document-signed-save-rename-activate must both be true before the name and date
                // format are examined.
                if (!Validation.isBoolean(map.get("document-signed-save-activate"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "document-signed-save-activate"));
                }
                boolean documentSignedSaveActivate = Util.convertToBoolean(map.get("document-signed-save-activate"));
                if (documentSignedSaveActivate) {
                    if (map.containsKey("document-signed-save-rename-activate")) {
                        if (!Validation.isBoolean(map.get("document-signed-save-rename-activate"))) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "document-signed-save-rename-activate"));
                        }
                        boolean documentSignedSaveRenameActivate = Util.convertToBoolean(map.get("document-signed-save-rename-activate"));
                        if (documentSignedSaveRenameActivate) {
                            if (!map.containsKey("document-signed-save-rename-name")) {
                                return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "document-signed-save-rename-name")));
                            }
                            String nameDocument = map.get("document-signed-save-rename-name");
                            // The name is lower-cased before it is compared with
                            // Ctes.EXTENSION_PDF, so the suffix test ignores the case of the name
                            // as written.
                            if (!nameDocument.toLowerCase().endsWith(Ctes.EXTENSION_PDF)) {
                                return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_name_document_not_extension), "document-signed-save-rename-name")));
                            }
                            // The date format is needed only when the name contains the
                            // ##V_FECHA## marker. A name without the marker needs no format.
                            if (nameDocument.contains("##V_FECHA##")) {
                                if (!map.containsKey("document-signed-save-rename-date-format")) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "document-signed-save-rename-date-format")));
                                }
                                try {
                                    String datePattern = map.get("document-signed-save-rename-date-format");
                                    // The pattern is tested by building a SimpleDateFormat and
                                    // formatting the current date. An unknown pattern letter makes
                                    // the constructor throw IllegalArgumentException, which the
                                    // catch reports against this key; a pattern such as yyyyMMdd
                                    // passes.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
                                    simpleDateFormat.format(new Date());
                                } catch (Exception e) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "document-signed-save-rename-date-format"));
                                }
                            }
                        }
                    }
                }
            }

            // The list rename checks mirror the document-signed ones but depend on list-activate
            // and list-signed-documents-rename-activate.
            if (map.containsKey("list-activate")) {
                if (!Validation.isBoolean(map.get("list-activate"))) {
                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "list-activate"));
                }
                boolean listActivate = Util.convertToBoolean(map.get("list-activate"));
                if (listActivate) {
                    if (map.containsKey("list-signed-documents-rename-activate")) {
                        if (!Validation.isBoolean(map.get("list-signed-documents-rename-activate"))) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "list-signed-documents-rename-activate"));
                        }
                        boolean listSignedDocumentsRenameActivate = Util.convertToBoolean(map.get("list-signed-documents-rename-activate"));
                        if (listSignedDocumentsRenameActivate) {
                            if (!map.containsKey("list-signed-documents-rename-name")) {
                                return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "list-signed-documents-rename-name")));
                            }
                            String nameDocument = map.get("list-signed-documents-rename-name");
                            if (!nameDocument.toLowerCase().endsWith(Ctes.EXTENSION_PDF)) {
                                return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_name_document_not_extension), "list-signed-documents-rename-name")));
                            }
                            if (nameDocument.contains("##V_FECHA##")) {
                                if (!map.containsKey("list-signed-documents-rename-date-format")) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_required_parameter), "list-signed-documents-rename-date-format")));
                                }
                                try {
                                    String datePattern = map.get("list-signed-documents-rename-date-format");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
                                    simpleDateFormat.format(new Date());
                                } catch (Exception e) {
                                    return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "list-signed-documents-rename-date-format"));
                                }
                            }
                        }
                    }
                    // auto-delete and auto-close are checked while list-activate is true, whatever
                    // the rename flag says.
                    if (map.containsKey("list-auto-delete")) {
                        if (!Validation.isBoolean(map.get("list-auto-delete"))) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "list-auto-delete"));
                        }
                    }
                    if (map.containsKey("list-auto-close")) {
                        if (!Validation.isBoolean(map.get("list-auto-close"))) {
                            return generateErrorValidate(String.format(context.getString(R.string.error_configuration), "list-auto-close"));
                        }
                    }
                }
            }

            // Retorno positivo
            return new ResultCustom();
        } catch(Exception e) {
            // This catch is reached only by unexpected runtime errors from the helpers. The
            // returned message is a fixed generic text, and the cause appears only in the log.
            Log.d(TAG, "[Custom - validateParameters] Exception: " + e.getCause());
            e.printStackTrace();
            return new ResultCustom("Excepción no controlada");
        }
    }


    /**
     * Establece los valores por defecto de la pantalla personalizada del ini con la configuración por defecto de SIGNply.
     *
     * @param context Contexto de la aplicación.
     * @param linearLayout Layout de la pantalla personalizada del ini.
     */
    public static void customFromConfigurationDefault(Context context, LinearLayout linearLayout) {
        // Two empty maps make every row show its built-in default, in the view's existing text
        // colour.
        customView(context, linearLayout, new LinkedHashMap<>(), new LinkedHashMap<>(), ORIGIN_DEFAULT);
    }


    /**
     * Establece los valores de la pantalla personalizada del ini con los valores de la config de SIGNply proveniente del ini de la apk.
     *
     * @param context Contexto de la aplicación.
     * @param linearLayout Layout de la pantalla personalizada del ini.
     * @param parameters Mapa con los parámetros del ini de la apk con el que se desea actualizar el ini.
     */
    public static void customFromCustomApk(Context context, LinearLayout linearLayout, LinkedHashMap<String, String> parameters) {
        // parameters must not be null, since customParameter calls containsKey on it for every
        // row.
        customView(context, linearLayout, parameters, new LinkedHashMap<>(), ORIGIN_CUSTOM_APK);
    }


    /**
     * Establece los valores de la pantalla personalizada del ini con los valores de la config de SIGNply proveniente
     * del ini de la apk y los valores del ini de personalización.
     *
     * @param context Contexto de la aplicación.
     * @param linearLayout Layout de la pantalla personalizada del ini.
     * @param parametersIniApk Mapa con los parámetros del ini de la apk con el que se desea establecer la view.
     * @param parametersIniCustom Mapa con los parámetros del ini de personalización con el que se desea establecer la view.
     */
    public static void customFromCustom(Context context, LinearLayout linearLayout, LinkedHashMap<String, String> parametersIniApk,
                                  LinkedHashMap<String, String> parametersIniCustom) {
        // A null bundled map becomes empty so the lookups don't fail, and customView then hides
        // the custom-apk legend. parametersIniCustom is used as given and must not be null.
        if (parametersIniApk == null) {
            parametersIniApk = new LinkedHashMap<>();
        }
        customView(context, linearLayout, parametersIniApk, parametersIniCustom, ORIGIN_CUSTOM);
    }


    /**
     * Establece los valores de la pantalla personalizada del ini con los valores de la config de SIGNply pasado por
     * el mapa parámetro.
     *
     * @param context Contexto de la aplicación.
     * @param linearLayout Layout de la pantalla personalizada del ini.
     * @param parametersIniApk Mapa con los parámetros del ini de la apk con el que se desea establecer la vista.
     * @param parametersIniCustom Mapa con los parámetros del ini de personalización con el que se desea establecer la vista.
     * @param typeOrigin  Tipo de origen del personalizado(Ver los ORIGIN_XXXXX).
     */
    private static void customView(Context context, LinearLayout linearLayout, LinkedHashMap<String, String> parametersIniApk,
                                   LinkedHashMap<String, String> parametersIniCustom, int typeOrigin) {
        // --------------------------------------------------------------------------------
        // Leyenda
        // --------------------------------------------------------------------------------
        LinearLayout legends = linearLayout.findViewById(R.id.legends);
        // The default origin hides the whole legend block, and the bundled-only origin hides the
        // personalization legend. The personalization origin hides the bundled legend only when
        // there are no bundled values, so both legends show when both files contribute.
        if (typeOrigin == ORIGIN_DEFAULT) { // Ocultar todas las leyendas
            legends.setVisibility(View.GONE);
        } else if (typeOrigin == ORIGIN_CUSTOM_APK) { // Ocultar solo la leyenda (custom)
            TextView legend = legends.findViewById(R.id.legend_custom);
            legend.setVisibility(View.GONE);
        } else if (typeOrigin == ORIGIN_CUSTOM) { // Ocultar solo la leyenda (custom-apk)
            if (parametersIniApk.isEmpty()) {
                TextView legend = legends.findViewById(R.id.legend_custom_apk);
                legend.setVisibility(View.GONE);
            }
        }

        // --------------------------------------------------------------------------------
        // Fila del nombre del archivo de personalización
        // --------------------------------------------------------------------------------
        TextView paramNameFileCustom = linearLayout.findViewById(R.id.param_name_file_custom);
        TextView valueNameFileCustom = linearLayout.findViewById(R.id.value_name_file_custom);
        // The file-name row applies only to a personalization file. Its text comes from the
        // signply-custom-name-file preference and is empty when that preference is unset.
        if (typeOrigin != ORIGIN_CUSTOM) {
            paramNameFileCustom.setVisibility(View.GONE);
            valueNameFileCustom.setVisibility(View.GONE);
        } else {
            String nameFileCustom = UtilPreference.getPreferenceString(context, "signply-custom-name-file", "");
            valueNameFileCustom.setText(nameFileCustom);
        }

        // --------------------------------------------------------------------------------
        // General
        // --------------------------------------------------------------------------------
        TextView sectionGeneral = linearLayout.findViewById(R.id.section_general);
        // customSection brackets the name for both file origins, for example General becomes
        // [General], matching how section headings are written in the INI.
        sectionGeneral.setText(customSection(typeOrigin, "General"));

        TextView paramInfo = linearLayout.findViewById(R.id.param_info);
        paramInfo.setText("info");
        TextView valueInfo = linearLayout.findViewById(R.id.value_info);
        // Each row sets its label to the INI key and lets customParameter choose and style the
        // value. The defaults passed here are display text only; nothing in this method writes
        // preferences.
        customParameter(context, "info", "", parametersIniApk, parametersIniCustom, valueInfo, false);


        TextView paramLicenseB64 = linearLayout.findViewById(R.id.param_license_b64);
        paramLicenseB64.setText("license-b64");
        TextView valueLicenseB64 = linearLayout.findViewById(R.id.value_license_b64);
        customParameter(context, "license-b64", "vendor", parametersIniApk, parametersIniCustom, valueLicenseB64, false);


        // --------------------------------------------------------------------------------
        // Behavior
        // --------------------------------------------------------------------------------
        TextView sectionBehavior = linearLayout.findViewById(R.id.section_behavior);
        sectionBehavior.setText(customSection(typeOrigin, "Behavior"));

        TextView paramJsigmode = linearLayout.findViewById(R.id.param_jsigmode);
        paramJsigmode.setText("jsigmode");
        TextView valueJsigmode = linearLayout.findViewById(R.id.value_jsigmode);
        // Boolean defaults are rendered with Util.convertToString, so the text shown for an unset
        // flag matches that helper's form for false or true.
        customParameter(context, "jsigmode", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueJsigmode, false);

        TextView paramAutoSign = linearLayout.findViewById(R.id.param_auto_sign);
        paramAutoSign.setText("auto-sign");
        TextView valueAutoSign = linearLayout.findViewById(R.id.value_auto_sign);
        customParameter(context, "auto-sign", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueAutoSign, false);

        TextView paramViewLastPage = linearLayout.findViewById(R.id.param_view_last_page);
        paramViewLastPage.setText("view-last-page");
        TextView valueViewLastPage = linearLayout.findViewById(R.id.value_view_last_page);
        customParameter(context, "view-last-page", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueViewLastPage, false);

        // --------------------------------------------------------------------------------
        // Widget
        // --------------------------------------------------------------------------------
        TextView sectionWidget = linearLayout.findViewById(R.id.section_widget);
        sectionWidget.setText(customSection(typeOrigin, "Widget"));

        TextView paramWidgetType = linearLayout.findViewById(R.id.param_widget_type);
        paramWidgetType.setText("widget-type");
        TextView valueWidgetType = linearLayout.findViewById(R.id.value_widget_type);
        customParameter(context, "widget-type", "manual", parametersIniApk, parametersIniCustom, valueWidgetType, false);

        TextView paramWidgetManualRatio = linearLayout.findViewById(R.id.param_widget_manual_ratio);
        paramWidgetManualRatio.setText("widget-manual-ratio");
        TextView valueWidgetManualRatio = linearLayout.findViewById(R.id.value_widget_manual_ratio);
        // String.valueOf(2f) renders as 2.0, so the manual ratio default appears with a decimal
        // point.
        customParameter(context, "widget-manual-ratio", String.valueOf(2f), parametersIniApk, parametersIniCustom, valueWidgetManualRatio, false);

        TextView paramWidgetManualSignAllPages = linearLayout.findViewById(R.id.param_widget_manual_sign_all_pages);
        paramWidgetManualSignAllPages.setText("widget-manual-sign-all-pages");
        TextView valueWidgetManualSignAllPages = linearLayout.findViewById(R.id.value_widget_manual_sign_all_pages);
        customParameter(context, "widget-manual-sign-all-pages", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueWidgetManualSignAllPages, false);

        TextView paramWidgetFieldFieldname = linearLayout.findViewById(R.id.param_widget_field_fieldname);
        paramWidgetFieldFieldname.setText("widget-field-fieldname");
        TextView valueWidgetFieldFieldname = linearLayout.findViewById(R.id.value_widget_field_fieldname);
        customParameter(context, "widget-field-fieldname", "", parametersIniApk, parametersIniCustom, valueWidgetFieldFieldname, false);

        TextView paramWidgetFixedPage = linearLayout.findViewById(R.id.param_widget_fixed_page);
        paramWidgetFixedPage.setText("widget-fixed-page");
        TextView valueWidgetFixedPage = linearLayout.findViewById(R.id.value_widget_fixed_page);
        // The fixed-page default displays 1, while validateParameters would also accept 0.
        customParameter(context, "widget-fixed-page", String.valueOf(1), parametersIniApk, parametersIniCustom, valueWidgetFixedPage, false);

        TextView paramWidgetFixedX = linearLayout.findViewById(R.id.param_widget_fixed_x);
        paramWidgetFixedX.setText("widget-fixed-x");
        TextView valueWidgetFixedX = linearLayout.findViewById(R.id.value_widget_fixed_x);
        customParameter(context, "widget-fixed-x", String.valueOf(0), parametersIniApk, parametersIniCustom, valueWidgetFixedX, false);

        TextView paramWidgetFixedY = linearLayout.findViewById(R.id.param_widget_fixed_y);
        paramWidgetFixedY.setText("widget-fixed-y");
        TextView valueWidgetFixedY = linearLayout.findViewById(R.id.value_widget_fixed_y);
        customParameter(context, "widget-fixed-y", String.valueOf(0), parametersIniApk, parametersIniCustom, valueWidgetFixedY, false);

        TextView paramWidgetFloatText = linearLayout.findViewById(R.id.param_widget_float_text);
        paramWidgetFloatText.setText("widget-float-text");
        TextView valueWidgetFloatText = linearLayout.findViewById(R.id.value_widget_float_text);
        customParameter(context, "widget-float-text", "", parametersIniApk, parametersIniCustom, valueWidgetFloatText, false);

        TextView paramWidgetFloatGapX = linearLayout.findViewById(R.id.param_widget_float_gap_x);
        paramWidgetFloatGapX.setText("widget-float-gap-x");
        TextView valueWidgetFloatGapX = linearLayout.findViewById(R.id.value_widget_float_gap_x);
        customParameter(context, "widget-float-gap-x", String.valueOf(0), parametersIniApk, parametersIniCustom, valueWidgetFloatGapX, false);

        TextView paramWidgetFLoatGapY = linearLayout.findViewById(R.id.param_widget_float_gap_y);
        paramWidgetFLoatGapY.setText("widget-float-gap-y");
        TextView valueWidgetFLoatGapY = linearLayout.findViewById(R.id.value_widget_float_gap_y);
        customParameter(context, "widget-float-gap-y", String.valueOf(0), parametersIniApk, parametersIniCustom, valueWidgetFLoatGapY, false);

        TextView paramWidgetWidth = linearLayout.findViewById(R.id.param_widget_width);
        paramWidgetWidth.setText("widget-width");
        TextView valueWidgetWidth = linearLayout.findViewById(R.id.value_widget_width);
        customParameter(context, "widget-width", String.valueOf(200), parametersIniApk, parametersIniCustom, valueWidgetWidth, false);

        TextView paramWidgetHeight = linearLayout.findViewById(R.id.param_widget_height);
        paramWidgetHeight.setText("widget-height");
        TextView valueWidgetHeight = linearLayout.findViewById(R.id.value_widget_height);
        // Together with the width default of 200, this gives the 4.0 ratio that validation
        // compares against the Ctes bounds.
        customParameter(context, "widget-height", String.valueOf(50), parametersIniApk, parametersIniCustom, valueWidgetHeight, false);

        TextView paramWidgetCustomTextB64 = linearLayout.findViewById(R.id.param_widget_custom_text_b64);
        paramWidgetCustomTextB64.setText("widget-custom-text-b64");
        TextView valueWidgetCustomTextB64 = linearLayout.findViewById(R.id.value_widget_custom_text_b64);
        customParameter(context, "widget-custom-text-b64", "", parametersIniApk, parametersIniCustom, valueWidgetCustomTextB64, false);

        TextView paramWidgetJpgB64 = linearLayout.findViewById(R.id.param_widget_jpg_b64);
        paramWidgetJpgB64.setText("widget-jpg-b64");
        TextView valueWidgetJpgB64 = linearLayout.findViewById(R.id.value_widget_jpg_b64);
        customParameter(context, "widget-jpg-b64", "", parametersIniApk, parametersIniCustom, valueWidgetJpgB64, false);

        // --------------------------------------------------------------------------------
        // Certificate
        // --------------------------------------------------------------------------------
        TextView sectionCertificate = linearLayout.findViewById(R.id.section_certificate);
        sectionCertificate.setText(customSection(typeOrigin, "Certificate"));

        TextView paramSignCertP12B64 = linearLayout.findViewById(R.id.param_sign_cert_p12_b64);
        paramSignCertP12B64.setText("sign-cert-p12-b64");
        TextView valueSignCertP12B64 = linearLayout.findViewById(R.id.value_sign_cert_p12_b64);
        customParameter(context, "sign-cert-p12-b64", "vendor", parametersIniApk, parametersIniCustom, valueSignCertP12B64, false);

        TextView paramSignCertPasswordB64 = linearLayout.findViewById(R.id.param_sign_cert_password_b64);
        paramSignCertPasswordB64.setText("sign-cert-password-b64");
        TextView valueSignCertPasswordB64 = linearLayout.findViewById(R.id.value_sign_cert_password_b64);
        // The final argument true marks a sensitive value, which customParameter passes through
        // Util.hideString before display. The same applies to the TSP and OCSP user and password
        // rows below.
        customParameter(context, "sign-cert-password-b64", Signply.DEFAULT_CERTIFICATE_SIGN_PASSWORD_SIGNPLY, parametersIniApk, parametersIniCustom, valueSignCertPasswordB64, true);

        TextView paramEncKeyB64 = linearLayout.findViewById(R.id.param_enc_key_b64);
        paramEncKeyB64.setText("enc-key-b64");
        TextView valueEncKeyB64 = linearLayout.findViewById(R.id.value_enc_key_b64);
        customParameter(context, "enc-key-b64", "vendor", parametersIniApk, parametersIniCustom, valueEncKeyB64, false);

        // --------------------------------------------------------------------------------
        // TSP
        // --------------------------------------------------------------------------------
        TextView sectionTsp = linearLayout.findViewById(R.id.section_tsp);
        sectionTsp.setText(customSection(typeOrigin, "Tsp"));

        TextView paramTspActivate = linearLayout.findViewById(R.id.param_tsp_activate);
        paramTspActivate.setText("tsp-activate");
        TextView valueTspActivate = linearLayout.findViewById(R.id.value_tsp_activate);
        customParameter(context, "tsp-activate", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueTspActivate, false);

        TextView paramTspUrl = linearLayout.findViewById(R.id.param_tsp_url);
        paramTspUrl.setText("tsp-url");
        TextView valueTspUrl = linearLayout.findViewById(R.id.value_tsp_url);
        customParameter(context, "tsp-url", "vendor", parametersIniApk, parametersIniCustom, valueTspUrl, false);

        TextView paramTspUser = linearLayout.findViewById(R.id.param_tsp_user);
        paramTspUser.setText("tsp-user");
        TextView valueTspUser = linearLayout.findViewById(R.id.value_tsp_user);
        customParameter(context, "tsp-user", "", parametersIniApk, parametersIniCustom, valueTspUser, true);

        TextView paramTspPasswordB64 = linearLayout.findViewById(R.id.param_tsp_password_b64);
        paramTspPasswordB64.setText("tsp-password-b64");
        TextView valueTspPasswordB64 = linearLayout.findViewById(R.id.value_tsp_password_b64);
        customParameter(context, "tsp-password-b64", "", parametersIniApk, parametersIniCustom, valueTspPasswordB64, true);

        TextView paramTspIgnoreError = linearLayout.findViewById(R.id.param_tsp_ignore_error);
        paramTspIgnoreError.setText("tsp-ignore-error");
        TextView valueTspIgnoreError = linearLayout.findViewById(R.id.value_tsp_ignore_error);
        customParameter(context, "tsp-ignore-error", Util.convertToString(true), parametersIniApk, parametersIniCustom, valueTspIgnoreError, false);

        // --------------------------------------------------------------------------------
        // OCSP
        // --------------------------------------------------------------------------------
        TextView sectionOcsp = linearLayout.findViewById(R.id.section_ocsp);
        sectionOcsp.setText(customSection(typeOrigin, "Ocsp"));

        TextView paramOcspActivate = linearLayout.findViewById(R.id.param_ocsp_activate);
        paramOcspActivate.setText("ocsp-activate");
        TextView valueOcspActivate = linearLayout.findViewById(R.id.value_ocsp_activate);
        customParameter(context, "ocsp-activate", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueOcspActivate, false);

        TextView paramOcspUrl = linearLayout.findViewById(R.id.param_ocsp_url);
        paramOcspUrl.setText("ocsp-url");
        TextView valueOcspUrl = linearLayout.findViewById(R.id.value_ocsp_url);
        customParameter(context, "ocsp-url", "vendor", parametersIniApk, parametersIniCustom, valueOcspUrl, false);

        TextView paramOcspUser = linearLayout.findViewById(R.id.param_ocsp_user);
        paramOcspUser.setText("ocsp-user");
        TextView valueOcspUser = linearLayout.findViewById(R.id.value_ocsp_user);
        customParameter(context, "ocsp-user", "", parametersIniApk, parametersIniCustom, valueOcspUser, true);

        TextView paramOcspPasswordB64 = linearLayout.findViewById(R.id.param_ocsp_password_b64);
        paramOcspPasswordB64.setText("ocsp-password-b64");
        TextView valueOcspPasswordB64 = linearLayout.findViewById(R.id.value_ocsp_password_b64);
        customParameter(context, "ocsp-password-b64", "", parametersIniApk, parametersIniCustom, valueOcspPasswordB64, true);

        TextView paramOcspIgnoreError = linearLayout.findViewById(R.id.param_ocsp_ignore_error);
        paramOcspIgnoreError.setText("ocsp-ignore-error");
        TextView valueOcspIgnoreError = linearLayout.findViewById(R.id.value_ocsp_ignore_error);
        customParameter(context, "ocsp-ignore-error", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueOcspIgnoreError, false);

        // --------------------------------------------------------------------------------
        // OTP
        // --------------------------------------------------------------------------------
        TextView sectionOtp = linearLayout.findViewById(R.id.section_otp);
        // The Otp rows are filled like the others but stay visible only for the default origin.
        // They are hidden below for both file origins.
        sectionOtp.setText(customSection(typeOrigin, "Otp"));

        TextView paramOtpActivate = linearLayout.findViewById(R.id.param_otp_activate);
        paramOtpActivate.setText("otp-activate");
        TextView valueOtpActivate = linearLayout.findViewById(R.id.value_otp_activate);
        customParameter(context, "otp-activate", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueOtpActivate, false);

        TextView paramOtpWindowSize = linearLayout.findViewById(R.id.param_otp_window_size);
        paramOtpWindowSize.setText("otp-windows-size");
        TextView valueOtpWindowSize = linearLayout.findViewById(R.id.value_otp_window_size);
        customParameter(context, "otp-windows-size", String.valueOf(10), parametersIniApk, parametersIniCustom, valueOtpWindowSize, false);

        TextView paramOtpUnicode = linearLayout.findViewById(R.id.param_otp_unicode);
        paramOtpUnicode.setText("otp-unicode");
        TextView valueOtpUnicode = linearLayout.findViewById(R.id.value_otp_unicode);
        customParameter(context, "otp-unicode", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueOtpUnicode, false);

        // Only the default view lists the Otp keys; a file-based view hides the whole block,
        // including its heading.
        if (typeOrigin != ORIGIN_DEFAULT) { // Ocultar la sección
            sectionOtp.setVisibility(View.GONE);
            paramOtpActivate.setVisibility(View.GONE);
            valueOtpActivate.setVisibility(View.GONE);
            paramOtpWindowSize.setVisibility(View.GONE);
            valueOtpWindowSize.setVisibility(View.GONE);
            paramOtpUnicode.setVisibility(View.GONE);
            valueOtpUnicode.setVisibility(View.GONE);
        }

        // --------------------------------------------------------------------------------
        // Document Properties
        // --------------------------------------------------------------------------------
        TextView sectionProperties = linearLayout.findViewById(R.id.section_properties_pdf);
        // The Properties defaults are fixed display strings. The values actually stored come only
        // from a file through updateFromMap.
        sectionProperties.setText(customSection(typeOrigin, "Properties"));

        TextView paramPropertiesPdfAuthor = linearLayout.findViewById(R.id.param_properties_pdf_author);
        paramPropertiesPdfAuthor.setText("properties-pdf-author");
        TextView valuePropertiesPdfAuthor = linearLayout.findViewById(R.id.value_properties_pdf_author);
        customParameter(context, "properties-pdf-author", "Firmado por SIGNply", parametersIniApk, parametersIniCustom, valuePropertiesPdfAuthor, false);

        TextView paramPropertiesPdfReason = linearLayout.findViewById(R.id.param_properties_pdf_reason);
        paramPropertiesPdfReason.setText("properties-pdf-reason");
        TextView valuePropertiesPdfReason = linearLayout.findViewById(R.id.value_properties_pdf_reason);
        customParameter(context, "properties-pdf-reason", "Estoy de acuerdo con el contenido del documento", parametersIniApk, parametersIniCustom, valuePropertiesPdfReason, false);

        TextView paramPropertiesPdfContact = linearLayout.findViewById(R.id.param_properties_pdf_contact);
        paramPropertiesPdfContact.setText("properties-pdf-contact");
        TextView valuePropertiesPdfContact = linearLayout.findViewById(R.id.value_properties_pdf_contact);
        customParameter(context, "properties-pdf-contact", "contact@vendor.example +00 000 000 000", parametersIniApk, parametersIniCustom, valuePropertiesPdfContact, false);

        TextView paramPropertiesPdfLocation = linearLayout.findViewById(R.id.param_properties_pdf_location);
        paramPropertiesPdfLocation.setText("properties-pdf-location");
        TextView valuePropertiesPdfLocation = linearLayout.findViewById(R.id.value_properties_pdf_location);
        customParameter(context, "properties-pdf-location", "www.vendor.example", parametersIniApk, parametersIniCustom, valuePropertiesPdfLocation, false);

        // --------------------------------------------------------------------------------
        // Document Signed
        // --------------------------------------------------------------------------------
        TextView sectionDocumentSigned = linearLayout.findViewById(R.id.section_document_signed);
        sectionDocumentSigned.setText(customSection(typeOrigin, "Document Signed"));

        TextView paramDocumentSignedSaveActivate = linearLayout.findViewById(R.id.param_document_signed_save_activate);
        paramDocumentSignedSaveActivate.setText("document-signed-save-activate");
        TextView valueDocumentSignedSaveActivate = linearLayout.findViewById(R.id.value_document_signed_save_activate);
        // The save block lists all its keys whatever the flags say; which of them matter depends
        // on the activate flags checked in validateParameters.
        customParameter(context, "document-signed-save-activate", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueDocumentSignedSaveActivate, false);

        TextView paramDocumentSignedSavePath = linearLayout.findViewById(R.id.param_document_signed_save_path);
        paramDocumentSignedSavePath.setText("document-signed-save-path");
        TextView valueDocumentSignedSavePath = linearLayout.findViewById(R.id.value_document_signed_save_path);
        customParameter(context, "document-signed-save-path", "Raíz del almacenamiento externo compartido del dispositivo (no tarjeta SD)", parametersIniApk, parametersIniCustom, valueDocumentSignedSavePath, false);

        TextView paramDocumentSignedActivate = linearLayout.findViewById(R.id.param_document_signed_save_rename_activate);
        paramDocumentSignedActivate.setText("document-signed-save-rename-activate");
        TextView valueDocumentSignedActivate = linearLayout.findViewById(R.id.value_document_signed_save_rename_activate);
        customParameter(context, "document-signed-save-rename-activate", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueDocumentSignedActivate, false);

        TextView paramDocumentSignedSaveRenameName = linearLayout.findViewById(R.id.param_document_signed_save_rename_name);
        paramDocumentSignedSaveRenameName.setText("document-signed-save-rename-name");
        TextView valueDocumentSignedSaveRenameName = linearLayout.findViewById(R.id.value_document_signed_save_rename_name);
        customParameter(context, "document-signed-save-rename-name", "", parametersIniApk, parametersIniCustom, valueDocumentSignedSaveRenameName, false);

        TextView paramDocumentSignedSaveRenameDateFormat = linearLayout.findViewById(R.id.param_document_signed_save_rename_date_format);
        paramDocumentSignedSaveRenameDateFormat.setText("document-signed-save-rename-date-format");
        TextView valueDocumentSignedSaveRenameDateFormat = linearLayout.findViewById(R.id.value_document_signed_save_rename_date_format);
        customParameter(context, "document-signed-save-rename-date-format", "", parametersIniApk, parametersIniCustom, valueDocumentSignedSaveRenameDateFormat, false);

        // --------------------------------------------------------------------------------
        // List
        // --------------------------------------------------------------------------------
        TextView sectionList = linearLayout.findViewById(R.id.section_list);
        sectionList.setText(customSection(typeOrigin, "List"));

        TextView paramListActivate = linearLayout.findViewById(R.id.param_list_activate);
        paramListActivate.setText("list-activate");
        TextView valueListActivate = linearLayout.findViewById(R.id.value_list_activate);
        customParameter(context, "list-activate", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueListActivate, false);

        TextView paramPendingDocumentsPath = linearLayout.findViewById(R.id.param_list_pending_documents_path);
        paramPendingDocumentsPath.setText("list-pending-documents-path");
        TextView valuePendingDocumentsPath = linearLayout.findViewById(R.id.value_list_pending_documents_path);
        customParameter(context, "list-pending-documents-path", "Raíz del almacenamiento externo compartido del dispositivo (no tarjeta SD)", parametersIniApk, parametersIniCustom, valuePendingDocumentsPath, false);

        TextView paramListSignedDocumentsPath = linearLayout.findViewById(R.id.param_list_signed_documents_path);
        paramListSignedDocumentsPath.setText("list-signed-documents-path");
        TextView valueListSignedDocumentsPath = linearLayout.findViewById(R.id.value_list_signed_documents_path);
        customParameter(context, "list-signed-documents-path", "Raíz del almacenamiento externo compartido del dispositivo (no tarjeta SD)", parametersIniApk, parametersIniCustom, valueListSignedDocumentsPath, false);

        TextView paramListSignedDocumentsRenameActivate = linearLayout.findViewById(R.id.param_list_signed_documents_rename_activate);
        paramListSignedDocumentsRenameActivate.setText("list-signed-documents-rename-activate");
        TextView valueListSignedDocumentsRenameActivate = linearLayout.findViewById(R.id.value_list_signed_documents_rename_activate);
        customParameter(context, "list-signed-documents-rename-activate", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueListSignedDocumentsRenameActivate, false);

        TextView paramListSignedDocumentsRenameName = linearLayout.findViewById(R.id.param_list_signed_documents_rename_name);
        paramListSignedDocumentsRenameName.setText("list-signed-documents-rename-name");
        TextView valueListSignedDocumentsRenameName = linearLayout.findViewById(R.id.value_list_signed_documents_rename_name);
        customParameter(context, "list-signed-documents-rename-name", "", parametersIniApk, parametersIniCustom, valueListSignedDocumentsRenameName, false);

        TextView paramListSignedRenameDateFormat = linearLayout.findViewById(R.id.param_list_signed_documents_rename_date_format);
        paramListSignedRenameDateFormat.setText("list-signed-documents-rename-date-format");
        TextView valueListSignedRenameDateFormat = linearLayout.findViewById(R.id.value_list_signed_documents_rename_date_format);
        customParameter(context, "list-signed-documents-rename-date-format", "", parametersIniApk, parametersIniCustom, valueListSignedRenameDateFormat, false);

        TextView paramListAutoDelete = linearLayout.findViewById(R.id.param_list_auto_delete);
        paramListAutoDelete.setText("list-auto-delete");
        TextView valueListAutoDelete = linearLayout.findViewById(R.id.value_list_auto_delete);
        customParameter(context, "list-auto-delete", Util.convertToString(true), parametersIniApk, parametersIniCustom, valueListAutoDelete, false);

        TextView paramListAutoClose = linearLayout.findViewById(R.id.param_list_auto_close);
        paramListAutoClose.setText("list-auto-close");
        TextView valueListAutoClose = linearLayout.findViewById(R.id.value_list_auto_close);
        customParameter(context, "list-auto-close", Util.convertToString(false), parametersIniApk, parametersIniCustom, valueListAutoClose, false);

        // --------------------------------------------------------------------------------
        // Otros
        // --------------------------------------------------------------------------------
        TextView sectionOthers = linearLayout.findViewById(R.id.section_others);
        // The Others heading is fixed text and does not go through customSection. The whole block
        // is hidden below unless the origin is default.
        sectionOthers.setText("Otros (llamada externa y protocolo)");

        TextView paramDocumentPath = linearLayout.findViewById(R.id.param_document_path);
        paramDocumentPath.setText("document-path");
        TextView valueDocumentPath = linearLayout.findViewById(R.id.value_document_path);
        customParameter(context, "document-path", "Raíz del almacenamiento externo compartido del dispositivo (no tarjeta SD)", parametersIniApk, parametersIniCustom, valueDocumentPath, false);

        TextView paramDocumentName = linearLayout.findViewById(R.id.param_document_name);
        paramDocumentName.setText("document-name");
        TextView valueDocumentName = linearLayout.findViewById(R.id.value_document_name);
        customParameter(context, "document-name", "", parametersIniApk, parametersIniCustom, valueDocumentName, false);

        TextView paramSaveDocumentSignedPath = linearLayout.findViewById(R.id.param_save_document_signed_path);
        paramSaveDocumentSignedPath.setText("save-document-signed-path");
        TextView valueSaveDocumentSignedPath = linearLayout.findViewById(R.id.value_save_document_signed_path);
        customParameter(context, "save-document-signed-path", "Raíz del almacenamiento externo compartido del dispositivo (no tarjeta SD)", parametersIniApk, parametersIniCustom, valueSaveDocumentSignedPath, false);

        TextView paramSaveDocumentSignedName = linearLayout.findViewById(R.id.param_save_document_signed_name);
        paramSaveDocumentSignedName.setText("save-document-signed-name");
        TextView valueSaveDocumentSignedName = linearLayout.findViewById(R.id.value_save_document_signed_name);
        customParameter(context, "save-document-signed-name", "", parametersIniApk, parametersIniCustom, valueSaveDocumentSignedName, false);

        TextView paramAutoDelete = linearLayout.findViewById(R.id.param_auto_delete);
        paramAutoDelete.setText("auto-delete");
        TextView valueAutoDelete = linearLayout.findViewById(R.id.value_auto_delete);
        customParameter(context, "auto-delete", Util.convertToString(true), parametersIniApk, parametersIniCustom, valueAutoDelete, false);

        // For both file origins, the Others heading and all its rows are hidden together, so none
        // of its labels remain on screen.
        if (typeOrigin != ORIGIN_DEFAULT) { // Ocultar la sección
            sectionOthers.setVisibility(View.GONE);
            paramDocumentPath.setVisibility(View.GONE);
            valueDocumentPath.setVisibility(View.GONE);
            paramDocumentName.setVisibility(View.GONE);
            valueDocumentName.setVisibility(View.GONE);
            paramSaveDocumentSignedPath.setVisibility(View.GONE);
            valueSaveDocumentSignedPath.setVisibility(View.GONE);
            paramSaveDocumentSignedName.setVisibility(View.GONE);
            valueSaveDocumentSignedName.setVisibility(View.GONE);
            paramAutoDelete.setVisibility(View.GONE);
            valueAutoDelete.setVisibility(View.GONE);
        }
    }


    /**
     * Devuelve el label que contiene el nombre de la sección que se pasa en el segundo argumento para la pestaña personalizada
     * que tiene el apk.
     *
     * @param typeOrigin Tipo de origen del personalizado(Ver los ORIGIN_XXXXX)
     * @param section Nombre de la sección.
     * @return Nombre de la sección con o sin corchetes.
     */
    private static String customSection(int typeOrigin, String section) {
        // Only ORIGIN_DEFAULT gets the bare name; both file origins get brackets.
        if (typeOrigin == ORIGIN_DEFAULT) {
            return section;
        } else {
            return "[" + section + "]";
        }
    }


    /**
    * Devuelve el valor adquirido para un parámetro despúes de comprobar si viene informado por un ini de personalización
    * o el ini de la apk. En caso de que no venga informado por ninguna de los dos inis se informará con un valor por defecto.
    * La función aplica un display correspondiente al valor adquirido. Además, si hay algún valor sensible, lo oculta.
    *
    * @param context Contexto de la aplicación.
    * @param key Clave del parámetro.
    * @param defaultValue Valor por defecto del parámetro.
    * @param parametersIniApk Parámetros del ini de la apk.
    * @param parametersIniCustom Parámetros del ini de personalización.
    * @param view Vista del elemento donde será mostrado el valor.
    * @param sensible Si el valor es sensible o no.
    */
    private static void customParameter(Context context, String key, String defaultValue, LinkedHashMap<String, String> parametersIniApk,
                                       LinkedHashMap<String, String> parametersIniCustom, TextView view, boolean sensible) {
        // Both values start as null, and a key missing from a map leaves its value null. The
        // overload below reads null as not set.
        String valueIniApk = null;
        String valueIniCustom = null;

        if (parametersIniCustom.containsKey(key)) {
            valueIniCustom = parametersIniCustom.get(key);
        }
        if (parametersIniApk.containsKey(key)) {
            valueIniApk = parametersIniApk.get(key);
        }
        customParameter(context, valueIniCustom, valueIniApk, defaultValue, view, sensible);
    }


    /**
     * Precedence is the personalization value, then the bundled value, then defaultValue. For
     * example, for widget-width with no personalization entry and 300 in the bundled file, the row
     * shows 300 in the custom_apk colour. With neither file setting it, the row shows 200 and the
     * colour is left unchanged.
     */
    private static void customParameter(Context context, String valueIniCustom, String valueIniApk, String defaultValue, TextView view, boolean sensible) {
        String value;
        boolean isValorCustom = false;
        boolean isValorCustomApk = false;
        // Comprobar si el valor está en el ini de personalización. Si no está en el ini de personalización compruebo si está en el ini del apk
        if (valueIniCustom != null) {
            value = valueIniCustom;
            isValorCustom = true;
        } else if (valueIniApk != null) {
            value = valueIniApk;
            isValorCustomApk = true;
        } else {
            value = defaultValue;
        }
        // Hiding runs before truncation, so the 80-character limit applies to the hidden form.
        if (sensible) { // Ocultar los valores sensible
            value = Util.hideString(value);
        }
        // Util.truncateString caps the shown text at 80. This matters for long Base64 values such
        // as the p12 certificate or the widget image.
        value = Util.truncateString(value, 80);

        view.setText(value);
        // Only values that came from a file change the colour. A default keeps whatever colour the
        // TextView already has.
        if (isValorCustom) {
            view.setTextColor(ContextCompat.getColor(context, R.color.custom));
        } else if (isValorCustomApk) {
            view.setTextColor(ContextCompat.getColor(context, R.color.custom_apk));
        }
    }


    /**
     * Devuelve si existe archivo customizado.
     *
     * @param context Contexto de la aplicación.
     * @return Flag
     */
    public static boolean exitsFileCustom(Context context) {
        // Returns true only when the custom folder exists and lists at least one entry of any
        // kind. A missing folder, an empty folder, or a null result from list gives false.
        boolean exits = false;
        File root = new File(context.getFilesDir(), "custom"); // Directorio donde están las conf personalizadas
        if (root.exists()) {
            String[] allFiles = root.list();
            if (allFiles != null && allFiles.length > 0) {
                exits = true;
            }
        }
        return exits;
    }


    /**
     * Elimina todos los archivos de la carpeta 'custom'.
     *
     * @param context Contexto de la aplicación.
     * @throws Exception En caso de excepción no controlada produce una excepción.
     */
    public static void removeFileCustom(Context context) throws Exception {
        try {
            // Directorio donde están las conf personalizadas
            File root = new File(context.getFilesDir(), "custom");

            if (root.exists()) {
                // Entries are deleted one level deep. File.delete signals failure with a false
                // result rather than an exception, so the loop goes on to the next entry.
                String[] allFiles = root.list();
                if (allFiles != null) {
                    for (String fileName : allFiles) {
                        File file = new File(root, fileName);
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is printed and replaced with an Exception carrying no message
            // or cause, so callers learn only that removal failed.
            throw new Exception();
        }
    }


    /**
     * Agrega un nuevo archivo customizado en internal storage debe estar en la ruta getFilesDir() + "/custom/".
     *
     * @param context Contexto de la aplicación.
     * @param uri Url del archivo.
     * @param filename Nombre del archivo.
     * @throws Exception En caso de excepción no controlada produce una excepción.
     */
    public static void addFileCustom(Context context, Uri uri, String filename) throws Exception {
        // The work is done by Storage.uriToFileCustom. Any exception it throws reaches the caller
        // unchanged.
        Storage.uriToFileCustom(context, uri, filename);
    }
}
