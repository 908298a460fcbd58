/*
 * Holds the settings for one signing operation and turns them into the request object that the ESS
 * signing library takes. The usual order is: build the object with a Context; call
 * loadConfigurationDefault to copy stored values in through the static Configuration getters;
 * optionally call the update methods, which override single fields only when a SharedPreferences
 * key exists; set per-document values such as setPdfPathCache; then call convertConfigSignESS. The
 * jsigmode flag changes which image, point data and encryption key reach the request. Many fields
 * are never loaded here and hold Java defaults until their setters run.
 */
package com.symedor.signply.Configuration;

import ESS.Util.ConfigurationSignatureESS;

import android.content.Context;
import android.content.SharedPreferences;

import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.R;

public class ConfigurationSignature {

    /**
     * Set only by the one-argument constructor and read only by loadConfigurationDefault. After
     * the no-argument constructor it stays null, and loadConfigurationDefault then passes null to
     * every Configuration getter.
     */
    private Context context;

    private String license;
    private String iniB64;
    private String pdfPassword;
    /**
     * When true, convertConfigSignESS sends null point data and a null encryption key, uses the
     * stored widgetJpgB64 in place of the caller's image, and sets justSign on the request.
     */
    private boolean jsigmode;
    /**
     * widgetType, widgetText, the gaps, ratio and sign-all-pages flag are loaded but never copied
     * into the ESS request, so other code reads them only through the getters.
     */
    private String widgetType;
    private boolean emptysigActivate;
    private String emptysigFilenamePdf;
    private String widgetText;
    private int widgetGapX;
    private int widgetGapY;
    private int widgetPage;
    private int widgetX;
    private int widgetY;
    /**
     * Declared float, but updateRatioFromPreferences stores an int, so a ratio read from
     * preferences is always whole; a stored 3 becomes 3.0f.
     */
    private float widgetRatio;
    private boolean widgetSignAllPages;
    private int widgetWidth;
    private int widgetHeight;
    private String widgetCustomText;
    private String widgetJpgB64;
    private boolean tspActivate;
    private String tspUrl;
    private String tspUser;
    private String tspPassword;
    private boolean tspIgnoreError;
    /**
     * Also drives setValidaCert in convertConfigSignESS, so turning OCSP on or off also changes
     * certificate validation in the request.
     */
    private boolean ocspActivate;
    private String ocspUrl;
    private String ocspUser;
    private String ocspPassword;
    private boolean ocspIgnoreError;
    private String author;
    private String reason;
    private String contact;
    private String location;
    private boolean certify;
    /**
     * certSignB64 and certSignPassword are sent in both modes, unlike certEncKeyB64, which is
     * dropped when jsigmode is true.
     */
    private String certSignB64;
    private String certSignPassword;
    private String certEncKeyB64;
    private boolean autoSign;
    private boolean autoDelete;
    private boolean viewLastPage;
    private boolean otpActivate;
    /**
     * Of the OTP fields, loadConfigurationDefault fills only otpActivate, otpWindowsSize and
     * otpUnicode; the others stay null or 0 until their setters are called.
     */
    private int otpWindowsSize;
    private int otpSystemSms;
    private String otpUser;
    private String otpPassword;
    private String otpFrom;
    private boolean otpUnicode;
    private String otpText;
    private String otpSendTo;
    /**
     * None of the fields from here to description are filled by loadConfigurationDefault, so they
     * hold null, false or 0 until a caller uses their setters.
     */
    private boolean documentSignedSaveActivate;
    private String documentSignedSavePath;
    private boolean documentSignedSaveRenameActivate;
    private String documentSignedSaveRenameName;
    private String documentSignedSaveRenameDateFormat;
    private boolean listActivate;
    private String listPendingDocumentPath;
    private String listSignedDocumentPath;
    private boolean listSignedDocumentsRenameActivate;
    private String listSignedDocumentsRenameName;
    private String listSignedDocumentsRenameDateFormat;
    private boolean listAutoDelete;
    private boolean listAutoClose;
    private String saveDocumentSignedPath;
    private String saveDocumentSignedName;
    private String pathDocumentDevice;
    private String documentName;
    /**
     * Sent as the request's PDF by convertConfigSignESS; if it is not set first, the request gets
     * null.
     */
    private String pdfPathCache;

    /**
     * Not read by any method in this class; these values are only reachable through their
     * accessors.
     */
    private String identifier;
    private String from;
    private String title;
    private String description;

    /**
     * Keeps the Context so loadConfigurationDefault can later read the stored configuration.
     */
    public ConfigurationSignature(Context context){
        this.context = context;
    }

    /**
     * Leaves context null. Callers using this form fill fields through setters, or call
     * updateInformationFromPreferences, which takes its own Context.
     */
    public ConfigurationSignature(){
    }

    /**
     * Overwrites 43 fields with values from the Configuration getters. Call it before the update
     * methods and setters, because running it again replaces any value they set. Fields such as
     * pdfPathCache and the document and list settings are untouched, so a reload keeps them.
     */
    public void loadConfigurationDefault(){
        license = Configuration.getLicense(context);
        iniB64 = Configuration.getIniESS(context);
        pdfPassword = Configuration.getPdfPassword(context);
        jsigmode = Configuration.getJSigMode(context);
        widgetType = Configuration.getWidgetType(context);
        emptysigActivate = Configuration.getWidgetEmptysigActivate(context);
        emptysigFilenamePdf = Configuration.getWidgetEmptysigFilenamePDF(context);
        widgetText = Configuration.getWidgetText(context);
        widgetGapX = Configuration.getWidgetGapX(context);
        widgetGapY = Configuration.getWidgetGapY(context);
        widgetPage = Configuration.getWidgetPage(context);
        widgetX = Configuration.getWidgetX(context);
        widgetY = Configuration.getWidgetY(context);
        widgetRatio = Configuration.getRatio(context);
        widgetSignAllPages = Configuration.getSignAllPages(context);
        widgetWidth = Configuration.getWidgetWidth(context);
        widgetHeight = Configuration.getWidgetHeight(context);
        widgetCustomText = Configuration.getWidgetTextCustom(context);
        widgetJpgB64 = Configuration.getWidgetJpgB64(context);
        tspActivate = Configuration.getTspActivate(context);
        tspUrl = Configuration.getTspUrl(context);
        tspUser = Configuration.getTspUser(context);
        tspPassword = Configuration.getTspPassword(context);
        tspIgnoreError = Configuration.getTspIgnoreError(context);
        ocspActivate = Configuration.getOcspActivate(context);
        ocspUrl = Configuration.getOcspUrl(context);
        ocspUser = Configuration.getOcspUser(context);
        ocspPassword = Configuration.getOcspPassword(context);
        ocspIgnoreError = Configuration.getOcspIgnoreError(context);
        author = Configuration.getPropertiesAuthor(context);
        reason = Configuration.getPropertiesReason(context);
        contact = Configuration.getPropertiesContact(context);
        location = Configuration.getPropertiesLocation(context);
        certify = Configuration.getPropertiesCertify(context);
        certSignB64 = Configuration.getCertificateSignB64(context);
        certSignPassword = Configuration.getCertificateSingPassword(context);
        certEncKeyB64 = Configuration.getCertificateEncKeyB64(context);
        autoSign = Configuration.getAutoSign(context);
        autoDelete = Configuration.getAutoDelete(context);
        viewLastPage = Configuration.getViewLastPage(context);
        otpActivate = Configuration.getOtpActivate(context);
        otpWindowsSize = Configuration.getOtpWindowsSize(context);
        otpUnicode = Configuration.getOtpUnicode(context);
    }

    /**
     * Uses the Context passed in, not the field, so it works after either constructor. Each of the
     * four keys is checked with contains, so a missing key leaves the loaded value unchanged
     * instead of putting in the resource or Ctes fallback. Because contains has already returned
     * true, the fallback given to getString matters only if the key is removed between the two
     * calls.
     */
    public void updateInformationFromPreferences(Context context,SharedPreferences sharedPreferences){
        if(sharedPreferences.contains("info-user-author")){
            this.author=sharedPreferences.getString("info-user-author",context.getString(R.string.default_author));
        }
        if(sharedPreferences.contains("info-user-reason")){
            this.reason = sharedPreferences.getString("info-user-reason",context.getString(R.string.default_reason));
        }
        if(sharedPreferences.contains("info-user-location")){
            // Location and contact fall back to Ctes constants, while author and reason fall back
            // to string resources, which is why a Context is needed here.
            this.location = sharedPreferences.getString("info-user-location",Ctes.DEFAULT_PROPERTIES_LOCATION);
        }
        if(sharedPreferences.contains("info-user-contact")){
            this.contact = sharedPreferences.getString("info-user-contact",Ctes.DEFAULT_PROPERTIES_CONTACT);
        }
    }

    /**
     * getInt throws ClassCastException if the key holds a non-int value. The fallback casts
     * DEFAULT_RATIO to int, so any fractional part would be dropped; a default of 1.5 would give
     * 1.
     */
    public void updateRatioFromPreferences(SharedPreferences sharedPreferences){
        if(sharedPreferences.contains("signature-capture-ratio")){
            this.widgetRatio = sharedPreferences.getInt("signature-capture-ratio", (int) Ctes.DEFAULT_RATIO);
        }
    }

    /**
     * Only replaces widgetSignAllPages when the key exists; otherwise the value from
     * loadConfigurationDefault or a setter stays.
     */
    public void updateSignAllPages(SharedPreferences sharedPreferences){
        if(sharedPreferences.contains("signature-sign-all-pages")){
            this.widgetSignAllPages = sharedPreferences.getBoolean("signature-sign-all-pages", Ctes.DEFAULT_SIGN_ALL_PAGES);
        }
    }

    /**
     * Changes only tspActivate. The TSP URL, user, password and ignore-error flag keep their
     * loaded values, so enabling TSP here relies on loadConfigurationDefault having filled them.
     */
    public void updateTspFromPreferences(SharedPreferences sharedPreferences){
        if(sharedPreferences.contains("tsp-activate")){
            this.tspActivate = sharedPreferences.getBoolean("tsp-activate", Ctes.DEFAULT_TSP_ACTIVATE);
        }
    }

    /**
     * Builds a new ConfigurationSignatureESS on every call and does not change this object.
     * strPuntosB64 and jpgB64 are used only when jsigmode is false. Trace with jsigmode true:
     * point data null, encryption key null, image widgetJpgB64, justSign true. With jsigmode
     * false: the caller's points and image, the stored certEncKeyB64, and justSign false.
     */
    public ConfigurationSignatureESS convertConfigSignESS(String strPuntosB64, String jpgB64){
        ConfigurationSignatureESS configurationSignatureESS = new ConfigurationSignatureESS();
        configurationSignatureESS.setLicense(license);
        configurationSignatureESS.setIniB64(iniB64);
        configurationSignatureESS.setWidgetPage(widgetPage);
        configurationSignatureESS.setWidgetX(widgetX);
        configurationSignatureESS.setWidgetY(widgetY);
        configurationSignatureESS.setWidgetWidth(widgetWidth);
        configurationSignatureESS.setWidgetHeight(widgetHeight);
        configurationSignatureESS.setTspActivate(tspActivate);
        configurationSignatureESS.setTspURL(tspUrl);
        configurationSignatureESS.setTspUser(tspUser);
        configurationSignatureESS.setTspPw(tspPassword);
        configurationSignatureESS.setTspIgnoreError(tspIgnoreError);
        configurationSignatureESS.setOcspActivate(ocspActivate);
        configurationSignatureESS.setOcspURL(ocspUrl);
        configurationSignatureESS.setOcspUser(ocspUser);
        configurationSignatureESS.setOcspPw(ocspPassword);
        configurationSignatureESS.setOcspIgnoreError(ocspIgnoreError);
        configurationSignatureESS.setTextoCustom(widgetCustomText);
        // Transparency, the empty-signature app PDF, the CA data and the certificate origin come
        // from Ctes constants, so no field or setter of this class can change them per request.
        configurationSignatureESS.setTransparentActivate(Ctes.DEFAULT_TRANSPARENT_ACTIVATE);
        configurationSignatureESS.setActivate_pdf_emptysig(emptysigActivate);
        configurationSignatureESS.setApp_pdf_empysig(Ctes.DEFAULT_EMPTYSIG_APP_PDF);
        configurationSignatureESS.setFieldname_pdf_emptysig(emptysigFilenamePdf);
        // pdfPathCache has to be set before this call, because loadConfigurationDefault never
        // fills it.
        configurationSignatureESS.setPdf(pdfPathCache);
        configurationSignatureESS.setPdfPassword(pdfPassword);
        // Three separate checks of the same flag decide point data, encryption key and image. A
        // new jsigmode-dependent value needs its own branch to keep the two modes consistent.
        if(jsigmode){
            configurationSignatureESS.setStrpuntosB64(null);
        }else{
            configurationSignatureESS.setStrpuntosB64(strPuntosB64);
        }
        if(jsigmode){
            configurationSignatureESS.setCertEncKeyB64(null);
        }else{
            configurationSignatureESS.setCertEncKeyB64(certEncKeyB64);
        }
        // The signing certificate and its password are sent whatever the mode.
        configurationSignatureESS.setCertSignB64(certSignB64);
        configurationSignatureESS.setCertSignPassword(certSignPassword);
        // In jsigmode the caller's jpgB64 argument is ignored, even when it is non-null.
        if(jsigmode){
            configurationSignatureESS.setJpgB64(widgetJpgB64);
        }else{
            configurationSignatureESS.setJpgB64(jpgB64);
        }
        configurationSignatureESS.setAuthor(author);
        configurationSignatureESS.setReason(reason);
        configurationSignatureESS.setContact(contact);
        configurationSignatureESS.setLocation(location);
        configurationSignatureESS.setCasB64(Ctes.DEFAULT_CASB64);
        configurationSignatureESS.setCertify(certify);
        // Certificate validation follows ocspActivate, not a separate setting.
        configurationSignatureESS.setValidaCert(ocspActivate);
        configurationSignatureESS.setTipoCargaCAs(Ctes.DEFAULT_TIPO_CARGA_CAS);
        configurationSignatureESS.setTipoOrigenCert(Ctes.DEFAULT_TIPO_ORIGEN_CERT);
        configurationSignatureESS.setOrigenCertCa(Ctes.DEFAULT_ORIGEN_CERT_CA);
        configurationSignatureESS.setConvertBiometricData(Ctes.DEFAULT_CONVERT_BIOMETRIC_DATA);
        // Sends the same jsigmode flag, so the library gets the mode that chose the branches
        // above.
        configurationSignatureESS.setJustSign(jsigmode);
        return configurationSignatureESS;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getIniB64() {
        return iniB64;
    }

    public void setIniB64(String iniB64) {
        this.iniB64 = iniB64;
    }

    public String getPdfPassword() {
        return pdfPassword;
    }

    public void setPdfPassword(String pdfPassword) {
        this.pdfPassword = pdfPassword;
    }

    /**
     * Read this before calling convertConfigSignESS to know whether the point data and image
     * arguments will be used at all.
     */
    public boolean isJsigmode() {
        return jsigmode;
    }

    /**
     * Changing this after loading changes which point data, encryption key and image
     * convertConfigSignESS sends, without touching the stored values.
     */
    public void setJsigmode(boolean jsigmode) {
        this.jsigmode = jsigmode;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }

    public boolean isEmptysigActivate() {
        return emptysigActivate;
    }

    public void setEmptysigActivate(boolean emptysigActivate) {
        this.emptysigActivate = emptysigActivate;
    }

    public String getEmptysigFilenamePdf() {
        return emptysigFilenamePdf;
    }

    public void setEmptysigFilenamePdf(String emptysigFilenamePdf) {
        this.emptysigFilenamePdf = emptysigFilenamePdf;
    }

    public String getWidgetText() {
        return widgetText;
    }

    public void setWidgetText(String widgetText) {
        this.widgetText = widgetText;
    }

    public int getWidgetGapX() {
        return widgetGapX;
    }

    public void setWidgetGapX(int widgetGapX) {
        this.widgetGapX = widgetGapX;
    }

    public int getWidgetGapY() {
        return widgetGapY;
    }

    public void setWidgetGapY(int widgetGapY) {
        this.widgetGapY = widgetGapY;
    }

    public int getWidgetPage() {
        return widgetPage;
    }

    public void setWidgetPage(int widgetPage) {
        this.widgetPage = widgetPage;
    }

    public int getWidgetX() {
        return widgetX;
    }

    public void setWidgetX(int widgetX) {
        this.widgetX = widgetX;
    }

    public int getWidgetY() {
        return widgetY;
    }

    public void setWidgetY(int widgetY) {
        this.widgetY = widgetY;
    }

    public float getWidgetRatio() {
        return widgetRatio;
    }

    /**
     * Accepts fractional values, unlike updateRatioFromPreferences, which can only store whole
     * numbers.
     */
    public void setWidgetRatio(float widgetRatio) {
        this.widgetRatio = widgetRatio;
    }

    public boolean isWidgetSignAllPages() {
        return widgetSignAllPages;
    }

    public void setWidgetSignAllPages(boolean widgetSignAllPages) {
        this.widgetSignAllPages = widgetSignAllPages;
    }

    public int getWidgetWidth() {
        return widgetWidth;
    }

    public void setWidgetWidth(int widgetWidth) {
        this.widgetWidth = widgetWidth;
    }

    public int getWidgetHeight() {
        return widgetHeight;
    }

    public void setWidgetHeight(int widgetHeight) {
        this.widgetHeight = widgetHeight;
    }

    public String getWidgetCustomText() {
        return widgetCustomText;
    }

    public void setWidgetCustomText(String widgetCustomText) {
        this.widgetCustomText = widgetCustomText;
    }

    public String getWidgetJpgB64() {
        return widgetJpgB64;
    }

    public void setWidgetJpgB64(String widgetJpgB64) {
        this.widgetJpgB64 = widgetJpgB64;
    }

    public boolean isTspActivate() {
        return tspActivate;
    }

    /**
     * updateTspFromPreferences also writes this flag; whichever runs last wins.
     */
    public void setTspActivate(boolean tspActivate) {
        this.tspActivate = tspActivate;
    }

    public String getTspUrl() {
        return tspUrl;
    }

    public void setTspUrl(String tspUrl) {
        this.tspUrl = tspUrl;
    }

    public String getTspUser() {
        return tspUser;
    }

    public void setTspUser(String tspUser) {
        this.tspUser = tspUser;
    }

    public String getTspPassword() {
        return tspPassword;
    }

    public void setTspPassword(String tspPassword) {
        this.tspPassword = tspPassword;
    }

    public boolean isTspIgnoreError() {
        return tspIgnoreError;
    }

    public void setTspIgnoreError(boolean tspIgnoreError) {
        this.tspIgnoreError = tspIgnoreError;
    }

    public boolean isOcspActivate() {
        return ocspActivate;
    }

    public void setOcspActivate(boolean ocspActivate) {
        this.ocspActivate = ocspActivate;
    }

    public String getOcspUrl() {
        return ocspUrl;
    }

    public void setOcspUrl(String ocspUrl) {
        this.ocspUrl = ocspUrl;
    }

    public String getOcspUser() {
        return ocspUser;
    }

    public void setOcspUser(String ocspUser) {
        this.ocspUser = ocspUser;
    }

    public String getOcspPassword() {
        return ocspPassword;
    }

    public void setOcspPassword(String ocspPassword) {
        this.ocspPassword = ocspPassword;
    }

    public boolean isOcspIgnoreError() {
        return ocspIgnoreError;
    }

    public void setOcspIgnoreError(boolean ocspIgnoreError) {
        this.ocspIgnoreError = ocspIgnoreError;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * updateInformationFromPreferences also writes author, reason, contact and location when their
     * keys exist, so call setters after it if they should take precedence.
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isCertify() {
        return certify;
    }

    public void setCertify(boolean certify) {
        this.certify = certify;
    }

    public String getCertSignB64() {
        return certSignB64;
    }

    public void setCertSignB64(String certSignB64) {
        this.certSignB64 = certSignB64;
    }

    public String getCertSignPassword() {
        return certSignPassword;
    }

    public void setCertSignPassword(String certSignPassword) {
        this.certSignPassword = certSignPassword;
    }

    public String getCertEncKeyB64() {
        return certEncKeyB64;
    }

    /**
     * Sent to the request only when jsigmode is false; in jsigmode the value is kept but not sent.
     */
    public void setCertEncKeyB64(String certEncKeyB64) {
        this.certEncKeyB64 = certEncKeyB64;
    }

    public boolean isAutoSign() {
        return autoSign;
    }

    public void setAutoSign(boolean autoSign) {
        this.autoSign = autoSign;
    }

    public boolean isAutoDelete() {
        return autoDelete;
    }

    public void setAutoDelete(boolean autoDelete) {
        this.autoDelete = autoDelete;
    }

    public boolean isViewLastPage() {
        return viewLastPage;
    }

    public void setViewLastPage(boolean viewLastPage) {
        this.viewLastPage = viewLastPage;
    }

    public boolean isOtpActivate() {
        return otpActivate;
    }

    public void setOtpActivate(boolean otpActivate) {
        this.otpActivate = otpActivate;
    }

    public int getOtpWindowsSize() {
        return otpWindowsSize;
    }

    public void setOtpWindowsSize(int otpWindowsSize) {
        this.otpWindowsSize = otpWindowsSize;
    }

    /**
     * Never filled by loadConfigurationDefault, so it reads 0 until set here.
     */
    public int getOtpSystemSms() {
        return otpSystemSms;
    }

    public void setOtpSystemSms(int otpSystemSms) {
        this.otpSystemSms = otpSystemSms;
    }

    public String getOtpUser() {
        return otpUser;
    }

    public void setOtpUser(String otpUser) {
        this.otpUser = otpUser;
    }

    public String getOtpPassword() {
        return otpPassword;
    }

    public void setOtpPassword(String otpPassword) {
        this.otpPassword = otpPassword;
    }

    public String getOtpFrom() {
        return otpFrom;
    }

    public void setOtpFrom(String otpFrom) {
        this.otpFrom = otpFrom;
    }

    public boolean isOtpUnicode() {
        return otpUnicode;
    }

    public void setOtpUnicode(boolean otpUnicode) {
        this.otpUnicode = otpUnicode;
    }

    public String getOtpText() {
        return otpText;
    }

    public void setOtpText(String otpText) {
        this.otpText = otpText;
    }

    public String getOtpSendTo() {
        return otpSendTo;
    }

    public void setOtpSendTo(String otpSendTo) {
        this.otpSendTo = otpSendTo;
    }

    public boolean isDocumentSignedSaveActivate() {
        return documentSignedSaveActivate;
    }

    /**
     * The document-save and list settings below are plain storage; no method in this class reads
     * them.
     */
    public void setDocumentSignedSaveActivate(boolean documentSignedSaveActivate) {
        this.documentSignedSaveActivate = documentSignedSaveActivate;
    }

    public String getDocumentSignedSavePath() {
        return documentSignedSavePath;
    }

    public void setDocumentSignedSavePath(String documentSignedSavePath) {
        this.documentSignedSavePath = documentSignedSavePath;
    }

    public boolean isDocumentSignedSaveRenameActivate() {
        return documentSignedSaveRenameActivate;
    }

    public void setDocumentSignedSaveRenameActivate(boolean documentSignedSaveRenameActivate) {
        this.documentSignedSaveRenameActivate = documentSignedSaveRenameActivate;
    }

    public String getDocumentSignedSaveRenameName() {
        return documentSignedSaveRenameName;
    }

    public void setDocumentSignedSaveRenameName(String documentSignedSaveRenameName) {
        this.documentSignedSaveRenameName = documentSignedSaveRenameName;
    }

    public String getDocumentSignedSaveRenameDateFormat() {
        return documentSignedSaveRenameDateFormat;
    }

    public void setDocumentSignedSaveRenameDateFormat(String documentSignedSaveRenameDateFormat) {
        this.documentSignedSaveRenameDateFormat = documentSignedSaveRenameDateFormat;
    }

    public boolean isListActivate() {
        return listActivate;
    }

    public void setListActivate(boolean listActivate) {
        this.listActivate = listActivate;
    }

    public String getListPendingDocumentPath() {
        return listPendingDocumentPath;
    }

    public void setListPendingDocumentPath(String listPendingDocumentPath) {
        this.listPendingDocumentPath = listPendingDocumentPath;
    }

    public String getListSignedDocumentPath() {
        return listSignedDocumentPath;
    }

    public void setListSignedDocumentPath(String listSignedDocumentPath) {
        this.listSignedDocumentPath = listSignedDocumentPath;
    }

    public boolean isListSignedDocumentsRenameActivate() {
        return listSignedDocumentsRenameActivate;
    }

    public void setListSignedDocumentsRenameActivate(boolean listSignedDocumentsRenameActivate) {
        this.listSignedDocumentsRenameActivate = listSignedDocumentsRenameActivate;
    }

    public String getListSignedDocumentsRenameName() {
        return listSignedDocumentsRenameName;
    }

    public void setListSignedDocumentsRenameName(String listSignedDocumentsRenameName) {
        this.listSignedDocumentsRenameName = listSignedDocumentsRenameName;
    }

    public String getListSignedDocumentsRenameDateFormat() {
        return listSignedDocumentsRenameDateFormat;
    }

    public void setListSignedDocumentsRenameDateFormat(String listSignedDocumentsRenameDateFormat) {
        this.listSignedDocumentsRenameDateFormat = listSignedDocumentsRenameDateFormat;
    }

    public boolean isListAutoDelete() {
        return listAutoDelete;
    }

    public void setListAutoDelete(boolean listAutoDelete) {
        this.listAutoDelete = listAutoDelete;
    }

    public boolean isListAutoClose() {
        return listAutoClose;
    }

    public void setListAutoClose(boolean listAutoClose) {
        this.listAutoClose = listAutoClose;
    }

    public String getSaveDocumentSignedPath() {
        return saveDocumentSignedPath;
    }

    /**
     * saveDocumentSignedPath and saveDocumentSignedName are not sent to the ESS request; callers
     * handle them through these accessors.
     */
    public void setSaveDocumentSignedPath(String saveDocumentSignedPath) {
        this.saveDocumentSignedPath = saveDocumentSignedPath;
    }

    public String getSaveDocumentSignedName() {
        return saveDocumentSignedName;
    }

    public void setSaveDocumentSignedName(String saveDocumentSignedName) {
        this.saveDocumentSignedName = saveDocumentSignedName;
    }

    public String getPathDocumentDevice() {
        return pathDocumentDevice;
    }

    public void setPathDocumentDevice(String pathDocumentDevice) {
        this.pathDocumentDevice = pathDocumentDevice;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getPdfPathCache() {
        return pdfPathCache;
    }

    /**
     * Must be called before convertConfigSignESS, which passes this value to setPdf.
     */
    public void setPdfPathCache(String pdfPathCache) {
        this.pdfPathCache = pdfPathCache;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * identifier, from, title and description are set and read only through these accessors.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
