/*
 * Holds the state of one trust list source: its URL, a parsed XML document, a
 * TElTrustServiceStatusList, retrieval and validation logs, the last download time, a state code
 * and a custom-list flag. The constructor that takes a URL allocates every owned object, and
 * Destroy releases them. handleXAdESAfterCertificateValidateEvent copies a certificate validator's
 * log lines into the validation log.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.TElXMLDOMDocument;

public class TElTSLManagerItem extends DestructibleObject {
    String FURL;
    TElXMLDOMDocument FXMLDocument;
    TElTrustServiceStatusList FTSL;
    TElStringList FRetrieveLog;
    TElStringList FValidationLog;
    Date FLastDownloadTime;
    int FState;
    boolean FCustomTSL;

    /**
     * Releases the URL string, then frees both logs, the document and the TSL in turn, and each
     * field takes whatever value freeAndNil leaves in its one-slot array.
     */
    public void Destroy() {
        String[] tempArray1 = new String[1];
        ArrayHelper.initStrings(tempArray1, 0);
        tempArray1[0] = FURL;
        SBUtils.releaseString(tempArray1);
        FURL = tempArray1[0];
        Object[] tempArray2 = {FRetrieveLog};
        SBUtils.freeAndNil(tempArray2);
        FRetrieveLog = (TElStringList) tempArray2[0];
        Object[] tempArray3 = {FValidationLog};
        SBUtils.freeAndNil(tempArray3);
        FValidationLog = (TElStringList) tempArray3[0];
        Object[] tempArray4 = {FXMLDocument};
        SBUtils.freeAndNil(tempArray4);
        FXMLDocument = (TElXMLDOMDocument) tempArray4[0];
        Object[] tempArray5 = {FTSL};
        SBUtils.freeAndNil(tempArray5);
        FTSL = (TElTrustServiceStatusList) tempArray5[0];
        super.Destroy();
    }

    public boolean getCustomTSL() {
        return FCustomTSL;
    }

    public Date getLastDownloadTime() {
        return FLastDownloadTime;
    }

    public TElStringList getRetrieveLog() {
        return FRetrieveLog;
    }

    public int getState() {
        return FState;
    }

    public TElTrustServiceStatusList getTSL() {
        return FTSL;
    }

    public String getURL() {
        return FURL;
    }

    public TElStringList getValidationLog() {
        return FValidationLog;
    }

    public TElXMLDOMDocument getXMLDocument() {
        return FXMLDocument;
    }

    public void setCustomTSL(boolean value) {
        FCustomTSL = value;
    }

    public void setLastDownloadTime(Date value) {
        FLastDownloadTime = value;
    }

    public void setState(int value) {
        FState = value;
    }

    public TElTSLManagerItem(String lURL, boolean CustomTSL) {
        FURL = lURL;
        FXMLDocument = new TElXMLDOMDocument();
        // The TSL is built with a null argument.
        FTSL = new TElTrustServiceStatusList(null);
        FRetrieveLog = new TElStringList();
        FValidationLog = new TElStringList();
        // The download time starts at SBDateUtils' empty date-time value and the state starts at
        // 0.
        FLastDownloadTime = SBDateUtils.emptyDateTime();
        FState = 0;
        FCustomTSL = CustomTSL;
    }

    /**
     * Leaves the URL, document, TSL and both logs unset; only the URL constructor allocates them.
     */
    public TElTSLManagerItem() {
        super();
    }

    /**
     * Appends each line of the validator's internal log to FValidationLog, in order; the other
     * parameters are not read. Lines build up across calls because nothing clears the log here,
     * and FValidationLog must exist.
     */
    public final void handleXAdESAfterCertificateValidateEvent(DestructibleObject Sender, TElX509Certificate Certificate, TElX509CertificateValidator Validator, TSBCertificateValidity Validity, int ValidityProblems) {
        int I;

        I = 0;
        // The line count is read once before the loop, so only the lines present at the start are
        // copied.
        int stop = Validator.getInternalLogger().getLog().getCount() - 1;
        if (I <= stop) {
            do {
                FValidationLog.add(Validator.getInternalLogger().getLog().getString(I));
                I++;
            }
            while (!(I > stop));
        }
    }


    protected byte[] FHash;

    static {
        fpc_init_typed_consts_helper();

    }

    public static void fpc_init_typed_consts_helper() {
    }

}
