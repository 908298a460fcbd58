package com.symedor.signply.Configuration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.R;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.Guid;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilLocale;
import com.symedor.signply.Util.UtilPreference;
import com.symedor.signply.Worker.Worker;

/**
 * Static setup and settings access for SIGNply. Most getters here return fixed defaults and do not
 * read the context or any stored preference.
 */
public class Configuration {

    private static final String TAG = Configuration.class.getName();

    /**
     * Inicialización de los valores de SIGNply.
     *
     * @param context Contexto en el que se crea el objeto
     */
    public static void initSIGNply(Context context) {
        // A stored version of 0 means no version has been recorded yet, i.e. the first run.
        int oldVersionCode = UtilPreference.getPreferenceInt(context, "signply-version", 0);
        int newVersionCode;
        PackageInfo pInfo = null;
        try {
            // If the lookup fails, pInfo stays null and is passed on as is.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        newVersionCode = Util.getCodeApp(pInfo);

        // On the first run or any version change, the update flag is cleared. Unless the
        // custom-APK flag is set, the update worker below is then started again.
        if (oldVersionCode == 0 || newVersionCode != oldVersionCode) {
            UtilPreference.setPreferenceBoolean(context, "signply-update-new-version", false);
        }

        boolean isSetup = UtilPreference.getPreferenceBoolean(context, "signply-setup", false);
        // Full setup runs on the first run, after any version change, or when "signply-setup" has
        // been set to force it. The flag is cleared below, so a forced setup happens once.
        if ((oldVersionCode == 0 || newVersionCode != oldVersionCode || isSetup)) {

            // The custom flags are reset after the autonomous defaults and before the custom file
            // is read. They stay false unless something later in this pass sets them again.
            ConfigurationAutonomous.init(context);

            UtilPreference.setPreferenceBoolean(context, "signply-custom-apk", false);
            UtilPreference.setPreferenceBoolean(context, "signply-custom", false);

            if (Custom.exitsFileCustom(context)) {
                String nameJson = UtilPreference.getPreferenceString(context, "signply-custom-name-file", "");
                Custom.updateFromFile(context, nameJson);
            }

            // The new version is stored only after the earlier steps finish. If one of them
            // throws, the next launch repeats the setup.
            UtilPreference.setPreferenceInt(context, "signply-version", newVersionCode);
            UtilPreference.setPreferenceBoolean(context, "signply-setup", false);

            // The language is initialised only when none has been selected, so a user's choice
            // survives upgrades and forced setups.
            if (UtilPreference.getPreferenceString(context, "language-selected", null) == null) {
                UtilLocale.initLanguage(context);
            }

            // The install time is written once, with 0 meaning unset. Later setups never overwrite
            // it.
            long installed = UtilPreference.getPreferenceLong(context, "signply-installed", 0L);
            if (installed == 0) {
                installed = System.currentTimeMillis();
                UtilPreference.setPreferenceLong(context, "signply-installed", installed);
                Log.d(TAG, "Creada fecha de instalación de SIGNply");
            } else {
                Log.d(TAG, "Fecha de instalación de SIGNply ya creada");
            }

            int numSignAutonomous = UtilPreference.getPreferenceInt(context, "signply-num-signatures-autonomous", 0);
            if (numSignAutonomous == 0) {
                numSignAutonomous = 0;
                UtilPreference.setPreferenceInt(context, "signply-num-signatures-autonomous", numSignAutonomous);
                Log.d(TAG, "Inicialización de número de firmas en modo autónomo");
            } else {
                Log.d(TAG, "Número de firmas en modo autónomo ya inicializado");
            }

            // The serial is generated once and kept across upgrades. A blank or whitespace-only
            // value counts as missing and is replaced.
            String serial = UtilPreference.getPreferenceString(context, "signply-serial", "");
            if (serial.trim().isEmpty()) {
                serial = Guid.get(context);
                UtilPreference.setPreferenceString(context, "signply-serial", serial);
                Log.d(TAG, "Creación de SERIAL de SIGNply");
            } else {
                Log.d(TAG, "SERIAL de SIGNply ya creado");
            }

        }

        // These flags are read after the setup block because setup may have just changed them. The
        // worker is stopped for custom APKs or when the update flag is set; otherwise it is
        // started on every call.
        boolean customApk = UtilPreference.getPreferenceBoolean(context, "signply-custom-apk", false);
        boolean updateAux = UtilPreference.getPreferenceBoolean(context, "signply-update-new-version", false);
        if (customApk || updateAux) {
            Worker.stopUpdateNewVersionWorker(context);
        } else {
            Worker.runUpdateNewVersionWorker(context);
        }

        // The temporary cache is cleared on every call, whether or not setup ran.
        Storage.removeAllFileTemporaryCache(context);

    }

    /**
     * Método para consultar el estado de conexión con el servidor MENOS.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean isConnectedMENOS(Context context) {
        // "Connected" means only that both a URL and an identifier are stored; no request is made.
        // Missing keys read as "", so they count as not connected.
        String url = UtilPreference.getPreferenceString(context, "menos-url", "");
        String menosId = UtilPreference.getPreferenceString(context, "menos-identifier", "");

        return !"".equals(url) && !"".equals(menosId);
    }

    /**
     * Método para consultar si se usa la actividad de ListCustom.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean isListCustom(Context context) {
        return UtilPreference.getPreferenceBoolean(context, "configuration-autonomous-list-activate", false);
    }

    /**
     * Obtiene la licencia de SIGNply.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getLicense(Context context) {
        // The context is unused. Like most getters in this class, this returns a constant, so
        // stored preferences do not change the result.
        return Signply.DEFAULT_LICENSE_SIGNPLY;
    }

    /**
     * Obtiene el valor ini de SIGNply para ESS.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getIniESS(Context context) {
        return Signply.DEFAULT_INI_ESS_SIGNPLY;
    }

    /**
     * Obtiene la contraseña del documento PDF.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getPdfPassword(Context context) {
        return Ctes.DEFAULT_DOCUMENT_PASSWORD;
    }

    /**
     * Obtiene la activación del modo JSigMode.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getJSigMode(Context context) {
        return Ctes.DEFAULT_JSIGMODE;
    }

    /**
     * Obtiene el tipo de widget de firma.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getWidgetType(Context context) {
        return Ctes.DEFAULT_WIDGET_TYPE;
    }

    /**
     * Obtiene la activación de crear el documento con firma vacía.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getWidgetEmptysigActivate(Context context) {
        return Ctes.DEFAULT_WIDGET_EMPTYSIG_ACTIVATE;
    }

    /**
     * Obtiene el nombre del documento PDF con firma vacía.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getWidgetEmptysigFilenamePDF(Context context) {
        return Ctes.DEFAULT_WIDGET_EMPTYSIG_FILENAME_PDF;
    }

    /**
     * Obtiene el texto del widget de firma.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getWidgetText(Context context) {
        return Ctes.DEFAULT_WIDGET_TEXT;
    }

    /**
     * Obtiene el incremento en el eje X del widget de firma.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static int getWidgetGapX(Context context) {
        return Ctes.DEFAULT_WIDGET_GAP_X;
    }

    /**
     * Obtiene el incremento en el eje Y del widget de firma.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static int getWidgetGapY(Context context) {
        return Ctes.DEFAULT_WIDGET_GAP_Y;
    }

    /**
     * Obtiene la página del widget de firma.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static int getWidgetPage(Context context) {
        return Ctes.DEFAULT_WIDGET_PAGE;
    }

    /**
     * Obtiene la coordenada X del widget de firma.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static int getWidgetX(Context context) {
        return Ctes.DEFAULT_WIDGET_X;
    }

    /**
     * Obtiene la coordenada Y del widget de firma.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static int getWidgetY(Context context) {
        return Ctes.DEFAULT_WIDGET_Y;
    }

    /**
     * Obtiene la ratio usada del widget de firma.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static float getRatio(Context context) {
        return Ctes.DEFAULT_RATIO;
    }

    /**
     * Obtiene la activación de firmar en todas las páginas.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getSignAllPages(Context context) {
        return Ctes.DEFAULT_SIGN_ALL_PAGES;
    }

    /**
     * Obtiene la anchura del widget de firma.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static int getWidgetWidth(Context context) {
        return Ctes.DEFAULT_WIDGET_WIDTH;
    }

    /**
     * Obtiene la altura del widget de firma.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static int getWidgetHeight(Context context) {
        return Ctes.DEFAULT_WIDGET_HEIGHT;
    }

    /**
     * Obtiene el texto personalizado del widget de firma.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getWidgetTextCustom(Context context) {
        return Ctes.DEFAULT_WIDGET_TEXT_CUSTOM;
    }

    /**
     * Obtiene la imagen jpg en b64 del widget de firma.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getWidgetJpgB64(Context context) {
        return Ctes.DEFAULT_WIDGET_JPG_B64;
    }

    /**
     * Obtiene la activación de TSP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getTspActivate(Context context) {
        return Ctes.DEFAULT_TSP_ACTIVATE;
    }

    /**
     * Obtiene la url de TSP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getTspUrl(Context context) {
        return Ctes.DEFAULT_TSP_URL;
    }

    /**
     * Obtiene el usuario de TSP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getTspUser(Context context) {
        return Ctes.DEFAULT_TSP_USER;
    }

    /**
     * Obtiene la contraseña de TSP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getTspPassword(Context context) {
        return Ctes.DEFAULT_TSP_PASSWORD;
    }

    /**
     * Obtiene la activación de ignorar errores de TSP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getTspIgnoreError(Context context) {
        return Ctes.DEFAULT_TSP_IGNORE_ERROR;
    }

    /**
     * Obtiene la activación de OCSP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getOcspActivate(Context context) {
        return Ctes.DEFAULT_OCSP_ACTIVATE;
    }

    /**
     * Obtiene la url de OCSP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getOcspUrl(Context context) {
        return Ctes.DEFAULT_OCSP_URL;
    }

    /**
     * Obtiene el usuario de OCSP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getOcspUser(Context context) {
        return Ctes.DEFAULT_OCSP_USER;
    }

    /**
     * Obtiene la contraseña de OCSP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getOcspPassword(Context context) {
        return Ctes.DEFAULT_OCSP_PASSWORD;
    }

    /**
     * Obtiene la activación de ignorar errores de OCSP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getOcspIgnoreError(Context context) {
        return Ctes.DEFAULT_OCSP_IGNORE_ERROR;
    }

    /**
     * Obtiene el autor de las propiedades del PDF.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getPropertiesAuthor(Context context) {
        // The author and reason come from string resources, so they follow the context's current
        // locale. Contact and location are fixed constants.
        return context.getString(R.string.default_author);
    }

    /**
     * Obtiene la razón de las propiedades del PDF.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getPropertiesReason(Context context) {
        return context.getString(R.string.default_reason);
    }

    /**
     * Obtiene el contacto de las propiedades del PDF.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getPropertiesContact(Context context) {
        return Ctes.DEFAULT_PROPERTIES_CONTACT;
    }

    /**
     * Obtiene la localización de las propiedades del PDF.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getPropertiesLocation(Context context) {
        return Ctes.DEFAULT_PROPERTIES_LOCATION;
    }

    /**
     * Obtiene la activación de certificar PDF.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getPropertiesCertify(Context context) {
        return Ctes.DEFAULT_PROPERTIES_CERTIFY;
    }

    /**
     * Obtiene el certificado de firma de SIGNply en b64.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getCertificateSignB64(Context context) {
        return Signply.DEFAULT_CERTIFICATE_SIGN_SIGNPLY;
    }

    /**
     * Obtiene la contraseña del certificado de firma de SIGNply.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getCertificateSingPassword(Context context) {
        return Signply.DEFAULT_CERTIFICATE_SIGN_PASSWORD_SIGNPLY;
    }

    /**
     * Obtiene el certificado de cifrado de SIGNply en b64.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static String getCertificateEncKeyB64(Context context) {
        return Signply.DEFAULT_CERTIFICATE_ENCKEY_SIGNPLY;
    }

    /**
     * Obtiene la activación de autofirmar el documento.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getAutoSign(Context context) {
        return Ctes.DEFAULT_AUTO_SIGN;
    }

    /**
     * Obtiene la activación de autoborrar los documentos.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getAutoDelete(Context context) {
        return Ctes.DEFAULT_AUTO_DELETE;
    }

    /**
     * Obtiene la activación de ir a la última página.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getViewLastPage(Context context) {
        return Ctes.DEFAULT_VIEW_LAST_PAGE;
    }

    /**
     * Obtiene la activación de utilizar OTP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getOtpActivate(Context context) {
        return Ctes.DEFAULT_OTP_ACTIVATE;
    }

    /**
     * Obtiene el tamaño de ventana usado para calcular OTP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static int getOtpWindowsSize(Context context) {
        return Ctes.DEFAULT_OTP_WINDOWS_SIZE;
    }

    /**
     * Obtiene la activación de codificación unicode para calcular OTP.
     *
     * @param context Contexto en el que se realiza la operación.
     */
    public static boolean getOtpUnicode(Context context) {
        return Ctes.DEFAULT_OTP_UNICODE;
    }

}
