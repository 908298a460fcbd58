package com.symedor.signply.Constants;

import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Constantes de SIGNply (generación Java): valores por defecto de la configuración de firma,
 * carpetas, nombres de parámetros JSON del servidor de documentos pendientes y de analítica.
 */
public class Ctes {

    /* ------- Ficheros y carpetas ------- */
    public static final String EXTENSION_PDF = ".pdf";
    public static final String EXTENSION_INI = ".ini";
    public static final String TYPE_DOCUMENT = ".sdoc";
    public static final String TYPE_CONFIGURATION = ".sconf";
    public static final String FOLDER_BASE = Environment.getExternalStorageDirectory().getPath() + File.separator + "SIGNply";
    public static final String FOLDER_AUTONOMOUS = FOLDER_BASE + File.separator + "Signed";
    public static final String FOLDER_CUSTOM = FOLDER_BASE + File.separator + "Custom";
    public static final String FOLDER_ASYNCHRONOUS_DOCUMENTS = FOLDER_BASE + File.separator + ".pending";
    public static final String FOLDER_ASYNCHRONOUS_DOCUMENTS_AUTO = FOLDER_BASE + File.separator + ".pending_auto";
    public static final String FOLDER_ASYNCHRONOUS_NOTIFICATION = FOLDER_BASE + File.separator + ".notification";
    public static final String FOLDER_ASYNCHRONOUS_NOTIFICATION_SIGNED = FOLDER_BASE + File.separator + ".notification_signed";
    public static final int DAYS_KEEP_TEMPORARY = 1;
    public static final List<String> PREFIX_TMP = Arrays.asList("tmp_", "signed_");
    public static final List<String> ReservedChars = Arrays.asList("|", "\\", "?", "*", "<", "\"", ":", ">", "/", "'");

    /* ------- Servidor de documentos pendientes (url del QR; el mismo servicio "menos" que usa la versión nueva) ------- */
    public static final String MENOS_URL_NEW_DEVICE = "%s/menos/device/new";
    public static final String MENOS_URL_GET_DOCUMENT = "%s/menos/document/device/%s";
    public static final String MENOS_URL_DOCUMENT_SIGNED = "%s/menos/document/signed";
    public static final String MENOS_URL_REJECT = "%s/menos/document/reject";
    public static final String MENOS_URL_DELETE = "%s/menos/document/delete";
    public static final String MENOS_URL_ERROR = "%s/menos/document/error";
    public static final String MENOS_RESPONSE_ID_DOCUMENT = "idDocument";
    public static final String MENOS_RESPONSE_DOCUMENT = "document";
    public static final String MENOS_RESPONSE_CONFIGURATION = "configuration";
    public static final String MENOS_RESPONSE_TIMESTAMP_CREATE = "timestamp_create";
    public static final String MENOS_RESPONSE_AUTO_OPEN = "autoOpen";
    public static final int CODE_OK = 0;
    public static final String JSON_RESPONSE_CODE = "code";
    public static final String JSON_RESPONSE_ERROR = "error";
    public static final String JSON_RESPONSE_ID_DEVICE = "idDevice";
    public static final String JSON_RESPONSE_DOCUMENTS = "documents";
    public static final String JSON_REQUEST_ID_DEVICE = "idDevice";
    public static final String JSON_REQUEST_ID_RECEIVER = "idReceiver";
    public static final String JSON_REQUEST_ID_DOCUMENT = "idDocument";
    public static final String JSON_REQUEST_ALIAS = "alias";
    public static final String JSON_REQUEST_OPTIONS = "options";
    public static final String JSON_REQUEST_DOCUMENT = "document";
    public static final String JSON_REQUEST_REASON = "reason";
    public static final String JSON_REQUEST_ERROR = "error";
    public static final String JSON_REQUEST_TIMESTAMP_DEVICE = "timestamp_device";
    public static final List<Integer> QR_CODE_ORIGEN_VALIDATION = Arrays.asList(0);

    /* ------- Analítica ------- */
    public static final String FIREBASE_EVENT_DOCUMENT_SIGNED = "document_signed";
    public static final String FIREBASE_EVENT_DOCUMENT_CANCELED = "document_canceled";
    public static final String FIREBASE_EVENT_DOCUMENT_REJECT = "document_reject";
    public static final String FIREBASE_EVENT_DOCUMENT_DELETE = "document_delete";
    public static final String FIREBASE_EVENT_ERROR_APP = "error_app";
    public static final String FIREBASE_PARAMETER_ORIGIN = "origin";
    public static final String FIREBASE_PARAMETER_ID_DEVICE = "id_device";
    public static final String FIREBASE_PARAMETER_PARAM = "param";
    public static final String FIREBASE_PARAMETER_ACUM_MONTH = "acum_month";
    public static final String FIREBASE_PARAMETER_ORIGIN_AUTONOMOUS = "autonomous";
    public static final String FIREBASE_PARAMETER_ORIGIN_EXTERNAL = "external";
    public static final String FIREBASE_PARAMETER_ORIGIN_PROTOCOL = "protocol";
    public static final String FIREBASE_PARAMETER_ORIGIN_LIST_CUSTOM = "list_custom";

    /* ------- Configuración: valores permitidos ------- */
    public static final List<String> LANGUAGES = Arrays.asList("es", "en", "ca", "eu", "gl", "pt", "fr", "it", "de");
    public static final List<String> WIDGET_TYPE_VALUES = Arrays.asList("manual", "field", "fixed", "float");
    public static final List<String> ORIGIN_FO_TYPE_VALUES = Arrays.asList("Api", "Web", "Mail");
    public static final List<String> INI_CUSTOM_ALLOWED_SECTIONS = Arrays.asList("General", "Behavior", "Widget",
            "Certificate", "Tsp", "Ocsp", "Properties", "Document Signed", "List", "Otp");
    public static final List<String> INI_CUSTOM_ALLOWED_SECTION_GENERAL = Arrays.asList("info", "license-b64", "enc-key-b64");
    public static final List<String> INI_CUSTOM_ALLOWED_SECTION_BEHAVIOR = Arrays.asList("jsigmode", "auto-sign", "view-last-page");
    public static final List<String> INI_CUSTOM_ALLOWED_SECTION_WIDGET = Arrays.asList("widget-type", "widget-manual-ratio",
            "widget-manual-sign-all-pages", "widget-field-fieldname", "widget-fixed-page", "widget-fixed-x", "widget-fixed-y",
            "widget-float-text", "widget-float-gap-x", "widget-float-gap-y", "widget-width", "widget-height",
            "widget-custom-text-b64", "widget-jpg-b64");
    public static final List<String> INI_CUSTOM_ALLOWED_SECTION_CERTIFICATE = Arrays.asList("sign-cert-p12-b64", "sign-cert-password-b64");
    public static final List<String> INI_CUSTOM_ALLOWED_SECTION_TSP = Arrays.asList("tsp-activate", "tsp-url", "tsp-user",
            "tsp-password-b64", "tsp-ignore-error");
    public static final List<String> INI_CUSTOM_ALLOWED_SECTION_OCSP = Arrays.asList("ocsp-activate", "ocsp-url", "ocsp-user",
            "ocsp-password-b64", "ocsp-ignore-error");
    public static final List<String> INI_CUSTOM_ALLOWED_SECTION_PROPERTIES = Arrays.asList("properties-pdf-author",
            "properties-pdf-reason", "properties-pdf-contact", "properties-pdf-location");
    public static final List<String> INI_CUSTOM_ALLOWED_SECTION_DOCUMENT_SIGNED = Arrays.asList("document-signed-save-activate",
            "document-signed-save-path", "document-signed-save-rename-activate", "document-signed-save-rename-name",
            "document-signed-save-rename-date-format");
    public static final List<String> INI_CUSTOM_ALLOWED_SECTION_LIST = Arrays.asList("list-activate", "list-pending-documents-path",
            "list-signed-documents-path", "list-signed-documents-rename-activate", "list-signed-documents-rename-name",
            "list-signed-documents-rename-date-format", "list-auto-delete", "list-auto-close");

    /* ------- Configuración de firma por defecto ------- */
    public static final boolean DEFAULT_JSIGMODE = false;
    public static final boolean DEFAULT_AUTO_SIGN = false;
    public static final boolean DEFAULT_AUTO_DELETE = false;
    public static final boolean DEFAULT_VIEW_LAST_PAGE = false;
    public static final String DEFAULT_DOCUMENT_PASSWORD = "";
    public static final String DEFAULT_WIDGET_TYPE = "manual";
    public static final float DEFAULT_RATIO = 2.5f;
    public static final float DEFAULT_RATIO_MIN = 1.0f;
    public static final float DEFAULT_RATIO_MAX = 5.0f;
    public static final boolean DEFAULT_SIGN_ALL_PAGES = false;
    public static final int DEFAULT_WIDGET_PAGE = 1;
    public static final int DEFAULT_WIDGET_X = 0;
    public static final int DEFAULT_WIDGET_Y = 0;
    public static final int DEFAULT_WIDGET_GAP_X = 0;
    public static final int DEFAULT_WIDGET_GAP_Y = 0;
    public static final int DEFAULT_WIDGET_WIDTH = 150;
    public static final int DEFAULT_WIDGET_HEIGHT = 60;
    public static final String DEFAULT_WIDGET_TEXT = "";
    public static final String DEFAULT_WIDGET_TEXT_CUSTOM = "";
    public static final String DEFAULT_WIDGET_JPG_B64 = "";
    public static final boolean DEFAULT_WIDGET_EMPTYSIG_ACTIVATE = false;
    public static final String DEFAULT_WIDGET_EMPTYSIG_FILENAME_PDF = "";
    public static final boolean DEFAULT_EMPTYSIG_APP_PDF = false;
    public static final boolean DEFAULT_TRANSPARENT_ACTIVATE = true;
    public static final boolean DEFAULT_CONVERT_BIOMETRIC_DATA = false;
    public static final boolean DEFAULT_TSP_ACTIVATE = false;
    public static final String DEFAULT_TSP_URL = "";
    public static final String DEFAULT_TSP_USER = "";
    public static final String DEFAULT_TSP_PASSWORD = "";
    public static final boolean DEFAULT_TSP_IGNORE_ERROR = false;
    public static final boolean DEFAULT_OCSP_ACTIVATE = false;
    public static final String DEFAULT_OCSP_URL = "";
    public static final String DEFAULT_OCSP_USER = "";
    public static final String DEFAULT_OCSP_PASSWORD = "";
    public static final boolean DEFAULT_OCSP_IGNORE_ERROR = false;
    public static final boolean DEFAULT_PROPERTIES_CERTIFY = false;
    public static final String DEFAULT_PROPERTIES_LOCATION = "";
    public static final String DEFAULT_PROPERTIES_CONTACT = "";
    public static final int DEFAULT_TIPO_ORIGEN_CERT = 0;
    public static final int DEFAULT_TIPO_CARGA_CAS = 0;
    public static final String DEFAULT_ORIGEN_CERT_CA = "";
    public static final String DEFAULT_CASB64 = "";
    public static final boolean DEFAULT_OTP_ACTIVATE = false;
    public static final boolean DEFAULT_OTP_UNICODE = false;
    public static final int DEFAULT_OTP_WINDOWS_SIZE = 3;
    public static final int DEFAULT_OTP_TIME_FOR_RESEND_SMS = 60;

    /* ------- Captura de la firma ------- */
    public static final int DEFAULT_PEN_COLOR = Color.BLUE;
    public static final int DEFAULT_PEN_WIDTH = 5;
    public static final int WIDGET_BACKGROUND = Color.TRANSPARENT;
    public static final long TIME_STEP_VIEW_SIGNATURE = 500;
    public static final long MAX_TIME_SIGNED_VIEW_SIGNATURE = 60000;
    public static final float MAX_HEIGHT_ORIENTATION_PORTRAIT = 0.4f;
    public static final float MAX_HEIGHT_ORIENTATION_LANDSCAPE = 0.6f;
    public static final List<String> COLORPICKER_COLORS = Arrays.asList("#000000", "#0000FF", "#1A237E", "#B71C1C", "#1B5E20");

    /* ------- Encuesta (sin fechas: no se muestra) ------- */
    public static final Date POLL_DATE_FROM = null;
    public static final Date POLL_DATE_TO = null;
}
