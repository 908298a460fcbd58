/*
 * Turns a signing request into a checked ConfigurationSignature, wrapped in a
 * ResultConfigurationSignature. A request arrives in one of three forms: an INI file stored with a
 * pending document, a Base64-encoded INI text, or the extras of an Android Intent. Each public
 * entry point reports progress by putting a "message" extra on the caller's Intent and
 * broadcasting it locally, then flattens its input into an ordered map of trimmed strings. It then
 * calls the shared validate method with an origin code. validate checks the keys in a fixed order
 * and stops at the first failure, returning an error result that names the property. On success it
 * caches the PDF and resolves or checks where the signature widget goes.
 */
package com.symedor.signply.Configuration;

import ESS.Util.ReturnESS;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.ESS.ESSAccess;
import com.symedor.signply.R;
import com.symedor.signply.Radaee.CoordinatesRadaee;
import com.symedor.signply.Radaee.UtilRadaee;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.PhoneNumber;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilPreference;
import com.symedor.signply.Util.Validation;
import com.radaee.pdf.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * Holds only static methods and no mutable state, so each call works only on its own arguments and
 * the Intent it is given.
 */
public class Parameters {

    /**
     * Log tag shared by every Log.d call in this class.
     */
    private static String TAG = "com.symedor.signply.Configuration.Parameters";

    ////////////
    // METHOD LOADING
    ////////////

    public static ResultConfigurationSignature processIniAsynchronous(int origin, String nameIniDevice, String documentName,
                                                                      String identifierProtocol, Context context, Intent i) {

        //region VARIABLES

        Ini ini = null;
        // Declared outside the try so the finally block can clear it; it stays null when the
        // method returns before the [Process] section is read.
        LinkedHashMap<String, String> properties = null;
        Profile.Section section;
        // Set from the origin code; the INI file and the document are both looked up inside this
        // folder.
        String pathProtocolDevice = "";

        //endregion
        try {

            //region Get File and its properties

            i.putExtra("message", context.getString(R.string.text_process_getting_configuration));
            // The same Intent object is reused for every progress step, so each
            // putExtra("message") replaces the previous text before the next broadcast.
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            // Blocks the calling thread briefly after the broadcast; an InterruptedException here
            // is caught below and returned as an "exception" error result.
            Thread.sleep(150);

            // Origins 4 and 5 select the folder of the pending asynchronous documents
            switch (origin){
                case 4:
                    pathProtocolDevice = Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS;
                    break;
                case 5:
                    pathProtocolDevice = Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS_AUTO;
                    break;
                default:
                    // Any origin other than 4 or 5 stops here with property "origin"; no file is
                    // opened, and ini stays null, so the finally block has nothing to delete.
                    return generateErrorNullIniAsynchronous(identifierProtocol, "Origin no v\u00e1lido", "origin");
            }

            //region Get File

            File iniFile = new File(pathProtocolDevice + File.separator + nameIniDevice);
            // A missing INI file yields an "ini-file" error that still carries the protocol
            // identifier, so the caller can match it to the pending request.
            if(!iniFile.exists()){
                return generateErrorNullIniAsynchronous(identifierProtocol, context.getString(R.string.file_config_not_exist), "ini-file");
            }

            // The file is read through Storage with a key derived from the identifier, and the
            // result is handed to ini4j. The finally block later passes ini.getFile() to
            // Storage.removeTemporary, so the copy loaded here is discarded once the method
            // finishes.
            ini = new Ini(Storage.loadConfigurationPendingDocument(context, iniFile, Util.getKey(identifierProtocol)));

            //endregion

            //region Validate section[Process]

            section = ini.get("Process");
            // A null section means the text has no [Process] header; an empty one means the header
            // has no keys. Both give the same "section-process" error.
            if(section == null || section.isEmpty()){
                //Se devuelve un error
                return generateErrorNullIniAsynchronous(identifierProtocol, String.format(context.getString(R.string.error_configuration), "[Process]"), "section-process");
            }

            //endregion

            //endregion

            //region Get Properties
            properties = new LinkedHashMap<>();
            // The LinkedHashMap keeps the keys in the order the section lists them, and each key
            // appears once because it comes from keySet.
            for (String key : section.keySet()){
                // Values are trimmed here so that, for example, " true " later passes the boolean
                // checks and an all-blank value counts as empty.
                properties.put(key, section.get(key).trim());
            }
            //endregion

            //region Validate

            return validateIniAsynchronous(pathProtocolDevice + File.separator + documentName, identifierProtocol, properties, context, i);
            //endregion

        } catch (Exception e) {
            // getCause is often null for exceptions thrown directly; the message that goes back to
            // the caller is taken from getMessage below.
            Log.d(TAG, "[Parameters - processIni] Exception: " + e.getCause());
            e.printStackTrace();
            // Unlike the Base64 and Intent paths, errors from this path keep the identifier, so
            // the pending document can still be matched.
            return generateErrorNullIniAsynchronous(identifierProtocol, "Exception: " + e.getMessage(), "exception");

        } finally {
            // Runs after the result has been built, so clearing the map does not affect what is
            // returned.
            if(properties != null)
                properties.clear();

            // Removes the temporary file behind the parsed INI on success, on every early return
            // after parsing, and after exceptions.
            if(ini != null)
                Storage.removeTemporary(ini.getFile());
        }

    }

    /**
     * Handles a configuration passed as Base64 text. The text is decoded, parsed as INI in memory
     * and validated with origin 2, which has no identifier, so every error result built here
     * carries a null identifier.
     */
    public static ResultConfigurationSignature processBase64Protocol(String txtB64, Context context, Intent i) {

        //region VARIABLES

        Ini ini = null;

        LinkedHashMap<String, String> properties = null;
        Profile.Section section;

        //endregion
        try {

            //region Get File and its properties

            i.putExtra("message", context.getString(R.string.text_process_getting_configuration));
            // Same progress broadcast as the other entry points; callers listening for the
            // Intent's action receive this text first.
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            // Short pause after the progress message; an interruption is reported through the
            // outer catch.
            Thread.sleep(150);

            //region Get File

            String txtBase64 = "";
            try {
                // Decoding sits in its own try so a malformed input is reported as "txtB64-decode"
                // rather than as a generic exception.
                txtBase64 = Util.decodeBase64ToString(txtB64);
            }catch (Exception e){
                return generateErrorNullProtocol(String.format(context.getString(R.string.error_decode), "txtB64"), "txtB64-decode");
            }

            // The decoded text is turned back into UTF-8 bytes and parsed from memory, so no file
            // is involved and the finally block clears the Ini instead of deleting a file.
            ini = new Ini(new ByteArrayInputStream(txtBase64.getBytes(StandardCharsets.UTF_8)));

            //endregion

            //region Validate section[Process]

            section = ini.get("Process");
            // Same [Process] check as the file path, but the error carries no identifier.
            if(section == null || section.isEmpty()){
                //Se devuelve un error
                return generateErrorNullProtocol(String.format(context.getString(R.string.error_configuration), "[Process]"), "section-process");
            }

            //endregion

            //endregion

            //region Get Properties
            properties = new LinkedHashMap<>();
            // Copies the section into an ordered map of trimmed values, in the same format the
            // other entry points produce.
            for (String key : section.keySet()){
                properties.put(key, section.get(key).trim());
            }
            //endregion

            //region Validate
            return validateIniB64(properties, context, i);
            //endregion

        } catch (Exception e) {
            // The log label names processIni even though this is the Base64 path, so search the
            // log by the message text rather than the label.
            Log.d(TAG, "[Parameters - processIni] Exception: " + e.getCause());
            e.printStackTrace();
            // Any parse or runtime failure becomes an "exception" error with no identifier.
            return generateErrorNullProtocol("Exception: " + e.getMessage(), "exception");
        } finally {
            // Clears the working map once the result exists; the result does not depend on it.
            if(properties != null)
                properties.clear();
            // Empties the parsed sections held by the in-memory Ini; there is no backing file to
            // remove on this path.
            if(ini != null)
                ini.clear();
        }
    }

    /**
     * Reads a request sent as Intent extras: every extra becomes a property, and the map is
     * validated with origin 1.
     */
    public static ResultConfigurationSignature processIntent(Intent intent, Context context, Intent i) {

        //region VARIABLES

        LinkedHashMap<String, String> properties = null;

        //endregion
        try {

            //region Get properties

            i.putExtra("message", context.getString(R.string.text_process_getting_configuration));
            // Progress is broadcast on the caller's Intent i, not on the incoming intent whose
            // extras are read.
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            Thread.sleep(150);

            // Checked after the broadcast; the message combines the generic configuration error
            // with the null-intent text.
            if(intent == null)
                return generateErrorNullIntent(String.format(context.getString(R.string.error_configuration), context.getString(R.string.error_intent_null)), "intent-null");

            // An Intent with no extras bundle cannot supply any of the required keys, so it is
            // rejected before the map is built.
            if(intent.getExtras() == null)
                return generateErrorNullIntent(String.format(context.getString(R.string.error_configuration), context.getString(R.string.error_intent_without_extras)), "intent-extras-null");

            properties = new LinkedHashMap<>();
            // Each extra is read by key, whatever its type; for example, a Boolean extra true
            // becomes the string "true", which the boolean checks accept.
            for (String key : intent.getExtras().keySet()){
                try {
                    // Keys are trimmed as well as values, so an extra named " jsigmode" is still
                    // found under "jsigmode".
                    properties.put(key.trim(), intent.getExtras().get(key).toString().trim());
                }catch (Exception e){
                    Log.d(TAG, "EXCEPTION leyendo desde external, par\u00e1metro: " + key);
                    // A null extra makes toString throw. The key is then stored untrimmed with an
                    // empty value, so a required key is reported as empty rather than missing.
                    properties.put(key, "");
                }
            }

            //endregion

            //region Validate
            return validateIntent(properties, context, i);
            //endregion

        } catch (Exception e) {
            // Logs the cause; the returned error uses the exception message.
            Log.d(TAG, "[Parameters - processIntent] Exception: " + e.getCause());
            e.printStackTrace();
            // Failures on the Intent path return no identifier, title or description.
            return generateErrorNullIntent("Exception: " + e.getMessage(), "exception");
        } finally {
            // Only the map is cleared here; the incoming intent and its extras are not modified.
            if(properties != null)
                properties.clear();
        }
    }

    ////////////
    // METHOD VALIDATING
    ////////////

    // Origins for validate: 0 = ini asynchronous, 1 = intent, 2 = ini base64

    private static ResultConfigurationSignature validateIniAsynchronous(String pathDocumentDevice, String identifier, Map<String, String> properties,
                                                                      Context context, Intent i){
        // Origin 0 is the only path that passes a document path and an identifier into validate.
        return validate(0, pathDocumentDevice, identifier, properties, context, i);
    }

    private static ResultConfigurationSignature validateIniB64(Map<String, String> properties, Context context, Intent i){
        // Origin 2 has no document path yet; validate builds it from document-path and
        // document-name.
        return validate(2, null, null, properties, context, i);
    }

    private static ResultConfigurationSignature validateIntent(Map<String, String> properties, Context context, Intent i){
        // Origin 1 follows the same rules as origin 2 in validate.
        return validate(1, null, null, properties, context, i);
    }

    /**
     * Builds the configuration in one pass and returns an error result at the first property that
     * is missing, empty, malformed or out of range. Error results carry the identifier, title and
     * description read so far. On success it returns the filled configuration after caching the
     * PDF and validating or resolving the widget position.
     */
    private static ResultConfigurationSignature validate(int origin, String pathDocumentDevice, String identifier, Map<String, String> properties,
                                                                      Context context, Intent i){

        // Stays null only when the origin is unknown; the error builder accepts null and leaves
        // the identifier, title and description empty.
        ConfigurationSignature configurationSignature = null;
        // Holds the key being checked; each error passes it back as the failing property, so it is
        // reassigned before each check.
        String porperty;

        //region Get Signature Configuration Default

        try {

            // Origin 0 starts from a fresh configuration filled with the app's defaults.
            if(origin == 0) {
                configurationSignature = new ConfigurationSignature(context);
                configurationSignature.loadConfigurationDefault();
            }else if(origin == 1 || origin == 2){
                // Origins 1 and 2 take their base configuration from ConfigurationAutonomous. An
                // empty value for some keys keeps what this object already holds, so its contents
                // can decide those checks.
                configurationSignature = ConfigurationAutonomous.get(context);
            }else{
                // Guards against an origin code outside 0, 1 and 2; no configuration exists yet,
                // so the error has no identifier.
                return generateErrorValidate(null, "Error de programaci\u00f3n", "acmesoft");
            }

            // Overwrites any identifier already on the configuration; for origins 1 and 2 this
            // sets it to null.
            configurationSignature.setIdentifier(identifier);

            //endregion

            //region Document properties

            if(origin == 0) {

                //region document-title

                configurationSignature.setDocumentName("");

                // The title is copied into the document name, so with no title key the name stays
                // the empty string set just above.
                porperty = "document-title";

                if (properties.containsKey(porperty)) {
                    configurationSignature.setTitle(properties.get(porperty));
                    configurationSignature.setDocumentName(configurationSignature.getTitle());
                }

                //endregion

                //region document-description

                porperty = "document-description";

                // Optional; when absent the description keeps whatever the defaults supplied.
                if (properties.containsKey(porperty))
                    configurationSignature.setDescription(properties.get(porperty));

                //endregion

                //region from

                configurationSignature.setFrom("Api");

                // "from" defaults to "Api". An empty value keeps that default, while a non-empty
                // value must appear in ORIGIN_FO_TYPE_VALUES or the request fails.
                porperty = "from";

                if (properties.containsKey(porperty) && !properties.get(porperty).isEmpty()) {
                    configurationSignature.setFrom(properties.get(porperty));
                    // The value is stored before it is checked, so a rejected value is briefly
                    // held on the configuration; the error result does not include it.
                    if(!Validation.paramInList(Ctes.ORIGIN_FO_TYPE_VALUES, configurationSignature.getFrom()))
                        return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_value_not_allowed), porperty)), porperty);
                }

                //endregion

                //region document-path

                configurationSignature.setPathDocumentDevice(pathDocumentDevice);

                //endregion

            }else if(origin == 1 || origin == 2) {

                // Every path from the request is relative to external storage. This base ends with
                // a separator and is the boundary that the document and output paths must stay
                // inside.
                String pathExternalStorage = Environment.getExternalStorageDirectory() + File.separator;
                // With no document-path key, or an empty value, the document is looked for
                // directly in the storage root.
                String pathExternal = pathExternalStorage;
                String nameDocument;
                String messageError;

                //region document-path

                porperty = "document-path";

                // document-path is optional, but when it is present the resulting folder must
                // exist and lie inside the root.
                if (properties.containsKey(porperty)) {

                    if(!properties.get(porperty).isEmpty()) {
                        // The checked value is appended to the root as given by Util.checkUrl,
                        // with no separator added here.
                        pathExternal = pathExternalStorage + Util.checkUrl(properties.get(porperty));
                    }

                    // isInsideFolder compares canonical paths, so a value such as "../other" that
                    // resolves above the root is refused even if the folder exists.
                    if(!Validation.existsPath(pathExternal) || !isInsideFolder(pathExternalStorage, pathExternal))
                        return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_path_not_found), porperty), porperty);
                }

                //endregion

                //region document-name

                porperty = "document-name";

                // Local name used to build both the input path and the default output name.
                nameDocument = "";

                // document-name is required on these origins; a missing key and an empty value
                // produce different messages.
                if(!properties.containsKey(porperty)) {
                    messageError = String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_required_parameter), porperty));
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

                // An empty value leaves nameDocument empty, which the next check rejects.
                if(!properties.get(porperty).isEmpty())
                    nameDocument = properties.get(porperty);

                // Fails for an empty value; a present key can never yield null here because
                // nameDocument starts as "".
                if(Validation.isNullOrEmpty(nameDocument)){
                    messageError = String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

                // The name is appended to pathExternal with no separator. The combined path must
                // canonicalize inside the root, so a name like "../x.pdf" placed at the root is
                // refused.
                if(!isInsideFolder(pathExternalStorage, pathExternal + nameDocument)){
                    // Unlike the checks above, this message passes the bare property name into the
                    // configuration error text.
                    messageError = String.format(context.getString(R.string.error_configuration), porperty);
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

                //endregion

                //region save-document-signed-path

                configurationSignature.setSaveDocumentSignedPath(pathExternalStorage);

                // The output folder defaults to the storage root. An optional relative path is
                // appended after Util.checkUrl; unlike document-path, its existence is not checked
                // here.
                if (properties.containsKey("save-document-signed-path") && !properties.get("save-document-signed-path").isEmpty())
                    configurationSignature.setSaveDocumentSignedPath(configurationSignature.getSaveDocumentSignedPath() + Util.checkUrl(properties.get("save-document-signed-path")));

                //endregion

                //region save-document-signed-name

                configurationSignature.setSaveDocumentSignedName("");

                // Three cases: a present non-empty name is used, a present empty name fails, and
                // an absent key reuses the input document's name.
                if (properties.containsKey("save-document-signed-name")) {

                    porperty = "save-document-signed-name";

                    // The name was reset to "" just above, so an empty value makes the next check
                    // fail.
                    if (!properties.get(porperty).isEmpty())
                        configurationSignature.setSaveDocumentSignedName(properties.get(porperty));

                    if (Validation.isNullOrEmpty(configurationSignature.getSaveDocumentSignedName())) {
                        messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }
                }else{
                    // Without an explicit name, the signed copy gets the input file's name inside
                    // the output folder.
                    configurationSignature.setSaveDocumentSignedName(nameDocument);
                }

                // The output folder and name are joined directly and must resolve inside the root.
                // A failure is reported against the path key even when the name caused it.
                if(!isInsideFolder(pathExternalStorage, configurationSignature.getSaveDocumentSignedPath() + configurationSignature.getSaveDocumentSignedName())){
                    porperty = "save-document-signed-path";
                    messageError = String.format(context.getString(R.string.error_configuration), porperty);
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

                //endregion

                //region auto delete

                if(properties.containsKey("auto-delete")) {

                    // Optional boolean. Like the other optional booleans, it first rejects an
                    // empty value, then any value Validation.isBoolean refuses, and then stores
                    // the converted value.
                    porperty = "auto-delete";

                    if (properties.get(porperty).isEmpty()) {
                        messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    if (!Validation.isBoolean(properties.get(porperty))) {
                        messageError = String.format(context.getString(R.string.error_configuration), porperty);
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    } else {
                        // Stored only after the empty and format checks pass.
                        configurationSignature.setAutoDelete(Util.convertToBoolean(properties.get(porperty)));
                    }
                }

                // Compares the raw strings, not canonical paths. When the signed output path
                // equals the input path, auto-delete is forced off even if it was requested.
                // Example: document-name a.pdf with no save keys gives root+"a.pdf" on both sides,
                // so auto-delete becomes false.
                if((pathExternal + nameDocument).equals(configurationSignature.getSaveDocumentSignedPath() + configurationSignature.getSaveDocumentSignedName()))
                    configurationSignature.setAutoDelete(false);

                //endregion

                configurationSignature.setDocumentName(nameDocument);
                // From here on, pathDocumentDevice holds the full input file path for origins 1
                // and 2, and the cache copy below is made from it.
                configurationSignature.setPathDocumentDevice(pathExternal + nameDocument);

            }

            //endregion

            //region jsigmode

            porperty = "jsigmode";

            // jsigmode is required for every origin and must be set before the widget checks,
            // because the allowed width, height and JPG handling depend on it.
            if(!properties.containsKey(porperty)) {
                String messageError = String.format(context.getString(R.string.error_configuration),
                        String.format(context.getString(R.string.error_required_parameter), porperty));
                return generateErrorValidate(configurationSignature, messageError, porperty);
            }

            // The key is present but blank, so the empty-parameter message is used rather than the
            // missing-parameter one.
            if(properties.get(porperty).isEmpty()) {
                String messageError = String.format(context.getString(R.string.error_configuration),
                        String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                return generateErrorValidate(configurationSignature, messageError, porperty);
            }

            // Values Validation.isBoolean refuses are reported with only the property name.
            if (!Validation.isBoolean(properties.get(porperty))) {
                String messageError = String.format(context.getString(R.string.error_configuration), porperty);
                return generateErrorValidate(configurationSignature, messageError, porperty);
            } else {
                // Later checks read this flag through isJsigmode.
                configurationSignature.setJsigmode(Util.convertToBoolean(properties.get(porperty)));
            }
            //endregion

            //region auto-sign

            if(properties.containsKey("auto-sign")) {

                // The key is assigned inside the containsKey check, so the literal appears twice
                // and both copies must be kept the same.
                porperty = "auto-sign";

                if (properties.get(porperty).isEmpty()) {
                    String messageError = String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

                if (!Validation.isBoolean(properties.get(porperty))) {
                    String messageError = String.format(context.getString(R.string.error_configuration), porperty);
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                } else {
                    // Stored only when present and valid; otherwise the base configuration's value
                    // stays.
                    configurationSignature.setAutoSign(Util.convertToBoolean(properties.get(porperty)));
                }
            }

            //endregion

            //region view-last-page

            if(properties.containsKey("view-last-page")) {

                // Same optional-boolean pattern as auto-sign.
                porperty = "view-last-page";

                if (properties.get(porperty).isEmpty()) {
                    String messageError = String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

                if (!Validation.isBoolean(properties.get(porperty))) {
                    String messageError = String.format(context.getString(R.string.error_configuration), porperty);
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                } else {
                    // Set only when the key is present and valid.
                    configurationSignature.setViewLastPage(Util.convertToBoolean(properties.get(porperty)));
                }
            }

            //endregion

            //region widget-type

            porperty = "widget-type";

            // The key must be present, but an empty value keeps the widget type already on the
            // configuration; that inherited value must still pass the list check below.
            if(!properties.containsKey(porperty)) {
                String messageError = String.format(context.getString(R.string.error_configuration),
                        String.format(context.getString(R.string.error_required_parameter), porperty));
                return generateErrorValidate(configurationSignature, messageError, porperty);
            }

            if(!properties.get(porperty).isEmpty())
                configurationSignature.setWidgetType(properties.get(porperty));

            // Only values in WIDGET_TYPE_VALUES are accepted, and the branches below compare
            // against "manual", "field", "fixed" and "float" case-sensitively with equals.
            if(!Validation.paramInList(Ctes.WIDGET_TYPE_VALUES, configurationSignature.getWidgetType()))
                return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                        String.format(context.getString(R.string.error_value_not_allowed), porperty)), porperty);

            //endregion

            if(configurationSignature.getWidgetType().equals("manual")){

                //region Radaee

                //region Radaee ratio

                porperty = "widget-manual-ratio";

                // For a manual widget only the optional ratio and sign-all-pages keys apply; no
                // size or position is read.
                if(properties.containsKey(porperty)){

                    try {
                        // parseFloat throws on text that is not a number and on a null value; both
                        // cases go to the catch below as a generic error for this key.
                        configurationSignature.setWidgetRatio(Float.parseFloat(properties.get(porperty)));
                        // The ratio must lie in the closed range from DEFAULT_RATIO_MIN to
                        // DEFAULT_RATIO_MAX, and the message quotes both limits.
                        if(!Validation.greaterThanOrEqual(configurationSignature.getWidgetRatio(), Ctes.DEFAULT_RATIO_MIN) ||
                                !Validation.lessThanOrEqual(configurationSignature.getWidgetRatio(), Ctes.DEFAULT_RATIO_MAX)){
                            // The limits are formatted with String.valueOf so the message shows
                            // the same numbers the check used.
                            String messageError = String.format(context.getString(R.string.error_configuration), String.format(context.getString(R.string.error_ratio_range), porperty, String.valueOf(Ctes.DEFAULT_RATIO_MIN), String.valueOf(Ctes.DEFAULT_RATIO_MAX)));
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        }
                    }catch (Exception e){
                        String messageError = String.format(context.getString(R.string.error_configuration), porperty);
                        // Catches only parse and lookup failures; a range failure has already
                        // returned above.
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }
                }

                //endregion

                //endregion

                //region sign all pages

                if(properties.containsKey("widget-manual-sign-all-pages")) {

                    // Optional boolean read only for manual widgets.
                    porperty = "widget-manual-sign-all-pages";

                    if (properties.get(porperty).isEmpty()) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    if (!Validation.isBoolean(properties.get(porperty))) {
                        String messageError = String.format(context.getString(R.string.error_configuration), porperty);
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    } else {
                        // Stored only after the empty and format checks.
                        configurationSignature.setWidgetSignAllPages(Util.convertToBoolean(properties.get(porperty)));
                    }
                }

                //endregion

            }else {

                //region field

                if(configurationSignature.getWidgetType().equals("field")) {

                    // Field mode is switched on before the field name is checked; only the
                    // identifier, title and description reach an error result, so this flag does
                    // not appear in it.
                    configurationSignature.setEmptysigActivate(true);

                    // The name of the PDF form field whose box will hold the signature; it is
                    // required for field widgets.
                    porperty = "widget-field-fieldname";

                    if(!properties.containsKey(porperty))
                        return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_required_parameter), porperty)), porperty);

                    // An empty value is not stored, so the next check reads whatever the
                    // configuration already held and fails only if that is also null or empty. The
                    // same pattern recurs for several keys below.
                    if(!properties.get(porperty).isEmpty())
                        configurationSignature.setEmptysigFilenamePdf(properties.get(porperty));

                    if(Validation.isNullOrEmpty(configurationSignature.getEmptysigFilenamePdf()))
                        return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_emptyornull_parameter), porperty)), porperty);

                } else {

                    //Width
                    porperty = "widget-width";

                    // Fixed, float and any other listed type need explicit width and height; the
                    // checks run before the type-specific keys.
                    if(!properties.containsKey(porperty))
                        return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_required_parameter), porperty)), porperty);

                    try{
                        // A non-numeric value makes parseInt throw, which the catch reports as a
                        // generic error for the key.
                        configurationSignature.setWidgetWidth(Integer.parseInt(properties.get(porperty)));
                        // In jsigmode a width of 0 is accepted; otherwise it must be at least 1.
                        if(configurationSignature.isJsigmode()) {
                            if (!Validation.isZeroOrPositive(configurationSignature.getWidgetWidth()))
                                return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                        String.format(context.getString(R.string.error_grater_than_or_equal_to_0), porperty)), porperty);
                        }else{
                            if(!Validation.isPositive(configurationSignature.getWidgetWidth()))
                                return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                        String.format(context.getString(R.string.error_grater_than_0), porperty)), porperty);
                        }
                    }catch (Exception e){
                        // Also catches the parse error for a value like "12.5" or "abc".
                        return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration), porperty), porperty);
                    }

                    //Height
                    porperty = "widget-height";

                    // Same rules as width: required, an integer, and zero allowed only in
                    // jsigmode.
                    if(!properties.containsKey(porperty))
                        return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_required_parameter), porperty)), porperty);

                    try{
                        // The parsed height is stored before its range check.
                        configurationSignature.setWidgetHeight(Integer.parseInt(properties.get(porperty)));
                        if(configurationSignature.isJsigmode()) {
                            if (!Validation.isZeroOrPositive(configurationSignature.getWidgetHeight()))
                                return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                        String.format(context.getString(R.string.error_grater_than_or_equal_to_0), porperty)), porperty);
                        }else{
                            if(!Validation.isPositive(configurationSignature.getWidgetHeight()))
                                return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                        String.format(context.getString(R.string.error_grater_than_0), porperty)), porperty);
                        }                    }catch (Exception e){
                        // Parse failures end here with the generic message for widget-height.
                        return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration), porperty), porperty);
                    }

                    // The cast makes this a float division. For example, width 300 and height 100
                    // give 3.0, which must fall between DEFAULT_RATIO_MIN and DEFAULT_RATIO_MAX.
                    float ratio = (float) configurationSignature.getWidgetWidth() / configurationSignature.getWidgetHeight();
                    if(ratio < Ctes.DEFAULT_RATIO_MIN || ratio > Ctes.DEFAULT_RATIO_MAX) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_ratio), "widget-width", "widget-height", String.valueOf(Ctes.DEFAULT_RATIO_MIN), String.valueOf(Ctes.DEFAULT_RATIO_MAX)));
                        // A ratio failure is reported against widget-width, though the message
                        // names both keys.
                        return generateErrorValidate(configurationSignature, messageError, "widget-width");
                    }

                    // A fixed widget needs an explicit page and a top-left position, each a
                    // non-negative integer.
                    if(configurationSignature.getWidgetType().equals("fixed")) {

                        //region fixed

                        //Page
                        porperty = "widget-fixed-page";

                        // Required key; an empty value fails in parseInt and gets the generic
                        // message.
                        if(!properties.containsKey(porperty))
                            return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                    String.format(context.getString(R.string.error_required_parameter), porperty)), porperty);

                        try{
                            configurationSignature.setWidgetPage(Integer.parseInt(properties.get(porperty)));
                            // Page 0 passes here; later only pages above the document's page count
                            // are clamped, so 0 is kept as given.
                            if(!Validation.isZeroOrPositive(configurationSignature.getWidgetPage()))
                                return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                        String.format(context.getString(R.string.error_grater_than_or_equal_to_0), porperty)), porperty);
                        }catch (Exception e){
                            return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration), porperty), porperty);
                        }

                        //X
                        porperty = "widget-fixed-x";

                        // X is required and must be zero or more.
                        if(!properties.containsKey(porperty))
                            return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                    String.format(context.getString(R.string.error_required_parameter), porperty)), porperty);

                        try{
                            configurationSignature.setWidgetX(Integer.parseInt(properties.get(porperty)));
                            // Negative positions are refused; the upper bound is checked later
                            // against the loaded page.
                            if(!Validation.isZeroOrPositive(configurationSignature.getWidgetX()))
                                return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                        String.format(context.getString(R.string.error_grater_than_or_equal_to_0), porperty)), porperty);
                        }catch (Exception e){
                            return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration), porperty), porperty);
                        }

                        //Y
                        porperty = "widget-fixed-y";

                        // Y follows the same rules as X.
                        if(!properties.containsKey(porperty))
                            return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                    String.format(context.getString(R.string.error_required_parameter), porperty)), porperty);

                        try{
                            configurationSignature.setWidgetY(Integer.parseInt(properties.get(porperty)));
                            // Zero or more; the check against the page edges comes later, once the
                            // PDF is loaded.
                            if(!Validation.isZeroOrPositive(configurationSignature.getWidgetY()))
                                return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                        String.format(context.getString(R.string.error_grater_than_or_equal_to_0), porperty)), porperty);
                        }catch (Exception e){
                            return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration), porperty), porperty);
                        }

                        //endregion

                    } else if (configurationSignature.getWidgetType().equals("float")) {

                        //region float

                        //Text
                        porperty = "widget-float-text";

                        // A float widget is placed relative to a text searched for in the PDF; the
                        // text is required.
                        if(!properties.containsKey(porperty)) {
                            String messageError = String.format(context.getString(R.string.error_configuration),
                                    String.format(context.getString(R.string.error_required_parameter), porperty));
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        }

                        // As with the field name, an empty value keeps any existing text, and the
                        // check below decides.
                        if(!properties.get(porperty).isEmpty())
                            configurationSignature.setWidgetText(properties.get(porperty));

                        // The same text is later passed to UtilRadaee.searchText, and its value
                        // appears in the not-found message.
                        if(Validation.isNullOrEmpty(configurationSignature.getWidgetText())) {
                            String messageError = String.format(context.getString(R.string.error_configuration),
                                    String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        }

                        //Gap x
                        porperty = "widget-float-gap-x";

                        // The horizontal offset from the found text is required, but any integer
                        // is accepted, including negatives.
                        if(!properties.containsKey(porperty))
                            return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                    String.format(context.getString(R.string.error_required_parameter), porperty)), porperty);

                        try{
                            // No sign or range check is applied; the position check after the
                            // search bounds the final box.
                            configurationSignature.setWidgetGapX(Integer.parseInt(properties.get(porperty)));
                        }catch (Exception e){
                            return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration), porperty), porperty);
                        }

                        //Gap y
                        porperty = "widget-float-gap-y";

                        // The vertical offset is required, with the same integer-only rule.
                        if(!properties.containsKey(porperty))
                            return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                    String.format(context.getString(R.string.error_required_parameter), porperty)), porperty);

                        try{
                            // Parsed with Integer.valueOf instead of parseInt; both reject the
                            // same inputs, and failures land in the catch.
                            configurationSignature.setWidgetGapY(Integer.valueOf(properties.get(porperty)));
                        }catch (Exception e){
                            return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration), porperty), porperty);
                        }
                        //endregion
                    }
                }
                //endregion
            }

            //region Widget custom text

            porperty = "widget-custom-text-b64";

            // Optional text shown in the widget, sent in Base64 and stored decoded; an empty value
            // is ignored.
            if(properties.containsKey(porperty) && !properties.get(porperty).isEmpty())
                try {
                    configurationSignature.setWidgetCustomText(Util.decodeBase64ToString(properties.get(porperty)));
                }catch (Exception e){
                    // Only a failed decode is reported; the decoded text is not checked further.
                    String messageError = String.format(context.getString(R.string.error_decode), porperty);
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }
            //endregion

            //region JPG b64 - only jsigmode

            if(configurationSignature.isJsigmode()) {

                // Read only in jsigmode; otherwise any value for this key is ignored.
                porperty = "widget-jpg-b64";

                if(properties.containsKey(porperty) && !properties.get(porperty).isEmpty()) {
                    // Stored still encoded; only its format is checked with Validation.isBase64.
                    configurationSignature.setWidgetJpgB64(properties.get(porperty));
                    if(!Validation.isBase64(configurationSignature.getWidgetJpgB64())) {
                        String messageError = String.format(context.getString(R.string.error_code_b64), porperty);
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }
                }
            }
            //endregion

            //region TSP

            //region TSP activate

            if(properties.containsKey("tsp-activate")) {

                // Timestamp settings are read only when tsp-activate is present and true; without
                // it, every tsp key is ignored and the base values stay.
                porperty = "tsp-activate";

                if (properties.get(porperty).isEmpty()) {
                    String messageError = String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

                if (!Validation.isBoolean(properties.get(porperty))) {
                    String messageError = String.format(context.getString(R.string.error_configuration), porperty);
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                } else {
                    // The nested keys below are read only when this value converts to true.
                    configurationSignature.setTspActivate(Util.convertToBoolean(properties.get(porperty)));
                }

                //region TSP activated

                if(configurationSignature.isTspActivate()){

                    //region TSP url

                    porperty = "tsp-url";

                    // Once timestamping is on, the URL key is required.
                    if(!properties.containsKey(porperty)) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_required_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    if(!properties.get(porperty).isEmpty())
                        configurationSignature.setTspUrl(properties.get(porperty));

                    // An empty value leaves the existing URL in place, so the check fails only if
                    // none was set before.
                    if(Validation.isNullOrEmpty(configurationSignature.getTspUrl())) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    // The URL must also pass Validation.isProtocolUrl, which has its own message.
                    if(!Validation.isProtocolUrl(configurationSignature.getTspUrl())){
                        String messageError = String.format(context.getString(R.string.error_malformed_url), porperty);
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    //endregion

                    //region TSP user

                    porperty = "tsp-user";

                    // Optional; an empty value keeps the previous user.
                    if(properties.containsKey(porperty) && !properties.get(porperty).isEmpty())
                        configurationSignature.setTspUser(properties.get(porperty));
                    //endregion

                    //region TSP password

                    porperty = "tsp-password-b64";

                    if(properties.containsKey(porperty) && !properties.get(porperty).isEmpty())
                        try {
                            // The password arrives in Base64 and is stored decoded.
                            configurationSignature.setTspPassword(Util.decodeBase64ToString(properties.get(porperty)));
                        }catch (Exception e){
                            String messageError = String.format(context.getString(R.string.error_decode), porperty);
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        }
                    //endregion

                    //region TSP Ignore error

                    if(properties.containsKey("tsp-ignore-error")) {

                        // Optional boolean inside the activated timestamp block.
                        porperty = "tsp-ignore-error";

                        if (properties.get(porperty).isEmpty()) {
                            String messageError = String.format(context.getString(R.string.error_configuration),
                                    String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        }

                        if (!Validation.isBoolean(properties.get(porperty))) {
                            String messageError = String.format(context.getString(R.string.error_configuration), porperty);
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        } else {
                            // Set only after the empty and format checks.
                            configurationSignature.setTspIgnoreError(Util.convertToBoolean(properties.get(porperty)));
                        }
                    }
                    //endregion
                }

                //endregion
            }

            //endregion

            //endregion

            //region OCSP

            //region OCSP activate

            if(properties.containsKey("ocsp-activate")) {

                // The OCSP block follows the same structure and rules as the timestamp block
                // above.
                porperty = "ocsp-activate";

                if (properties.get(porperty).isEmpty()) {
                    String messageError = String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

                if (!Validation.isBoolean(properties.get(porperty))) {
                    String messageError = String.format(context.getString(R.string.error_configuration), porperty);
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                } else {
                    // Nested OCSP keys are read only when this converts to true.
                    configurationSignature.setOcspActivate(Util.convertToBoolean(properties.get(porperty)));
                }

                //region OCSP activated

                if(configurationSignature.isOcspActivate()){

                    //region OCSP url

                    porperty = "ocsp-url";

                    // Required once OCSP is on.
                    if(!properties.containsKey(porperty)) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_required_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    if(!properties.get(porperty).isEmpty())
                        configurationSignature.setOcspUrl(properties.get(porperty));

                    // The empty-value pattern: a blank value keeps the prior URL, and the check
                    // fails only if none exists.
                    if(Validation.isNullOrEmpty(configurationSignature.getOcspUrl())) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    // The URL must pass the same protocol check as the timestamp URL.
                    if(!Validation.isProtocolUrl(configurationSignature.getOcspUrl())){
                        String messageError = String.format(context.getString(R.string.error_malformed_url), porperty);
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    //endregion

                    //region OCSP user

                    porperty = "ocsp-user";

                    // Optional OCSP user; an empty value is ignored.
                    if(properties.containsKey(porperty) && !properties.get(porperty).isEmpty())
                        configurationSignature.setOcspUser(properties.get(porperty));
                    //endregion

                    //region OCSP password

                    porperty = "ocsp-password-b64";

                    if(properties.containsKey(porperty) && !properties.get(porperty).isEmpty())
                        try {
                            // Decoded from Base64 before it is stored.
                            configurationSignature.setOcspPassword(Util.decodeBase64ToString(properties.get(porperty)));
                        }catch (Exception e){
                            String messageError = String.format(context.getString(R.string.error_decode), porperty);
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        }
                    //endregion

                    //region OCSP Ignore error

                    if(properties.containsKey("ocsp-ignore-error")) {

                        // Optional boolean, read only when OCSP is active.
                        porperty = "ocsp-ignore-error";

                        if (properties.get(porperty).isEmpty()) {
                            String messageError = String.format(context.getString(R.string.error_configuration),
                                    String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        }

                        if (!Validation.isBoolean(properties.get(porperty))) {
                            String messageError = String.format(context.getString(R.string.error_configuration), porperty);
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        } else {
                            // Stored after the empty and format checks.
                            configurationSignature.setOcspIgnoreError(Util.convertToBoolean(properties.get(porperty)));
                        }
                    }
                    //endregion
                }

                //endregion
            }

            //endregion

            //endregion

            //region Cert SIGN

            porperty = "sign-cert-p12-b64";

            // The signing certificate is optional, but when the key is present it must resolve to
            // a non-empty Base64 value; it is stored still encoded.
            if(properties.containsKey(porperty)) {

                if(!properties.get(porperty).isEmpty())
                    configurationSignature.setCertSignB64(properties.get(porperty));

                // An empty value is not stored, so this fails only if the configuration held no
                // certificate already.
                if(Validation.isNullOrEmpty(configurationSignature.getCertSignB64())) {
                    String messageError = String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

                // Only the Base64 format is checked here; the certificate's content is not checked
                // in this method.
                if(!Validation.isBase64(configurationSignature.getCertSignB64())){
                    String messageError = String.format(context.getString(R.string.error_code_b64), porperty);
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

            }

            //endregion

            //region Cert SIGN password

            porperty = "sign-cert-password-b64";

            // Optional; a present, non-empty value is decoded from Base64 before it is stored.
            if(properties.containsKey(porperty) && !properties.get(porperty).isEmpty())
                try {
                    configurationSignature.setCertSignPassword(Util.decodeBase64ToString(properties.get(porperty)));
                }catch (Exception e){
                    String messageError = String.format(context.getString(R.string.error_decode), porperty);
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

            //endregion

            //region Cert ENC key

            porperty = "enc-key-b64";

            // Same rules as the signing certificate: optional key, non-empty once present, Base64
            // format, stored encoded.
            if(properties.containsKey(porperty)) {

                if(!properties.get(porperty).isEmpty())
                    configurationSignature.setCertEncKeyB64(properties.get(porperty));

                // A blank value falls back to any key already on the configuration; the check
                // fails only if none exists.
                if(Validation.isNullOrEmpty(configurationSignature.getCertEncKeyB64())) {
                    String messageError = String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

                // A value that fails the format check gets the Base64 error message.
                if(!Validation.isBase64(configurationSignature.getCertEncKeyB64())){
                    String messageError = String.format(context.getString(R.string.error_code_b64), porperty);
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

            }

            //endregion

            //region OTP

            //region OTP activate

            if(properties.containsKey("otp-activate")) {

                // One-time-password settings are read only when otp-activate is present and true.
                porperty = "otp-activate";

                if (properties.get(porperty).isEmpty()) {
                    String messageError = String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }

                if (!Validation.isBoolean(properties.get(porperty))) {
                    String messageError = String.format(context.getString(R.string.error_configuration), porperty);
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                } else {
                    // The OTP keys below are required only when this is true.
                    configurationSignature.setOtpActivate(Util.convertToBoolean(properties.get(porperty)));
                }

                //region OTP activated

                if(configurationSignature.isOtpActivate()){

                    //region Windows size

                    porperty = "otp-windows-size";

                    // Optional, but when present it must parse as an integer of at least 1.
                    if(properties.containsKey(porperty)){
                        try{
                            configurationSignature.setOtpWindowsSize(Integer.parseInt(properties.get(porperty)));
                            // 0 and negative values fail with the greater-than-zero message.
                            if(!Validation.isPositive(configurationSignature.getOtpWindowsSize()))
                                return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                        String.format(context.getString(R.string.error_grater_than_0), porperty)), porperty);
                        }catch (Exception e){
                            return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration), porperty), porperty);
                        }
                    }
                    //endregion

                    //region System sms

                    porperty = "otp-system-sms";

                    // Required once OTP is on; any integer is accepted, with no range check here.
                    if(!properties.containsKey(porperty))
                        return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_required_parameter), porperty)), porperty);

                    try{
                        // A non-numeric value falls to the generic error for this key.
                        configurationSignature.setOtpSystemSms(Integer.parseInt(properties.get(porperty)));
                    }catch (Exception e){
                        return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration), porperty), porperty);
                    }
                    //endregion

                    //region OTP user

                    porperty = "otp-user";

                    // The user is required once OTP is on.
                    if(!properties.containsKey(porperty)) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_required_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    if(!properties.get(porperty).isEmpty())
                        configurationSignature.setOtpUser(properties.get(porperty));

                    // With an empty value this reads the previous user and fails only if none
                    // exists.
                    if(Validation.isNullOrEmpty(configurationSignature.getOtpUser())) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    //endregion

                    //region OTP password

                    porperty = "otp-password-b64";

                    // Optional password, decoded from Base64.
                    if(properties.containsKey(porperty) && !properties.get(porperty).isEmpty())
                        try {
                            configurationSignature.setOtpPassword(Util.decodeBase64ToString(properties.get(porperty)));
                        }catch (Exception e){
                            String messageError = String.format(context.getString(R.string.error_decode), porperty);
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        }
                    //endregion

                    //region OTP from

                    porperty = "otp-from";

                    // The sender is required once OTP is on.
                    if(!properties.containsKey(porperty)) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_required_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    if(!properties.get(porperty).isEmpty())
                        configurationSignature.setOtpFrom(properties.get(porperty));

                    // A blank value falls back to any existing sender; otherwise it fails.
                    if(Validation.isNullOrEmpty(configurationSignature.getOtpFrom())) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    //endregion

                    //region OTP unicode

                    if(properties.containsKey("otp-unicode")) {

                        // Optional boolean controlling the message encoding flag.
                        porperty = "otp-unicode";

                        if (properties.get(porperty).isEmpty()) {
                            String messageError = String.format(context.getString(R.string.error_configuration),
                                    String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        }

                        if (!Validation.isBoolean(properties.get(porperty))) {
                            String messageError = String.format(context.getString(R.string.error_configuration), porperty);
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        } else {
                            // Stored after the empty and format checks.
                            configurationSignature.setOtpUnicode(Util.convertToBoolean(properties.get(porperty)));
                        }
                    }

                    //endregion

                    //region OTP text

                    porperty = "otp-text";

                    // The message text is required once OTP is on.
                    if(!properties.containsKey(porperty)) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_required_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    if(!properties.get(porperty).isEmpty())
                        configurationSignature.setOtpText(properties.get(porperty));

                    // A blank value falls back to any existing text; otherwise it fails.
                    if(Validation.isNullOrEmpty(configurationSignature.getOtpText())) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    // The text must contain the literal placeholder "##OTP##", matched
                    // case-sensitively; a text without it fails with its own message.
                    if(!configurationSignature.getOtpText().contains("##OTP##")) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_otp_text), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    //endregion

                    //region OTP send to

                    porperty = "otp-send-to";

                    // The destination number is required once OTP is on.
                    if(!properties.containsKey(porperty)) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_required_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    if(!properties.get(porperty).isEmpty())
                        configurationSignature.setOtpSendTo(properties.get(porperty));

                    // A blank value falls back to any existing number; otherwise it fails.
                    if(Validation.isNullOrEmpty(configurationSignature.getOtpSendTo())) {
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_emptyornull_parameter), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    // The number must start with "+" before the fuller check runs.
                    if(!configurationSignature.getOtpSendTo().startsWith("+")){
                        String messageError = String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_otp_send_to_char_plus), porperty));
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    try {

                        // A number PhoneNumber.isValid rejects and an exception thrown by that
                        // check get separate messages.
                        if(!PhoneNumber.isValid(configurationSignature.getOtpSendTo())){
                            String messageError = String.format(context.getString(R.string.error_configuration),
                                    String.format(context.getString(R.string.error_otp_validation_not), porperty));
                            return generateErrorValidate(configurationSignature, messageError, porperty);
                        }

                    } catch (Exception e) {
                        // Any exception from the phone check ends validation for this key.
                        String messageError = String.format(context.getString(R.string.error_otp_validation_exception), porperty);
                        return generateErrorValidate(configurationSignature, messageError, porperty);
                    }

                    //endregion
                }

                //endregion
            }

            //endregion

            //region License

            porperty = "license-b64";

            // With no license key, origin 0 goes on without one. Origins 1 and 2 go on only if one
            // of the two stored preference flags is true.
            if(!properties.containsKey(porperty)){

                // Required for intent and base64 origins unless the app is customized
                if(origin == 1 || origin == 2){

                    // Both flags are read with false as the default, so a fresh install without
                    // them makes the key required.
                    boolean customizeExternalApk = UtilPreference.getPreferenceBoolean(context, "signply-custom-apk", false);
                    boolean customizePreference = UtilPreference.getPreferenceBoolean(context, "signply-custom", false);

                    // Fails only when neither preference is set.
                    if(!customizeExternalApk && !customizePreference)
                        return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                                String.format(context.getString(R.string.error_required_parameter), porperty)), porperty);

                }
            }else{

                // When the key is present, an empty value fails on every origin.
                if(properties.get(porperty).isEmpty())
                    return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty)), porperty);

                try {
                    // Stored decoded; ESSAccess later receives this decoded value in field mode.
                    configurationSignature.setLicense(Util.decodeBase64ToString(properties.get(porperty)));
                }catch (Exception e){
                    String messageError = String.format(context.getString(R.string.error_decode), porperty);
                    return generateErrorValidate(configurationSignature, messageError, porperty);
                }
            }
            //endregion

            //region Properties PDF

            //region Author

            porperty = "properties-pdf-author";

            // The four PDF property keys are optional, but a present key with an empty value
            // fails.
            if(properties.containsKey(porperty)) {
                if(properties.get(porperty).isEmpty())
                    return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty)), porperty);

                // Stored as given, after trimming at load time.
                configurationSignature.setAuthor(properties.get(porperty));
            }
            //endregion

            //region Reason

            porperty = "properties-pdf-reason";

            // Same rule as the author: optional, but not empty when present.
            if(properties.containsKey(porperty)) {
                if(properties.get(porperty).isEmpty())
                    return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty)), porperty);

                // Stored only when non-empty.
                configurationSignature.setReason(properties.get(porperty));
            }
            //endregion

            //region Contact

            porperty = "properties-pdf-contact";

            // Same present-but-empty rule.
            if(properties.containsKey(porperty)) {
                if(properties.get(porperty).isEmpty())
                    return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty)), porperty);

                // Stored only when non-empty.
                configurationSignature.setContact(properties.get(porperty));
            }
            //endregion

            //region Location

            porperty = "properties-pdf-location";

            // Last of the optional PDF properties.
            if(properties.containsKey(porperty)) {
                if(properties.get(porperty).isEmpty())
                    return generateErrorValidate(configurationSignature, String.format(context.getString(R.string.error_configuration),
                            String.format(context.getString(R.string.error_emptyornull_parameter), porperty)), porperty);

                // Stored only when non-empty.
                configurationSignature.setLocation(properties.get(porperty));
            }
            //endregion

            //endregion

            //region Get Document (LOCAL - EXTERNAL)

            i.putExtra("message", context.getString(R.string.text_process_preparing_document));
            // Second progress step; it replaces the message extra on the same Intent.
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            // Shorter pause than at loading; an interruption goes to the outer catch.
            Thread.sleep(100);

            // Origin 0 reads the pending document through Storage with the same identifier-derived
            // key used for its INI file.
            if(origin == 0) {

                File documentFile = new File(configurationSignature.getPathDocumentDevice());
                // The returned path points at the cached copy that the positioning code and
                // ESSAccess read below.
                configurationSignature.setPdfPathCache(Storage.loadDocumentPendingDocument(context, documentFile, Util.getKey(identifier)));

            }else if(origin == 1 || origin == 2){

                // Origins 1 and 2 check here that the file exists. The message names both keys,
                // since either may be wrong, but the error is filed under document-path.
                File documentFileExternal = new File(configurationSignature.getPathDocumentDevice());
                if(!documentFileExternal.exists()){

                    String messageError = String.format(context.getString(R.string.error_file_not_found), "document-path", "document-name");
                    // Returns before any copy is made, so pdfPathCache stays unset.
                    return generateErrorValidate(configurationSignature, messageError, "document-path");

                }else
                    configurationSignature.setPdfPathCache(Storage.loadDocumentExternal(context, documentFileExternal.getPath()));

            }

            //endregion

            //region Get Coordinates

            if(!configurationSignature.getWidgetType().equals("manual")) {

                // Declared outside the try so the finally block can close it after an early
                // return.
                Document document = null;
                // Broadcast without a pause, unlike the earlier progress steps.
                i.putExtra("message", context.getString(R.string.text_validating_positioning));
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);

                //Validation positioning
                if (configurationSignature.getWidgetType().equals("field")) {

                    // In field mode the position comes from the named form field. The call
                    // receives the license, the INI Base64 and the cached PDF path held by the
                    // configuration.
                    ReturnESS returnESS = ESSAccess.getEmptySigParams(context, configurationSignature.getLicense(), configurationSignature.getIniB64(),
                            configurationSignature.getPdfPathCache(), configurationSignature.getEmptysigFilenamePdf());

                    // A code of 0 is treated as success; any other code returns the error text
                    // from returnESS under property "ess".
                    if (returnESS.getCode() == 0) {
                        // Success with null coordinates means the field was not found, which gets
                        // its own error.
                        if (returnESS.getCoordinates() != null) {

                            // The field's box and page replace any width, height, x, y or page set
                            // earlier, so the field's own geometry is what gets signed.
                            configurationSignature.setWidgetX(returnESS.getCoordinates().getX());
                            configurationSignature.setWidgetY(returnESS.getCoordinates().getY());
                            configurationSignature.setWidgetWidth(returnESS.getCoordinates().getWidth());
                            configurationSignature.setWidgetHeight(returnESS.getCoordinates().getHeight());
                            configurationSignature.setWidgetPage(returnESS.getCoordinates().getPage());

                            // Debug log of the resolved box.
                            Log.d(TAG, "Coordenadas -> X: " + configurationSignature.getWidgetX() + " Y: " + configurationSignature.getWidgetY() +
                                    " WIDTH: " + configurationSignature.getWidgetWidth() + " HEIGHT: " + configurationSignature.getWidgetHeight() +
                                    " PAGE: " + configurationSignature.getWidgetPage());

                        } else {
                            // The message includes the field name that was searched for.
                            String messageError = String.format(context.getString(R.string.error_field_not_found), configurationSignature.getEmptysigFilenamePdf());
                            // The property name reported here is "posicionamiento-field" rather
                            // than a key from the request.
                            return generateErrorValidate(configurationSignature, messageError, "posicionamiento-field");
                        }
                    } else {
                        // Passes the text from returnESS to the caller as the error message.
                        return generateErrorValidate(configurationSignature, returnESS.getError(), "ess");
                    }

                } else {

                    //region VALIDATION Positioning radaee

                    try {

                        //Load document
                        UtilRadaee.init(context);
                        // UtilRadaee.init must run before loadDoc; the document opens with the
                        // configuration's PDF password, which this method does not set.
                        document = UtilRadaee.loadDoc(configurationSignature.getPdfPathCache(), configurationSignature.getPdfPassword(), context);

                        if (configurationSignature.getWidgetType().equals("float")) {

                            // Searches for the configured text and derives a box from the gaps and
                            // the widget height; a null result means the text was not found.
                            CoordinatesRadaee coordinates = UtilRadaee.searchText(document, configurationSignature.getWidgetText(),
                                    configurationSignature.getWidgetGapX(), configurationSignature.getWidgetGapY(), configurationSignature.getWidgetHeight());

                            if (coordinates == null) {
                                // The text is null-checked before formatting, though it was
                                // required and checked earlier.
                                String messageError = String.format(context.getString(R.string.error_search_text_not_found),
                                        configurationSignature.getWidgetText() != null ? configurationSignature.getWidgetText() : "");
                                return generateErrorValidate(configurationSignature, messageError, "radaee");
                            }

                            // A found float widget is turned into a fixed one at the found page, x
                            // and y, and keeps the width and height from the request.
                            configurationSignature.setWidgetType("fixed");
                            configurationSignature.setWidgetPage(coordinates.getPage());

                            configurationSignature.setWidgetX(coordinates.getX());
                            configurationSignature.setWidgetY(coordinates.getY());

                        } else if (configurationSignature.getWidgetType().equals("fixed")) {
                            // For fixed widgets a page beyond the document is clamped to its last
                            // page: page 7 on a 5-page PDF becomes 5. Page 0 is left unchanged.
                            if (!(configurationSignature.getWidgetPage() == 0) && configurationSignature.getWidgetPage() > document.GetPageCount())
                                configurationSignature.setWidgetPage(document.GetPageCount());
                        }

                        //Fixed
                        if (!UtilRadaee.validateDocumentPositioning(document, configurationSignature.getWidgetX(), configurationSignature.getWidgetY(),
                                configurationSignature.getWidgetWidth(), configurationSignature.getWidgetHeight(), configurationSignature.getWidgetPage())) {
                            // Both fixed values and positions found by the search go through
                            // validateDocumentPositioning; a box it rejects returns this message.
                            String messageError = context.getString(R.string.error_positioning_widget_outside);
                            return generateErrorValidate(configurationSignature, messageError, "radaee");
                        }

                    } catch (Exception e) {

                        // Failures from loading or searching the PDF are reported under "radaee"
                        // with the exception message.
                        String messageError = "Exception: " + e.getMessage();

                        return generateErrorValidate(configurationSignature, messageError, "radaee");
                    } finally {

                        // Runs on success and after each return inside the try; the document is
                        // closed only if it is still open, and UtilRadaee.close follows in every
                        // case.
                        if (document != null) {
                            if (document.IsOpened())
                                document.Close();
                        }
                        UtilRadaee.close();
                    }

                    //endregion
                }
            }

            //endregion

        } catch (Exception e) {
            // Catches anything not handled above, including an IOException from isInsideFolder and
            // an interrupted sleep.
            Log.d(TAG, "[Parameters - validate] Exception: " + e.getCause());
            e.printStackTrace();
            // The partly filled configuration supplies the identifier, title and description to
            // the error.
            return generateErrorValidate(configurationSignature, "Exception: " + e.getMessage(), "exception");
        }

        // Reached only when every check passed; the result wraps the full configuration, including
        // the cache path and the final widget geometry.
        return new ResultConfigurationSignature(configurationSignature);
    }

    ////////////
    // METHODS UTIL
    ////////////

    private static boolean isInsideFolder(String folder, String path) throws IOException {
        // Canonical paths resolve "." and ".." and may throw IOException, which reaches the
        // caller's catch.
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The trailing separator stops a sibling from matching. For example, base /data/root must
        // not accept /data/root2/a.pdf, and the prefix /data/root/ rejects it.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // The base folder itself counts as inside, so a path equal to the root passes.
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Writes each key and value of a map to the debug log; a null map logs nothing.
     */
    private static void showMap(Map<String, String> map){
        if(map != null)
            for (Map.Entry<String, String> entry : map.entrySet()) {
                Log.d(TAG, "key: " + entry.getKey() + " - value: " + entry.getValue());
            }
    }

    ////////////
    // RETURN ERROR
    ////////////

    private static ResultConfigurationSignature generateErrorNullProtocol(String messageError, String propertyError){

        // Used by the Base64 path, where no identifier exists, so the identifier, title and
        // description are all null.
        return generateError(null, null, null, messageError, propertyError);

    }

    private static ResultConfigurationSignature generateErrorNullIniAsynchronous(String identifier, String messageError, String propertyError){

        // Keeps the protocol identifier so the caller can match the failure to the pending
        // document.
        return generateError(identifier, null, null, messageError, propertyError);

    }

    private static ResultConfigurationSignature generateErrorNullIntent(String messageError, String propertyError){

        // Same result shape as the Base64 error: only the message and property are set.
        return generateError(null, null, null, messageError, propertyError);

    }

    /**
     * Builds an error result from whatever the configuration holds when validation stops; a null
     * configuration yields null identifier, title and description.
     */
    private static ResultConfigurationSignature generateErrorValidate(ConfigurationSignature configurationSignature, String messageErrorExternal, String propertyErrorExternal){

        ResultConfigurationSignature result = null;
        // Each field is null-checked separately because validate can fail before a configuration
        // exists.
        result = new ResultConfigurationSignature(configurationSignature != null ? configurationSignature.getIdentifier() : null, configurationSignature != null ? configurationSignature.getTitle() : null,
                configurationSignature != null ? configurationSignature.getDescription() : null, messageErrorExternal, propertyErrorExternal);

        return result;
    }

    private static ResultConfigurationSignature generateError(String identifier, String title, String description, String messageErrorExternal, String propertyErrorExternal){

        // Shared constructor call for the three error helpers that do not have a configuration.
        return new ResultConfigurationSignature(identifier, title, description, messageErrorExternal, propertyErrorExternal);

    }

}
