/*
 * Tracks one trust list source by URL, bundling the parsed XML document, the trust list object
 * built from it, a retrieval log, a validation log, a numeric state and a custom-list flag. The
 * URL constructor creates every owned object, and Destroy releases the URL string and frees both
 * logs, the document and the list. handleXAdESAfterCertificateValidateEvent matches a
 * certificate-validated event handler and copies the validator's internal log into the validation
 * log. State and the custom flag are plain values that callers read and set through the accessors.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.TElXMLDOMDocument;

public class TElTSLManagerItem extends EventSender {

    static {
        fpc_init_typed_consts_helper();
    }

    public TElTSLManagerItem(String aURL, boolean aCustomTSL
    ) {
        super();
        FURL = aURL;
        FXMLDocument = new TElXMLDOMDocument();
        // The trust list is created with a null argument and filled in by callers.
        FTSL = new TElTrustServiceStatusList(null);
        FRetrieveLog = new TElStringList();
        FValidationLog = new TElStringList();
        // State starts at 0 and changes only through setState.
        FState = 0;
        FCustomTSL = aCustomTSL;
    }

    String FURL;
    TElXMLDOMDocument FXMLDocument;
    TElTrustServiceStatusList FTSL;
    TElStringList FRetrieveLog;
    TElStringList FValidationLog;
    int FState;
    boolean FCustomTSL;

    
    
    public static void fpc_init_typed_consts_helper() {

    }

    
    /**
     * This constructor leaves every field null, 0 or false, so the log, document and list getters
     * return null until they are set.
     */
    public TElTSLManagerItem(
            
    ) {
    }
    /**
     * Each field is passed through a one-element array so the release helpers can replace its
     * reference, and the field takes back the array's slot afterwards.
     */
    public void Destroy() {
        {
            String[] __r = new String[]{(String)(FURL)
            };
            SBUtils.releaseString(__r);
            FURL = (String)__r[0];
        }
        {
            Object[] __r = new Object[]{FRetrieveLog
            };
            SBUtils.freeAndNil(__r);
            FRetrieveLog = (TElStringList)__r[0];
        }
        {
            Object[] __r = new Object[]{FValidationLog
            };
            SBUtils.freeAndNil(__r);
            FValidationLog = (TElStringList)__r[0];
        }
        {
            Object[] __r = new Object[]{FXMLDocument
            };
            SBUtils.freeAndNil(__r);
            FXMLDocument = (TElXMLDOMDocument)__r[0];
        }
        {
            Object[] __r = new Object[]{FTSL
            };
            SBUtils.freeAndNil(__r);
            FTSL = (TElTrustServiceStatusList)__r[0];
        }
        super.Destroy();
    }

    public boolean getCustomTSL() {
        return FCustomTSL;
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

    public final void handleXAdESAfterCertificateValidateEvent(
            EventSender sender,
            TElX509Certificate certificate,
            TElX509CertificateValidator validator,
            TSBCertificateValidity validationResult,
            int ValidationResultInfo
    ) {
        // n is the index of the last log line; with an empty log it is -1 and nothing is copied.
        int n = validator.getInternalLogger().getLog().getCount()-1;
        if (n >= 0) {
            int i = -1;
            do {
                i++;
                // Lines are appended after those already in FValidationLog, so repeated events add
                // up rather than replace; the sender, certificate and result arguments are not
                // used.
                FValidationLog.add(validator.getInternalLogger().getLog().getString(i));
            } while (!(n <= i));
        }
    }

    public void setCustomTSL(boolean aValue
    ) {
        FCustomTSL = aValue;
    }

    public void setState(int aValue
    ) {
        FState = aValue;
    }
}
