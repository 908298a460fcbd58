/*
 * Carries the settings for one signature request as a mutable bean: feature flags, integer
 * positions and selectors, and strings such as a PDF, certificates, credentials and service
 * endpoints. Each setter stores its argument unchanged and each getter returns the stored value,
 * with no validation and no checks between fields. The fields are package-private, so code in
 * ESS.Util can also read and write them directly. Until set, booleans are false, ints are 0 and
 * strings are null, so a caller must set every value it relies on before handing the object on.
 */
package ESS.Util;

public class ConfigurationSignatureESS {

    /**
     * None of these has an initializer, so every flag starts false; for example, a fresh object
     * has tspActivate and ocspActivate both off even after their URLs are filled in.
     */
    boolean tspActivate, tspIgnoreError, ocspActivate, ocspIgnoreError, transparentActivate, activate_pdf_emptysig, app_pdf_empysig, certify, validaCert, convertBiometricData, justSign;
    /**
     * All start at 0; the widget values are plain ints with no unit or range enforced here, so
     * negative or oversized positions are kept exactly as given.
     */
    int tipoCargaCAs, tipoOrigenCert, widgetHeight, widgetWidth, widgetX, widgetY, widgetPage;
    /**
     * All start null; the fields ending in B64 keep the text exactly as the caller supplies it,
     * because nothing in this class encodes or decodes them.
     */
    String casB64, tspURL, tspUser, tspPw, ocspURL, ocspUser, ocspPw, textoCustom, fieldname_pdf_emptysig, reason, location, contact, author,
    pdf, pdfPassword, strpuntosB64, jpgB64, certEncKeyB64, certSignB64, certSignPassword, origenCertCa, license, iniB64;

    public String getLicense() {
        return license;
    }

    /**
     * Like every setter here, it accepts null or empty text without complaint and overwrites the
     * earlier value.
     */
    public void setLicense(String license) {
        this.license = license;
    }

    public String getIniB64() {
        return iniB64;
    }

    public void setIniB64(String iniB64) {
        this.iniB64 = iniB64;
    }

    public int getWidgetPage() {
        return widgetPage;
    }

    /**
     * Any int is accepted, including 0 and negatives; this class does not decide whether pages are
     * counted from 0 or from 1.
     */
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

    public boolean isTspActivate() {
        return tspActivate;
    }

    /**
     * Only the flag changes; the URL, user and password for the same service are set separately,
     * and nothing checks that they are present.
     */
    public void setTspActivate(boolean tspActivate) {
        this.tspActivate = tspActivate;
    }

    public String getTspURL() {
        return tspURL;
    }

    public void setTspURL(String tspURL) {
        this.tspURL = tspURL;
    }

    public String getTspUser() {
        return tspUser;
    }

    public void setTspUser(String tspUser) {
        this.tspUser = tspUser;
    }

    public String getTspPw() {
        return tspPw;
    }

    public void setTspPw(String tspPw) {
        this.tspPw = tspPw;
    }

    public boolean isTspIgnoreError() {
        return tspIgnoreError;
    }

    /**
     * Stored independently of tspActivate, so all four combinations of the two flags can be held.
     */
    public void setTspIgnoreError(boolean tspIgnoreError) {
        this.tspIgnoreError = tspIgnoreError;
    }

    public boolean isOcspActivate() {
        return ocspActivate;
    }

    public void setOcspActivate(boolean ocspActivate) {
        this.ocspActivate = ocspActivate;
    }

    public String getOcspURL() {
        return ocspURL;
    }

    public void setOcspURL(String ocspURL) {
        this.ocspURL = ocspURL;
    }

    public String getOcspUser() {
        return ocspUser;
    }

    public void setOcspUser(String ocspUser) {
        this.ocspUser = ocspUser;
    }

    public String getOcspPw() {
        return ocspPw;
    }

    public void setOcspPw(String ocspPw) {
        this.ocspPw = ocspPw;
    }

    public boolean isOcspIgnoreError() {
        return ocspIgnoreError;
    }

    public void setOcspIgnoreError(boolean ocspIgnoreError) {
        this.ocspIgnoreError = ocspIgnoreError;
    }

    public String getTextoCustom() {
        return textoCustom;
    }

    public void setTextoCustom(String textoCustom) {
        this.textoCustom = textoCustom;
    }

    public boolean isTransparentActivate() {
        return transparentActivate;
    }

    public void setTransparentActivate(boolean transparentActivate) {
        this.transparentActivate = transparentActivate;
    }

    public boolean isActivate_pdf_emptysig() {
        return activate_pdf_emptysig;
    }

    /**
     * activate_pdf_emptysig and app_pdf_empysig are two separate fields; setting one leaves the
     * other unchanged.
     */
    public void setActivate_pdf_emptysig(boolean activate_pdf_emptysig) {
        this.activate_pdf_emptysig = activate_pdf_emptysig;
    }


    public boolean isApp_pdf_empysig() {
        return app_pdf_empysig;
    }

    public void setApp_pdf_empysig(boolean app_pdf_empysig) {
        this.app_pdf_empysig = app_pdf_empysig;
    }


    public String getFieldname_pdf_emptysig() {
        return fieldname_pdf_emptysig;
    }

    public void setFieldname_pdf_emptysig(String fieldname_pdf_emptysig) {
        this.fieldname_pdf_emptysig = fieldname_pdf_emptysig;
    }

    public String getPdf() {
        return pdf;
    }

    /**
     * Replaces the previous value outright; pdf and pdfPassword are independent, so changing the
     * document does not clear an older password.
     */
    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getPdfPassword() {
        return pdfPassword;
    }

    public void setPdfPassword(String pdfPassword) {
        this.pdfPassword = pdfPassword;
    }

    public String getStrpuntosB64() {
        return strpuntosB64;
    }

    public void setStrpuntosB64(String strpuntosB64) {
        this.strpuntosB64 = strpuntosB64;
    }

    public String getCertEncKeyB64() {
        return certEncKeyB64;
    }

    public void setCertEncKeyB64(String certEncKeyB64) {
        this.certEncKeyB64 = certEncKeyB64;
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

    /**
     * Held and returned as an ordinary String, the same reference that was passed in.
     */
    public void setCertSignPassword(String certSignPassword) {
        this.certSignPassword = certSignPassword;
    }

    public String getJpgB64() {
        return jpgB64;
    }

    public void setJpgB64(String jpgB64) {
        this.jpgB64 = jpgB64;
    }

    public String getAuthor() {
        return author;
    }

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

    public String getCasB64() {
        return casB64;
    }

    public void setCasB64(String casB64) {
        this.casB64 = casB64;
    }

    public boolean isCertify() {
        return certify;
    }

    public void setCertify(boolean certify) {
        this.certify = certify;
    }

    public boolean isValidaCert() {
        return validaCert;
    }

    public void setValidaCert(boolean validaCert) {
        this.validaCert = validaCert;
    }

    public int getTipoCargaCAs() {
        return tipoCargaCAs;
    }

    /**
     * Any int is stored; this class defines no set of allowed values, so the meaning of each
     * number lies with the code that reads it.
     */
    public void setTipoCargaCAs(int tipoCargaCAs) {
        this.tipoCargaCAs = tipoCargaCAs;
    }

    public int getTipoOrigenCert() {
        return tipoOrigenCert;
    }

    public void setTipoOrigenCert(int tipoOrigenCert) {
        this.tipoOrigenCert = tipoOrigenCert;
    }

    public String getOrigenCertCa() {
        return origenCertCa;
    }

    public void setOrigenCertCa(String origenCertCa) {
        this.origenCertCa = origenCertCa;
    }

    public boolean isConvertBiometricData() {
        return convertBiometricData;
    }

    public void setConvertBiometricData(boolean convertBiometricData) {
        this.convertBiometricData = convertBiometricData;
    }

    public boolean isJustSign() {
        return justSign;
    }

    /**
     * Defaults to false, like every other flag here.
     */
    public void setJustSign(boolean justSign) {
        this.justSign = justSign;
    }

}
