/*
 * Keeps a cache of trusted service status lists fetched by URL and uses them to decide whether the
 * service behind a certificate is trusted or qualified, now or at a given moment. Each item moves
 * through numbered states. downloadTSL gets data from the OnDownloadTSL handler or over HTTP and
 * parses it (states 1 to 4). validateTSL checks the XML signature (state 5) and then trust in the
 * signer, ending in 6 (untrusted) or 7 (trusted). internalPreloadTSL and updateTSLs drive items
 * through these steps, and getQualifiedStatusEx preloads national lists for the certificate's
 * countries and scans loaded items for the first trusted match. The three item lists, the
 * aggregate logs and the list-of-lists certificate store are shared state guarded by FSynchronizer
 * read/write locking, and lock and unlock expose its write side to callers.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.XML.SBXMLUtils;

public class TElTrustedListManager extends TSBBaseObject 
{
    /**
     * When true, downloadTSL accepts only data supplied through the OnDownloadTSL handler and
     * makes no HTTP request. isTrustedCertificate and findCACertificate set it for the length of
     * one query and restore the previous value afterward.
     */
    boolean FOfflineMode;
    /**
     * Handler slots fire only when their method is set. The public getters and setters exchange
     * deep copies, so the stored event object is never handed out or replaced by reference.
     */
    TSBTSLManagerErrorEvent FOnError = new TSBTSLManagerErrorEvent();
    TSBTSLManagerHTTPErrorEvent FOnHTTPError = new TSBTSLManagerHTTPErrorEvent();
    TSBTSLManagerDownloadTSLEvent FOnDownloadTSL = new TSBTSLManagerDownloadTSLEvent();
    TSBTSLManagerStoreTSLEvent FOnStoreTSL = new TSBTSLManagerStoreTSLEvent();
    /**
     * Primary lists. getItemByURL, getEULOTLItem, getCount, getItem and the search in
     * getQualifiedStatusEx look only here, never at pivots or outdated items.
     */
    ArrayList FItems;
    /**
     * Lists that updateTSLs moved out of FItems after their next-update time passed. Their FHash
     * values let downloadTSL reject a locally supplied copy with identical content and let
     * updateTSLs avoid keeping two items with the same content.
     */
    ArrayList FOutdatedItems;
    /**
     * Lists named by .xml scheme information URIs of a list of lists whose signer was not in the
     * known certificate store. validateTSL loads and validates them so that they can extend
     * FEULOTLCerts.
     */
    ArrayList FPivotItems;
    /**
     * Read/write lock over the item lists. Readers call waitToRead, writers call waitToWrite, and
     * every path releases the lock with done() in a finally block.
     */
    TElSharedResource FSynchronizer;
    /**
     * Aggregate logs, rebuilt lazily by getRetrieveLog and getValidationLog from the per-item
     * logs. downloadTSL and clear empty them, which makes the next getter call rebuild them.
     */
    TElStringList FRetrieveLog;
    TElStringList FValidationLog;
    /**
     * Null until getEULOTLCertificates creates it with the built-in certificates. validateTSL adds
     * certificates taken from a trusted list of lists, and clear frees it so that the next call
     * starts over.
     */
    TElCustomCertStorage FEULOTLCerts;
    /**
     * Used whenever a call passes null for the validator or client. The FOwn flags below record
     * that the lazy getter created the object, so setters and Destroy free only those, never
     * caller-supplied ones.
     */
    TElX509CertificateValidator FCertificateValidator;
    TElHTTPSClient FHTTPClient;
    boolean FOwnCertificateValidator;
    boolean FOwnHTTPClient;
    
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Linear search of FPivotItems under a read lock for the first item whose URL equals AURL
     * exactly (String.equals, case-sensitive). Returns null when there is none. It is static, with
     * the manager reached through ctx.owner, and the finally releases the lock on the early return
     * as well.
     */
    public static final TElTSLManagerItem getPivotItemByURL(final TrustedListManagerContext ctx, final String AURL)
    {
        TElTSLManagerItem result;
        int i;
        ctx.owner.FSynchronizer.waitToRead();
        try
        {
            result = null;
            i = 0;
            while (ctx.owner.FPivotItems.getCount() > i)
            {
                TElTSLManagerItem item =  (TElTSLManagerItem)(ctx.owner.FPivotItems.getItem(i));
                if (item.getURL().equals(AURL))
                {
                    result = item;
                    return result;
                }
                i++;
            }
        }
        finally
        {
            ctx.owner.FSynchronizer.done();
        }
        return result;
    }
    
    
    /**
     * Starts with empty item lists and logs. The validator, HTTP client and certificate store stay
     * null until their getters create them on first use.
     */
    public TElTrustedListManager()
    {
        super();
        FItems = new ArrayList();
        FOutdatedItems = new ArrayList();
        FPivotItems = new ArrayList();
        FSynchronizer = new TElSharedResource();
        FRetrieveLog = new TElStringList();
        FValidationLog = new TElStringList();
        FEULOTLCerts = null;
        FCertificateValidator = null;
        FHTTPClient = null;
        FOwnCertificateValidator = false;
        FOwnHTTPClient = false;
    }
    
    /**
     * The message goes to the debug dumper when one is active at any level above zero, then to the
     * OnError handler if one is set. Nothing is thrown, so each caller decides on its own whether
     * to continue or return.
     */
    public final void doError(int errorCode, String errorMessage)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                "DoError", errorMessage);
        if (FOnError.method.method != null)
            FOnError.invoke(this, errorCode, errorMessage);
    }
    
    /**
     * Returns the first item in FItems whose scheme information has the list-of-lists TSL type
     * URI, or null. Pivot and outdated items are not searched, and the read lock is released in
     * finally on the early return.
     */
    public final TElTSLManagerItem getEULOTLItem()
    {
        TElTSLManagerItem result;
        int i;
        FSynchronizer.waitToRead();
        try
        {
            result = null;
            i = 0;
            while (FItems.getCount() > i)
            {
                TElTSLManagerItem item =  (TElTSLManagerItem)(FItems.getItem(i));
                if (item.getTSL().getSchemeInformation().getTSLType().equals("http://uri.etsi.org/TrstSvc/TrustedList/TSLType/EUlistofthelists"))
                {
                    result = item;
                    return result;
                }
                i++;
            }
        }
        finally
        {
            FSynchronizer.done();
        }
        return result;
    }
    
    /**
     * Exact, case-sensitive URL match over FItems only. Because pivots are kept separately, the
     * same URL can be present in FPivotItems and FItems at the same time.
     */
    public final TElTSLManagerItem getItemByURL(final String AURL)
    {
        TElTSLManagerItem result;
        int i;
        FSynchronizer.waitToRead();
        try
        {
            result = null;
            i = 0;
            while (FItems.getCount() > i)
            {
                TElTSLManagerItem item =  (TElTSLManagerItem)(FItems.getItem(i));
                if (item.getURL().equals(AURL))
                {
                    result = item;
                    return result;
                }
                i++;
            }
        }
        finally
        {
            FSynchronizer.done();
        }
        return result;
    }
    
    /**
     * Uses the default lists only, the manager's own client and validator, and an empty validation
     * moment, so the current service status is read. It returns just the status URI, which stays
     * at the result's default when no service matched.
     */
    public final String getQualifiedStatus(TElX509Certificate ACert)
    {
        return getQualifiedStatusEx(ACert, true, null, null, null, SBDateUtils.emptyDateTime()).ServiceStatus;
    }
    
    /**
     * Same as the six-argument form with an empty validation moment, which means service history
     * is never consulted.
     */
    public final TElTSLManagerQualifiedStatusExResult getQualifiedStatusEx(TElX509Certificate ACert, boolean AUseDefaultTSLs, TElStringList ACustomTSLs, TElHTTPSClient AHTTPClient, TElX509CertificateValidator ACertificateValidator)
    {
        return getQualifiedStatusEx(ACert, AUseDefaultTSLs, ACustomTSLs, AHTTPClient, ACertificateValidator, SBDateUtils.emptyDateTime());
    }
    
    /**
     * Event handler that sets any certificate's validity to cvOk without looking at the
     * certificate.
     */
    public final void handleEmptyCertificateValidate(DestructibleObject sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Result)
    {
        Result.Validity = TSBCertificateValidity.cvOk;
    }
    
    /**
     * Finds or creates the FItems entry for AURL and advances it through internalPreloadTSLItem
     * under the write lock. A null or empty URL does nothing, and failures are reported through
     * doError with code 0 instead of being thrown. Only when the item ends in state 7 and ARecurse
     * is set are the lists it points to loaded, with the same flags. Walks stop because a trusted
     * item that is revisited returns before the recursion, and untrusted items never recurse.
     */
    public final void internalPreloadTSL(String AURL, TElHTTPSClient AHTTPClient, TElX509CertificateValidator ACertificateValidator, boolean ACustomTSL,  boolean ARecurse, boolean AValidateSigningCertificate)
    {
        TElTSLManagerItem item;
        if(AURL == null || AURL.length() == 0)
            return;
        
        item = null;
        try
        {
            FSynchronizer.waitToWrite();
            try
            {
                item = getItemByURL(AURL);
                if (item == null)
                {
                    item = new TElTSLManagerItem(AURL, ACustomTSL);
                    FItems.add(item);
                }
                else
                {
                    // On an existing item the custom flag can only be cleared here. A call with
                    // ACustomTSL false marks it non-custom, and a call with true leaves the stored
                    // flag unchanged.
                    if (ACustomTSL == false)
                        item.setCustomTSL(ACustomTSL);
                    // Returning here skips both reloading and the recursion below, because the
                    // return leaves the whole method. The finally still releases the lock.
                    if (item.getState() == 7)
                        return;
                }
                internalPreloadTSLItem(item, AHTTPClient, ACertificateValidator, ACustomTSL, AValidateSigningCertificate);
            }
            finally
            {
                FSynchronizer.done();
            }
        }
        catch (java.lang.Exception e)
        {
            // Any exception from lookup, download or validation ends up here with code 0. The item
            // keeps whatever state it had reached and stays in FItems.
            doError(0, e.getMessage());
        }
        // Recursion runs after the write lock is released, and only non-PDF pointers are followed.
        // Each child keeps ACustomTSL and AValidateSigningCertificate, with recursion always on.
        if (item != null && item.getState() == 7 && ARecurse == true)
        {
            int i;
            i = 0;
            while(item.getTSL().getSchemeInformation().getPointersToOtherTSL().getCount() > i)
            {
                TElTSLOtherTSLPointer tmpOtherTSLPointer = item.getTSL().getSchemeInformation().getPointersToOtherTSL().getOtherTSLPointer(i);
                if (!tmpOtherTSLPointer.getAdditionalInformation().getMimeType().equals("application/pdf"))
                    internalPreloadTSL(tmpOtherTSLPointer.getTSLLocation(), AHTTPClient, ACertificateValidator, ACustomTSL,
                            true, AValidateSigningCertificate);
                i++;
            }
        }
    }
    
    /**
     * Loads the built-in list-of-lists URL as a non-custom list, following its pointers, using the
     * manager's own client and validator.
     */
    public final void preloadDefaultTSLs()
    {
        internalPreloadTSL("https://ec.europa.eu/tools/lotl/eu-lotl.xml", null, null, false, true, false);
    }
    
    /**
     * Loads AURL as a custom list and follows its pointers. internalPreloadTSLItem may still
     * switch signer certificate validation on for it.
     */
    public final void preloadTSL(String AURL)
    {
        internalPreloadTSL(AURL, null, null, true, true, false);
    }
    
    /**
     * Refresh using the manager's own HTTP client and validator.
     */
    public final void updateTSLs()
    {
        updateTSLs(null, null);
    }
    
    /**
     * Advances an item through the trust checks by state. From 4 it verifies the XML signature and
     * moves to 5. A non-custom item in 5 is then settled by list-of-lists rules, ending in 7 or 6.
     * Only a custom item in 5 reaches the signer certificate check, and only when
     * AValidateSigningCertificate is set. Each outcome adds a line to the item's validation log,
     * and failures return rather than throw unless the default exception handler asks to rethrow.
     * A null item does nothing.
     */
    public final void validateTSL(TElTSLManagerItem AItem, TElHTTPSClient AHTTPClient, TElX509CertificateValidator ACertificateValidator, boolean AValidateSigningCertificate)
    {
        TrustedListManagerContext ctx = new TrustedListManagerContext();
        int i;
        TSBXAdESValidity sbxadesValidity;
        TSBTSLXMLSignatureValidationStatus sbtslsigstatus;
        boolean pivotAdded;
        TElXAdESVerifier processor;
        
        pivotAdded = false;
        sbxadesValidity = TSBXAdESValidity.xsvInvalid;
        sbtslsigstatus = TSBTSLXMLSignatureValidationStatus.txvsUnknown;
        
        
        ctx.owner = this;
        if (AItem == null)
            return;
        
        // State 4 is set by downloadTSL once the list has parsed, so only freshly parsed items
        // have their signature checked. Items already in 5 skip straight to the trust rules.
        if (AItem.getState() == 4)
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] ss = new String[1];
                ArrayHelper.initStrings(ss, 0);
                ss[0] = "";
                ArrayHelper.concatTo("Validating TrustedList from ", AItem.getURL(), ss);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                        "ValidateTSL", ss[0]);
            }
            // Cleared first so the item's validation log covers only this run.
            AItem.getValidationLog().clear();
            
            String[] logLine = new String[1];
            ArrayHelper.initStrings(logLine, 0);
            logLine[0] = "";
            ArrayHelper.concatTo("Validating TrustedList from ", AItem.getURL(), logLine);
            AItem.getValidationLog().add(logLine[0]);
            if (AItem.getTSL().getXMLSignature() == null)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                            "ValidateTSL", "TrustedList does not contain a signature");
                AItem.getValidationLog().add("TrustedList does not contain a signature");
                return;
            }
            // The signer certificate step further down casts the processor to TElXAdESVerifier. A
            // signature without that processor is therefore rejected here, and the item stays in
            // state 4.
            if (!(AItem.getTSL().getXMLSignature().getXAdESProcessor() instanceof TElXAdESVerifier))
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                            "ValidateTSL", "TrustedList does not contain a XAdES signature");
                AItem.getValidationLog().add("TrustedList does not contain a XAdES signature");
                return;
            }
            try
            {
                sbtslsigstatus = AItem.getTSL().getXMLSignature().validate();
            }
            catch (java.lang.Exception e)
            {
                doError(e);
                AItem.getValidationLog().add(formatException(e, "Failed to validate TrustedList signature"));
                // When defaultExceptionHandler returns true the exception propagates. Otherwise
                // the item stays in state 4 and the method returns after logging.
                if (SBBaseClasses.defaultExceptionHandler(e, ctx.owner.getInternalObjectID()))
                    throw e;
                return;
            }
            // Ordinal 1 is the only accepted status. Every other value, including the initial
            // txvsUnknown, leaves the item in state 4.
            if (sbtslsigstatus.fpcOrdinal() != 1)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                            "ValidateTSL", "TrustedList contain an invalid signature");
                AItem.getValidationLog().add("TrustedList contain an invalid signature");
                return;
            }
            if (AItem.getTSL().getXMLSignature().getSignerCertificate() == null)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                            "ValidateTSL", "No signing certificate");
                AItem.getValidationLog().add("No signing certificate");
                return;
            }
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                        "ValidateTSL", "TrustedList signature validated successfully");
            AItem.getValidationLog().add("TrustedList signature validated successfully");
            // State 5 means the signature is verified but trust in the signer is not yet decided.
            // getQualifiedStatusEx searches items in this state too, and validates them on a
            // match.
            AItem.setState(5);
        }
        // Every non-custom item in state 5 returns somewhere inside this block. A list of lists, a
        // generic EU list and any other type all end in 7 or 6 here, so none of them reaches the
        // signer certificate check below.
        if (AItem.getState() == 5 && AItem.getCustomTSL() == false)
        {
            if (AItem.getTSL().getSchemeInformation().getTSLType().equals("http://uri.etsi.org/TrstSvc/TrustedList/TSLType/EUlistofthelists"))
            {
                // The first call to getEULOTLCertificates builds the store from the built-in
                // certificates. Matching is done by the store's contains method.
                if (ctx.owner.getEULOTLCertificates().contains(AItem.getTSL().getXMLSignature().getSignerCertificate()))
                {
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                "ValidateTSL", "Signing certificate is EU LOTL certificate");
                    // A trusted list of lists copies the certificates from every non-PDF pointer
                    // with territory EU into FEULOTLCerts. A later list of lists signed by one of
                    // them then passes the check above, even though it is not among the built-in
                    // certificates.
                    AItem.setState(7);
                    AItem.getValidationLog().add("Signing certificate is EU LOTL certificate");
                    i = 0;
                    while (AItem.getTSL().getSchemeInformation().getPointersToOtherTSL().getCount() > i)
                    {
                        TElTSLOtherTSLPointer tmpOtherTSLPointer = AItem.getTSL().getSchemeInformation().getPointersToOtherTSL().getOtherTSLPointer(i);
                        if (!tmpOtherTSLPointer.getAdditionalInformation().getMimeType().equals("application/pdf") &&
                                tmpOtherTSLPointer.getAdditionalInformation().getSchemeTerritory().equals("EU"))
                            for (int j = 0; j < tmpOtherTSLPointer.getServiceDigitalIdentities().getCount(); j++)
                                for (int k = 0; k < tmpOtherTSLPointer.getServiceDigitalIdentities().getServiceDigitalIdentity(j).getCount(); k++)
                                {
                                    TElX509Certificate cert = tmpOtherTSLPointer.getServiceDigitalIdentities().getServiceDigitalIdentity(j).getDigitalIdentity(k).getX509Certificate();
                                    if (cert != null && !(ctx.owner.FEULOTLCerts.contains(cert)))
                                        ctx.owner.FEULOTLCerts.add(cert, true);
                                }
                        i++;
                    }
                    return;
                }
                else
                {
                    // The signer is not known, so scheme information URIs are tried as pivot
                    // lists. The loop breaks at the first URI not ending in .xml. Example: for
                    // URIs a.xml, b.pdf, c.xml, only a.xml is considered.
                    for (int i10 = 0; i10 < AItem.getTSL().getSchemeInformation().getSchemeInformationURI().getCount(); i10++)
                    {
                        String tmpURI = AItem.getTSL().getSchemeInformation().getSchemeInformationURI().getURI(i10).getURI();
                        if (!SBStrUtils.stringEndsWith(tmpURI, ".xml"))
                            break;
                        // A URI already in FPivotItems is not loaded again and does not set
                        // pivotAdded. The retry below therefore runs only when this call added at
                        // least one new pivot.
                        if (getPivotItemByURL(ctx, tmpURI) == null)
                        {
                            TElTSLManagerItem pivotItem = new TElTSLManagerItem(tmpURI, false);
                            ctx.owner.FPivotItems.add(pivotItem);
                            // Each pivot is loaded as a non-custom list without signer validation.
                            // Since internalPreloadTSLItem calls validateTSL, each pivot is judged
                            // by these same list-of-lists rules and can add certificates to
                            // FEULOTLCerts if trusted.
                            ctx.owner.internalPreloadTSLItem(pivotItem, AHTTPClient, ACertificateValidator, false, false);
                            pivotAdded = true;
                        }
                    }
                    // After new pivots load, pivots left in state 6 are reset to 5 and validated
                    // again, followed by AItem itself. This lets certificates added by a trusted
                    // pivot satisfy the contains check at the top. The retry of AItem cannot come
                    // back here, because all its .xml URIs up to the break now exist as pivots, so
                    // pivotAdded stays false and it falls through to state 6 if still unknown.
                    if (pivotAdded)
                    {
                        i = 0;
                        while (ctx.owner.FPivotItems.getCount() > i)
                        {
                            TElTSLManagerItem tpItem =  (TElTSLManagerItem)(ctx.owner.FPivotItems.getItem(i));
                            if (tpItem.getState() == 6)
                                tpItem.setState(5);
                            if (tpItem.getState() == 5)
                                ctx.owner.validateTSL(tpItem, AHTTPClient, ACertificateValidator, AValidateSigningCertificate);
                            i++;
                        }
                        if (AItem.getState() == 6)
                            AItem.setState(5);
                        if (AItem.getState() != 5)
                            return;
                        ctx.owner.validateTSL(AItem, AHTTPClient, ACertificateValidator, AValidateSigningCertificate);
                        return;
                    }
                }
            }
            // A generic EU list is trusted only when a trusted list of lists has a pointer whose
            // TSL location equals this item's URL exactly and whose digital identities contain a
            // certificate equal to the signer.
            if (AItem.getTSL().getSchemeInformation().getTSLType().equals("http://uri.etsi.org/TrstSvc/TrustedList/TSLType/EUgeneric"))
            {
                TElTSLManagerItem eulotlItem = ctx.owner.getEULOTLItem();
                // Without a loaded and trusted list of lists the item falls through to state 6.
                if (eulotlItem != null && eulotlItem.getState() == 7)
                {
                    i = 0;
                    while (eulotlItem.getTSL().getSchemeInformation().getPointersToOtherTSL().getCount() > i)
                    {
                        TElTSLOtherTSLPointer tmpOtherTSLPointer = eulotlItem.getTSL().getSchemeInformation().getPointersToOtherTSL().getOtherTSLPointer(i);
                        if (tmpOtherTSLPointer.getTSLLocation().equals(AItem.getURL()))
                        {
                            for (int j = 0; j < tmpOtherTSLPointer.getServiceDigitalIdentities().getCount(); j++)
                                for (int k = 0; k < tmpOtherTSLPointer.getServiceDigitalIdentities().getServiceDigitalIdentity(j).getCount(); k++)
                                {
                                    TElX509Certificate cert = tmpOtherTSLPointer.getServiceDigitalIdentities().getServiceDigitalIdentity(j).getDigitalIdentity(k).getX509Certificate();
                                    if (cert != null && cert.equals(AItem.getTSL().getXMLSignature().getSignerCertificate()))
                                    {
                                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                                    "ValidateTSL", "Signing certificate found in the EU LOTL");
                                        AItem.setState(7);
                                        AItem.getValidationLog().add("Signing certificate found in the EU LOTL");
                                        return;
                                    }
                                }
                        }
                        i++;
                    }
                }
            }
            // Reached when no rule established trust. State 6 means the signature is valid but the
            // signer is not trusted, and getQualifiedStatusEx skips items in this state.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                        "ValidateTSL", "Signing certificate not found in the EU LOTL");
            AItem.setState(6);
            AItem.getValidationLog().add("Signing certificate not found in the EU LOTL");
            return;
        }
        // Only custom items still in state 5 get past these two checks, because every non-custom
        // item in state 5 returned above.
        if (AValidateSigningCertificate == false)
            return;
        if (AItem.getState() != 5)
            return;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                    "ValidateTSL", "Validating signing certificate");
        // State 6 is set before verification and remains if verification throws or fails. Only a
        // valid result raises the item to 7.
        AItem.setState(6);
        AItem.getValidationLog().add("Validating signing certificate");
        processor = (TElXAdESVerifier)(AItem.getTSL().getXMLSignature().getXAdESProcessor());
        // Routes the verifier's after-certificate-validate event to the item's method of the given
        // name and parameter types, so the item takes part in each certificate decision during
        // verification.
        processor.setOnAfterCertificateValidate(new TSBXAdESAfterCertificateValidateEvent(AItem, "handleXAdESAfterCertificateValidateEvent", new Class[] {DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidator.class, TSBCertificateValidity.class, int.class}));
        // The validator passed in does the chain checks. It is either the caller's validator or
        // the manager's lazily created default.
        processor.setCertificateValidator(ACertificateValidator);
        try
        {
            // Only the Validity field of the verification result is kept.
            sbxadesValidity = processor.validate(null, true, false, false).Validity;
        }
        catch (java.lang.Exception e)
        {
            doError(e);
            AItem.getValidationLog().add(formatException(e, "Failed to validate signing certificate"));
            if (SBBaseClasses.defaultExceptionHandler(e, ctx.owner.getInternalObjectID()))
                throw e;
            return;
        }
        // Ordinal 2 is the only accepted validity. Any other value leaves the item in state 6,
        // with the reason in its validation log.
        if (sbxadesValidity.fpcOrdinal() != 2)
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                        "ValidateTSL", "Signing certificate is invalid");
            AItem.getValidationLog().add("Signing certificate is invalid");
            return;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                    "ValidateTSL", "Signing certificate is valid");
        AItem.setState(7);
        AItem.getValidationLog().add("Signing certificate is valid");
    }
    
    /**
     * AOwner is not used. This behaves exactly like the no-argument constructor.
     */
    public TElTrustedListManager(TSBBaseObject AOwner) 
    {
        this();
    }
    
    /**
     * The dumper receives the whole exception. An EObnoRixError contributes its own error code,
     * while any other exception is reported with code 0. Both cases then go through doError(int,
     * String), which fires OnError.
     */
    public final void doError(final java.lang.Exception exception)
    {
        int errCode;
        String errText;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                "DoError", exception);
        if (!(exception instanceof EObnoRixError))
        {
            errCode = 0;
            errText = exception.getMessage();
        }
        else
        {
            errCode = ((EObnoRixError)exception).getErrorCode();
            errText = exception.getMessage();
        }
        doError(errCode, errText);
    }
    
    /**
     * Returns only the status URI and uses no validation moment.
     */
    public final String getQualifiedStatus(TElX509Certificate ACert, boolean AUseDefaultTSLs, TElStringList ACustomTSLs, TElHTTPSClient AHTTPClient, TElX509CertificateValidator ACertificateValidator)
    {
        return getQualifiedStatusEx(ACert, AUseDefaultTSLs, ACustomTSLs, AHTTPClient, ACertificateValidator, SBDateUtils.emptyDateTime()).ServiceStatus;
    }
    
    /**
     * Finds the trust service covering ACert and reports its status. It refreshes the lists,
     * builds the country codes from issuer and subject, preloads matching national lists and any
     * new custom URLs, then scans FItems in order under a read lock. It stops at the first
     * in-scope, trusted list that covers the certificate. A null certificate, or default lists off
     * with no custom URLs, returns an empty result. Its Trusted and Qualified flags are set only
     * by the status rules near the end.
     */
    public final TElTSLManagerQualifiedStatusExResult getQualifiedStatusEx(TElX509Certificate ACert, boolean AUseDefaultTSLs, TElStringList ACustomTSLs, TElHTTPSClient AHTTPClient, TElX509CertificateValidator ACertificateValidator, java.util.Date AValidationMoment)
    {
        ValidationMomentContext ctx = new ValidationMomentContext();
        TElTSLManagerQualifiedStatusExResult result;
        TElHTTPSClient currentHTTPClient;
        TElX509CertificateValidator currentCertificateValidator;
        TElStringList preparedCountries;
        int i;
        boolean processItem;
        Object findResult;
        TElTSPFindResult bestResultTSPFindResult;
        TElTSLTSPType tsp;
        TElTSLTSPService tspService;
        TElTSLServiceHistoryInstance tspServiceHistoryInstance;
        
        
        ctx.ValidationMoment = AValidationMoment;
        result =  new TElTSLManagerQualifiedStatusExResult();
        if (ACert != null)
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] ss = new String[1];
                ArrayHelper.initStrings(ss, 0);
                ss[0] = "";
                ArrayHelper.concatTo("Obtaining qualified status for certificate ", ACert.getSubjectRDN().saveToDNString(), ss);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                        "GetQualifiedStatusEx", ss[0]);
                String[] ss1 = new String[1];
                ArrayHelper.initStrings(ss1, 0);
                ss1[0] = "";
                ArrayHelper.concatTo("UseDefaultTSLs: ", SBUtils.sbBoolToStr(AUseDefaultTSLs), ss1);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                        "GetQualifiedStatusEx", ss1[0]);
                String[] ss2 = new String[1];
                ArrayHelper.initStrings(ss2, 0);
                ss2[0] = "";
                ArrayHelper.concatTo("CustomTSLs: ", ACustomTSLs != null ? ACustomTSLs.getText() : "", ss2);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                        "GetQualifiedStatusEx", ss2[0]);
            }
            // Nothing could be in scope, so the method returns before any refresh or download.
            if (!AUseDefaultTSLs && (ACustomTSLs == null || ACustomTSLs.getCount() == 0))
                return result;
            // Null arguments fall back to the manager's own lazily created client and validator,
            // and the same pair is passed to every load and validation below.
            if (AHTTPClient != null)
                currentHTTPClient = AHTTPClient;
            else
                currentHTTPClient = getHTTPClient();
            if (ACertificateValidator != null)
                currentCertificateValidator = ACertificateValidator;
            else
                currentCertificateValidator = getCertificateValidator();
            // Refreshing first retries half-finished downloads and replaces lists whose next
            // update has passed before the search begins.
            updateTSLs(currentHTTPClient, currentCertificateValidator);
            preparedCountries = new TElStringList();
            try
            {
                String tmpCountry;
                String subjectCountry;
                // The issuer's country is added first, followed by its alternatives, and the
                // subject's country with its alternatives is appended only when it differs.
                // Example: issuer CZ and subject CZ give [CZ, SK]. Issuer IT and subject FR give
                // [IT, IE, RO, FR].
                tmpCountry = ACert.getIssuerRDN().getFirstStringValueByOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY));
                preparedCountries.add(tmpCountry);
                addAlternativeCountries(ctx, preparedCountries, tmpCountry);
                subjectCountry = ACert.getSubjectRDN().getFirstStringValueByOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY));
                if (0 != ArrayHelper.compareStrings(tmpCountry, subjectCountry))
                {
                    preparedCountries.add(subjectCountry);
                    addAlternativeCountries(ctx, preparedCountries, subjectCountry);
                }
                // If no list of lists is loaded yet, it is loaded here without recursion, so only
                // the national lists matching the prepared countries are fetched in the loop
                // below.
                if (AUseDefaultTSLs)
                {
                    TElTSLManagerItem eulotlItem = getEULOTLItem();
                    if (eulotlItem == null)
                    {
                        internalPreloadTSL("https://ec.europa.eu/tools/lotl/eu-lotl.xml", currentHTTPClient, currentCertificateValidator, false, false, true);
                        eulotlItem = getEULOTLItem();
                    }
                    // Only a trusted list of lists is used to find national lists. Each non-PDF
                    // pointer whose territory equals any prepared country, ignoring case, is
                    // loaded once, with recursion.
                    if (eulotlItem != null && eulotlItem.getState() == 7)
                    {
                        i = 0;
                        while (eulotlItem.getTSL().getSchemeInformation().getPointersToOtherTSL().getCount() > i)
                        {
                            TElTSLOtherTSLPointer tmpOtherTSLPointer = eulotlItem.getTSL().getSchemeInformation().getPointersToOtherTSL().getOtherTSLPointer(i);
                            if (0 == ArrayHelper.compareStrings(tmpOtherTSLPointer.getAdditionalInformation().getMimeType(), "application/pdf"))
                            {
                                i++;
                                continue;
                            }
                            String territory = tmpOtherTSLPointer.getAdditionalInformation().getSchemeTerritory();
                            for (int j = 0; j < preparedCountries.getCount(); j++)
                                if (SBStrUtils.stringEqualsIgnoreCase(preparedCountries.getString(j), territory))
                                {
                                    String tslLocation = tmpOtherTSLPointer.getTSLLocation();
                                    // URLs already in FItems are skipped whatever their state.
                                    // Items stuck in states 1 or 2 have just been retried by
                                    // updateTSLs.
                                    if (getItemByURL(tslLocation) == null)
                                        internalPreloadTSL(tslLocation, currentHTTPClient, currentCertificateValidator, false, true, false);
                                    break;
                                }
                            i++;
                        }
                    }
                }
                // Custom URLs not yet in FItems are loaded as custom lists with recursion. An
                // existing item keeps its current flags and state.
                if (ACustomTSLs != null)
                    for (int j = 0; j < ACustomTSLs.getCount(); j++)
                    {
                        TElTSLManagerItem customItem = getItemByURL(ACustomTSLs.getString(j));
                        if (customItem == null)
                            internalPreloadTSL(ACustomTSLs.getString(j), currentHTTPClient, currentCertificateValidator, true, true, false);
                    }
                // The scan holds the read lock, and validateTSL is called inside it for matching
                // items in state 5.
                FSynchronizer.waitToRead();
                try
                {
                    bestResultTSPFindResult = null;
                    itemsLoop:
                    for (int j = 0; j < FItems.getCount(); j++)
                    {
                        TElTSLManagerItem tPItem =  (TElTSLManagerItem)(FItems.getItem(j));
                        // Only lists with a verified signature (5) or established trust (7) are
                        // searched. Failed, partial and untrusted lists are ignored.
                        if (tPItem.getState() != 7 && tPItem.getState() != 5)
                            continue;
                        processItem = false;
                        // Scope rule: a non-custom list counts only when default lists are on and
                        // its scheme territory matches a prepared country, ignoring case. A custom
                        // list counts only when its exact URL appears in ACustomTSLs.
                        if (tPItem.getCustomTSL() == false)
                        {
                            if (AUseDefaultTSLs)
                            {
                                String schemeTerritory = tPItem.getTSL().getSchemeInformation().getSchemeTerritory();
                                for (int f = 0; f < preparedCountries.getCount(); f++)
                                    if (SBStrUtils.stringEqualsIgnoreCase(preparedCountries.getString(f), schemeTerritory))
                                    {
                                        processItem = true;
                                        break;
                                    }
                            }
                        }
                        else
                        {
                            if (ACustomTSLs != null && ACustomTSLs.indexOf(tPItem.getURL()) >= 0)
                                processItem = true;
                        }
                        if (processItem != true)
                            continue;
                        // The result is null when no service covers the certificate, a single
                        // TElTSPFindResult when one does, and an ArrayList of them when several
                        // do.
                        findResult = tPItem.getTSL().findTSPService(ACert);
                        if (findResult == null)
                            continue;
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        {
                            String[] ss = new String[1];
                            ArrayHelper.initStrings(ss, 0);
                            ss[0] = "";
                            ArrayHelper.concatTo("Found qualified status in TL: ", tPItem.getURL(), ss);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                    "GetQualifiedStatusEx", ss[0]);
                        }
                        // A matching list in state 5 is validated now with signer checks enabled.
                        // A non-custom list may end in 6, and any list not in 7 afterward is
                        // skipped.
                        if (tPItem.getState() == 5)
                            validateTSL(tPItem, currentHTTPClient, currentCertificateValidator, true);
                        if (tPItem.getState() != 7)
                            continue;
                        // With several candidates, selectBestTSPFindResult picks the index,
                        // preferring a matched candidate whose status applies at the moment.
                        if ((findResult instanceof TElTSPFindResult))
                            bestResultTSPFindResult = (TElTSPFindResult)(findResult);
                        else if ((findResult instanceof ArrayList))
                            bestResultTSPFindResult = (TElTSPFindResult)(((ArrayList)(findResult)).getItem(selectBestTSPFindResult(ctx, (ArrayList)(findResult))));
                        tsp = bestResultTSPFindResult.getTSP();
                        tspService = bestResultTSPFindResult.getTSPService();
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        {
                            if(tsp.getTSPInformation().getTSPName().getCount() > 0)
                            {
                                String[] ss = new String[1];
                                ArrayHelper.initStrings(ss, 0);
                                ss[0] = "";
                                String[] parts = new String[4];
                                ArrayHelper.initStrings(parts, 0);
                                parts[0] = "TSPName[";
                                parts[1] = tsp.getTSPInformation().getTSPName().getName(0).getLanguage();
                                parts[2] = "]: ";
                                parts[3] = tsp.getTSPInformation().getTSPName().getName(0).getValue();
                                ArrayHelper.concatAllTo(ss, parts);
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                        "GetQualifiedStatusEx", ss[0]);
                            }
                            if(tspService.getServiceInformation().getServiceName().getCount() > 0)
                            {
                                String[] ss = new String[1];
                                ArrayHelper.initStrings(ss, 0);
                                ss[0] = "";
                                String[] parts = new String[4];
                                ArrayHelper.initStrings(parts, 0);
                                parts[0] = "ServiceName[";
                                parts[1] = tspService.getServiceInformation().getServiceName().getName(0).getLanguage();
                                parts[2] = "]: ";
                                parts[3] = tspService.getServiceInformation().getServiceName().getName(0).getValue();
                                ArrayHelper.concatAllTo(ss, parts);
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                        "GetQualifiedStatusEx", ss[0]);
                            }
                            String[] ss = new String[1];
                            ArrayHelper.initStrings(ss, 0);
                            ss[0] = "";
                            ArrayHelper.concatTo("ServiceTypeIdentifier: ", tspService.getServiceInformation().getServiceTypeIdentifier(), ss);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                    "GetQualifiedStatusEx", ss[0]);
                            String[] ss1 = new String[1];
                            ArrayHelper.initStrings(ss1, 0);
                            ss1[0] = "";
                            ArrayHelper.concatTo("IsQualifiedTrustService: ", SBUtils.sbBoolToStr(tspService.getServiceInformation().isQualifiedTrustService()), ss1);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                    "GetQualifiedStatusEx", ss1[0]);
                            String[] ss2 = new String[1];
                            ArrayHelper.initStrings(ss2, 0);
                            ss2[0] = "";
                            ArrayHelper.concatTo("IsNonQualifiedTrustService: ", SBUtils.sbBoolToStr(tspService.getServiceInformation().isNonQualifiedTrustService()), ss2);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                    "GetQualifiedStatusEx", ss2[0]);
                            String[] ss3 = new String[1];
                            ArrayHelper.initStrings(ss3, 0);
                            ss3[0] = "";
                            ArrayHelper.concatTo("IsNationalTrustService: ", SBUtils.sbBoolToStr(tspService.getServiceInformation().isNationalTrustService()), ss3);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                    "GetQualifiedStatusEx", ss3[0]);
                        }
                        // The current status starts after the validation moment: take the first earlier history instance
                        if (!SBDateUtils.isEmptyDateTime(ctx.ValidationMoment) && SBDateUtils.dateTimeCompare(ctx.ValidationMoment, tspService.getServiceInformation().getStatusStartingTime()) < 0)
                        {
                            // History instances are checked in stored order, and the first one
                            // that started at or before the moment is used. break itemsLoop ends
                            // the whole search there. If none qualifies, continue moves on to the
                            // next list and leaves result unchanged.
                            for (int f = 0; f < tspService.getServiceHistory().getCount(); f++)
                            {
                                tspServiceHistoryInstance = tspService.getServiceHistory().getServiceHistoryInstance(f);
                                if (SBDateUtils.dateTimeCompare(ctx.ValidationMoment, tspServiceHistoryInstance.getStatusStartingTime()) >= 0)
                                {
                                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                                    {
                                        String[] ss = new String[1];
                                        ArrayHelper.initStrings(ss, 0);
                                        ss[0] = "";
                                        ArrayHelper.concatTo("HistoryInstance.ServiceStatus: ", tspServiceHistoryInstance.getServiceStatus(), ss);
                                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                                "GetQualifiedStatusEx", ss[0]);
                                    }
                                    result.TSL = tPItem.getTSL();
                                    result.TSP = tsp;
                                    result.TSPService = tspService;
                                    result.HistoryInstance = tspServiceHistoryInstance;
                                    result.ServiceStatus = tspServiceHistoryInstance.getServiceStatus();
                                    // Qualified is set only for a qualified service whose status
                                    // is granted. Trusted copies the matched flag in that case,
                                    // and also for a granted non-qualified service or a national
                                    // service recognised at national level. Any other status still
                                    // fills TSL, TSP, service and status but leaves both flags
                                    // false.
                                    if (tspService.getServiceInformation().isQualifiedTrustService() && SBStrUtils.stringEquals(tspServiceHistoryInstance.getServiceStatus(), "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted"))
                                    {
                                        result.Trusted = bestResultTSPFindResult.getMatched();
                                        result.Qualified = true;
                                    }
                                    else if ((tspService.getServiceInformation().isNonQualifiedTrustService() && SBStrUtils.stringEquals(tspServiceHistoryInstance.getServiceStatus(), "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted")) ||
                                            (tspService.getServiceInformation().isNationalTrustService() && SBStrUtils.stringEquals(tspServiceHistoryInstance.getServiceStatus(), "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel")))
                                        result.Trusted = bestResultTSPFindResult.getMatched();
                                    break itemsLoop;
                                }
                            }
                            continue;
                        }
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        {
                            String[] ss = new String[1];
                            ArrayHelper.initStrings(ss, 0);
                            ss[0] = "";
                            ArrayHelper.concatTo("ServiceStatus: ", tspService.getServiceInformation().getServiceStatus(), ss);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                    "GetQualifiedStatusEx", ss[0]);
                        }
                        // No moment was given, or the current status already applies at it. The
                        // service's current status is reported, and HistoryInstance stays unset.
                        result.TSL = tPItem.getTSL();
                        result.TSP = tsp;
                        result.TSPService = tspService;
                        result.ServiceStatus = tspService.getServiceInformation().getServiceStatus();
                        if (tspService.getServiceInformation().isQualifiedTrustService() && SBStrUtils.stringEquals(tspService.getServiceInformation().getServiceStatus(), "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted"))
                        {
                            result.Trusted = bestResultTSPFindResult.getMatched();
                            result.Qualified = true;
                        }
                        else if ((tspService.getServiceInformation().isNonQualifiedTrustService() && SBStrUtils.stringEquals(tspService.getServiceInformation().getServiceStatus(), "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted")) ||
                                (tspService.getServiceInformation().isNationalTrustService() && SBStrUtils.stringEquals(tspService.getServiceInformation().getServiceStatus(), "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel")))
                            result.Trusted = bestResultTSPFindResult.getMatched();
                        // The search ends at the first list that matched and is trusted, whatever
                        // status it reports, so later lists are never consulted.
                        break;
                    }
                }
                finally
                {
                    FSynchronizer.done();
                }
            }
            finally
            {
                // The country list is freed even when a preload or the search throws.
                Object[] os = {preparedCountries};
                SBUtils.freeAndNil(os);
            }
        }
        return result;
    }
    
    /**
     * Like the parameterless form, but with the caller's client, validator and signer validation
     * flag.
     */
    public final void preloadDefaultTSLs(TElHTTPSClient AHTTPClient, TElX509CertificateValidator ACertificateValidator, boolean AValidateSigningCertificate)
    {
        internalPreloadTSL("https://ec.europa.eu/tools/lotl/eu-lotl.xml", AHTTPClient, ACertificateValidator, false, true, AValidateSigningCertificate);
    }
    
    /**
     * Like the one-argument form, but with the caller's client, validator and signer validation
     * flag.
     */
    public final void preloadTSL(String AURL, TElHTTPSClient AHTTPClient, TElX509CertificateValidator ACertificateValidator, boolean AValidateSigningCertificate)
    {
        internalPreloadTSL(AURL, AHTTPClient, ACertificateValidator, true, true, AValidateSigningCertificate);
    }
    
    /**
     * Under the write lock, walks FItems. Items left in state 1 or 2 are reset to 0 and loaded
     * again. Loaded items (5, 6, 7) whose next update has arrived are removed from FItems and kept
     * in FOutdatedItems unless an outdated item has the same hash, and each of their distribution
     * points is loaded with the item's custom flag and recursion on.
     */
    public final void updateTSLs(TElHTTPSClient AHTTPClient, TElX509CertificateValidator ACertificateValidator)
    {
        TElHTTPSClient currentHTTPClient;
        TElX509CertificateValidator currentCertificateValidator;
        java.util.Date moment;
        TElStringList distPoints;
        
        
        if (AHTTPClient != null)
            currentHTTPClient = AHTTPClient;
        else
            currentHTTPClient = getHTTPClient();
        if (ACertificateValidator != null)
            currentCertificateValidator = ACertificateValidator;
        else
            currentCertificateValidator = getCertificateValidator();
        // Now is read once in UTC, so every item in this pass is judged against the same instant.
        moment = SBDateUtils.dateTimeUtcNow();
        distPoints = new TElStringList();
        try
        {
            FSynchronizer.waitToWrite();
            try
            {
                int i = 0;
                // The index advances only when the current item stays. After removeAt, the same
                // index already holds the next item.
                while (i < FItems.getCount())
                {
                    TElTSLManagerItem item =  (TElTSLManagerItem)(FItems.getItem(i));
                    // A download that started but did not finish is retried from state 0.
                    // downloadTSL still does nothing if the last attempt was less than an hour
                    // ago, leaving the item in 0.
                    if (item.getState() == 1 || item.getState() == 2)
                    {
                        item.setState(0);
                        internalPreloadTSLItem(item, currentHTTPClient, currentCertificateValidator, item.getCustomTSL(), false);
                    }
                    // An item reloaded just above is tested here in the same pass. Example: next
                    // update 10:00 and now 10:00 or later means the item is outdated, because the
                    // comparison is greater-or-equal.
                    if (item.getState() == 7 || item.getState() == 5 || item.getState() == 6)
                    {
                        if (SBDateUtils.dateTimeCompare(moment, item.getTSL().getSchemeInformation().getNextUpdate().getValue()) >= 0)
                        {
                            FItems.removeAt(i);
                            boolean found = false;
                            // Outdated items are compared by content hash, not by URL.
                            for (int j = 0; j < FOutdatedItems.getCount(); j++)
                                if(SBBufferUtils.compareMem(((TElTSLManagerItem)(FOutdatedItems.getItem(j))).FHash, item.FHash))
                                {
                                    found = true;
                                    break;
                                }
                            if (!found)
                                FOutdatedItems.add(item);
                            for (int j = 0; j < item.getTSL().getSchemeInformation().getDistributionPoints().getCount(); j++)
                            {
                                String dpoint = item.getTSL().getSchemeInformation().getDistributionPoints().getURI(j);
                                // distPoints keeps each URL to one load per call, even if several
                                // outdated lists share it. A newly loaded list is appended to
                                // FItems and is reached later in this same loop.
                                if (distPoints.indexOf(dpoint) < 0)
                                {
                                    distPoints.add(dpoint);
                                    internalPreloadTSL(dpoint, currentHTTPClient, currentCertificateValidator, item.getCustomTSL(), true, false);
                                }
                            }
                            // An item whose hash was already present in FOutdatedItems is held by
                            // no list any more, so it is freed here.
                            if (found)
                            {
                                Object[] os = {item};
                                SBUtils.freeAndNil(os);
                            }
                        }
                        else
                            i++;
                    }
                    else
                        i++;
                }
            }
            finally
            {
                FSynchronizer.done();
            }
        }
        finally
        {
            // The URL list is freed even when a load throws.
            Object[] os = {distPoints};
            SBUtils.freeAndNil(os);
        }
    }
    
    /**
     * Returns only the status URI of the full query, for the given validation moment.
     */
    public final String getQualifiedStatus(TElX509Certificate ACert, boolean AUseDefaultTSLs, TElStringList ACustomTSLs, TElHTTPSClient AHTTPClient, TElX509CertificateValidator ACertificateValidator, java.util.Date AValidationMoment)
    {
        return getQualifiedStatusEx(ACert, AUseDefaultTSLs, ACustomTSLs, AHTTPClient, ACertificateValidator, AValidationMoment).ServiceStatus;
    }
    
    /**
     * Dumps the status code and passes it to OnHTTPError if set. It is static and reaches the
     * manager through ctx.owner.
     */
    public static final void doHTTPError(TrustedListManagerContext1 ctx, int ResponseCode)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = "";
            ArrayHelper.concatTo("ResponseCode: ", SBStrUtils.intToStr(ResponseCode), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                    "DownloadTSL/DoHTTPError", ss[0]);
        }
        if (ctx.owner.FOnHTTPError.method.method != null)
            ctx.owner.FOnHTTPError.invoke(ctx.owner, ResponseCode);
    }
    
    /**
     * Rebuilt only when the aggregate is empty and some list has items. It appends the per-item
     * logs of FItems, then pivots, then outdated items. The returned list is the manager's own
     * object, so later downloads clearing it also clear what the caller holds.
     */
    public final TElStringList getRetrieveLog()
    {
        TElStringList result;
        int i;
        int k;
        
        result = FRetrieveLog;
        if (result.getCount() == 0 && (FItems.getCount() > 0 || FPivotItems.getCount() > 0 || FOutdatedItems.getCount() > 0))
        {
            FSynchronizer.waitToRead();
            try
            {
                i = 0;
                while (FItems.getCount() > i)
                {
                    SBTrustedList.copyStringListTo((((TElTSLManagerItem)(FItems.getItem(i))).getRetrieveLog()), FRetrieveLog);
                    i++;
                }
                k = 0;
                while (FPivotItems.getCount() > k)
                {
                    SBTrustedList.copyStringListTo((((TElTSLManagerItem)(FPivotItems.getItem(k))).getRetrieveLog()), FRetrieveLog);
                    k++;
                }
                k = 0;
                while (FOutdatedItems.getCount() > k)
                {
                    SBTrustedList.copyStringListTo((((TElTSLManagerItem)(FOutdatedItems.getItem(k))).getRetrieveLog()), FRetrieveLog);
                    k++;
                }
            }
            finally
            {
                FSynchronizer.done();
            }
        }
        return result;
    }
    
    /**
     * Same aggregation as getRetrieveLog, in the same order, except that a rebuild happens only
     * when FItems itself is non-empty. With only pivot or outdated items it returns the empty
     * list.
     */
    public final TElStringList getValidationLog()
    {
        TElStringList result;
        int i;
        int k;
        
        result = FValidationLog;
        if (result.getCount() == 0 && FItems.getCount() > 0)
        {
            FSynchronizer.waitToRead();
            try
            {
                i = 0;
                while (FItems.getCount() > i)
                {
                    SBTrustedList.copyStringListTo((((TElTSLManagerItem)(FItems.getItem(i))).getValidationLog()), FValidationLog);
                    i++;
                }
                k = 0;
                while (FPivotItems.getCount() > k)
                {
                    SBTrustedList.copyStringListTo((((TElTSLManagerItem)(FPivotItems.getItem(k))).getValidationLog()), FValidationLog);
                    k++;
                }
                k = 0;
                while (FOutdatedItems.getCount() > k)
                {
                    SBTrustedList.copyStringListTo((((TElTSLManagerItem)(FOutdatedItems.getItem(k))).getValidationLog()), FValidationLog);
                    k++;
                }
            }
            finally
            {
                FSynchronizer.done();
            }
        }
        return result;
    }
    
    /**
     * Downloads an item still in state 0 and validates it once it is parsed (4) or
     * signature-verified (5). Items in any other state, and a null item, are left unchanged. Null
     * arguments fall back to the manager's client and validator.
     */
    public final void internalPreloadTSLItem(TElTSLManagerItem AItem, TElHTTPSClient AHTTPClient, TElX509CertificateValidator ACertificateValidator, boolean ACustomTSL, boolean AValidateSigningCertificate)
    {
        TElHTTPSClient currentHTTPClient;
        TElX509CertificateValidator currentCertificateValidator;
        boolean internalAValidateSigningCertificate;
        boolean foundPivotsInList;
        
        if (AItem != null)
        {
            if (AHTTPClient != null)
                currentHTTPClient = AHTTPClient;
            else
                currentHTTPClient = getHTTPClient();
            if (ACertificateValidator != null)
                currentCertificateValidator = ACertificateValidator;
            else
                currentCertificateValidator = getCertificateValidator();
            if (AItem.getState() == 0)
                downloadTSL(AItem, currentHTTPClient);
            if (AItem.getState() == 4 || AItem.getState() == 5)
            {
                internalAValidateSigningCertificate = true;
                // A custom list skips signing certificate validation only when all lists it points to are already loaded
                if (AValidateSigningCertificate == false && ACustomTSL == true)
                {
                    foundPivotsInList = true;
                    // Example: a custom list pointing to A and B, with A in FItems and B not,
                    // keeps validation on. With both present, or with no pointers at all,
                    // validation is turned off.
                    for (int i = 0; i < AItem.getTSL().getSchemeInformation().getPointersToOtherTSL().getCount(); i++)
                    {
                        TElTSLManagerItem pivotItem = getItemByURL(AItem.getTSL().getSchemeInformation().getPointersToOtherTSL().getOtherTSLPointer(i).getTSLLocation());
                        if (pivotItem == null)
                        {
                            foundPivotsInList = false;
                            break;
                        }
                    }
                    if (foundPivotsInList)
                        internalAValidateSigningCertificate = false;
                }
                validateTSL(AItem, currentHTTPClient, currentCertificateValidator, internalAValidateSigningCertificate);
            }
        }
    }
    
    /**
     * Holds the write lock for the whole query and sets offline mode for its duration. The finally
     * blocks restore the previous mode and release the lock even when the query throws. Returns
     * the Trusted flag of getQualifiedStatusEx.
     */
    public final boolean isTrustedCertificate(TElX509Certificate ACert, boolean AUseDefaultTSLs, TElStringList ACustomTSLs, boolean AOfflineMode, TElHTTPSClient AHTTPClient, TElX509CertificateValidator ACertificateValidator, java.util.Date AValidationMoment)
    {
        boolean priorOfflineMode;
        
        lock();
        try
        {
            priorOfflineMode = false;
            try
            {
                priorOfflineMode = FOfflineMode;
                FOfflineMode = AOfflineMode;
                return getQualifiedStatusEx(ACert, AUseDefaultTSLs, ACustomTSLs, AHTTPClient, ACertificateValidator, AValidationMoment).Trusted;
            }
            finally
            {
                FOfflineMode = priorOfflineMode;
            }
        }
        finally
        {
            unlock();
        }
    }
    
    /**
     * Builds a log line from the message. Example: for an EObnoRixError with code 5 and text bad,
     * the proposed message Failed to parse TrustedList becomes Failed to parse TrustedList, error
     * code: 5, message: bad. Other exceptions give the message, error message: and the text.
     */
    public final String formatException(final java.lang.Exception exception, String proposedMessage)
    {
        String result;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                "FormatException", proposedMessage);
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                "FormatException", exception);
        }
        if (!(exception instanceof EObnoRixError))
        {
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = "";
            String[] parts = new String[3];
            ArrayHelper.initStrings(parts, 0);
            parts[0] = proposedMessage;
            parts[1] = ", error message: ";
            parts[2] = exception.getMessage();
            ArrayHelper.concatAllTo(ss, parts);
            result = ss[0];
        }
        else
        {
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = "";
            String[] parts = new String[5];
            ArrayHelper.initStrings(parts, 0);
            parts[0] = proposedMessage;
            parts[1] = ", error code: ";
            parts[2] = SBStrUtils.intToStr(((EObnoRixError)exception).getErrorCode());
            parts[3] = ", message: ";
            parts[4] = exception.getMessage();
            ArrayHelper.concatAllTo(ss, parts);
            result = ss[0];
        }
        return result;
    }
    
    /**
     * Creates a default validator on first use and marks it owned, so setCertificateValidator and
     * Destroy free it later.
     */
    public final TElX509CertificateValidator getCertificateValidator()
    {
        if (FCertificateValidator == null)
        {
            FOwnCertificateValidator = true;
            FCertificateValidator = new TElX509CertificateValidator();
        }
        return FCertificateValidator;
    }
    
    /**
     * Counts FItems only. Pivot and outdated items are excluded, matching the index range of
     * getItem.
     */
    public final int getCount()
    {
        return FItems.getCount();
    }
    
    /**
     * On the first call, creates a memory store and loads the built-in base64 certificates into it
     * through one temporary certificate object that is freed afterward. Later calls return the
     * same store, including any certificates validateTSL added. After clear or Destroy the store
     * is rebuilt on the next call.
     */
    public final TElCustomCertStorage getEULOTLCertificates()
    {
        TrustedCertContext ctx = new TrustedCertContext();
        
        ctx.owner = this;
        if (FEULOTLCerts == null)
        {
            ctx.owner.FEULOTLCerts = new TElMemoryCertStorage(null);
            ctx.Cert = new TElX509Certificate(null);
            try
            {
                // Each string holds one base64 certificate. A string that fails to decode or load
                // adds nothing, because addCertificateFromString catches every Throwable.
                addCertificateFromString(ctx, "MIIGZzCCBE+gAwIBAgIQEAAAAAAAH6yPXvnVxqcEcDANBgkqhkiG9w0BAQUFADAzMQswCQYDVQQGEwJCRTETMBEGA1UEAxMKQ2l0aXplbiBDQTEPMA0GA1UEBRMGMjAxNTA4MB4XDTE1MDUwMTE4NTQ1NFoXDTI1MDQyNTIzNTk1OVowczELMAkGA1UEBhMCQkUxJzAlBgNVBAMTHkplYW4tTWFyYyBWZXJiZXJndCAoU2lnbmF0dXJlKTERMA8GA1UEBBMIVmVyYmVyZ3QxEjAQBgNVBCoTCUplYW4tTWFyYzEUMBIGA1UEBRMLNjcwMjIzMzAzNDAwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCwbnf998lxC5nc7YZUhnMIQ+n3VAjrFU2IOIzmHHSJ6aMASYOMYOlLx7XDrjbmh/MyhlpGYmNsF0iLwEYWXNwF4ChmfHqvoI/P29aqNkcojV2cFpZj+ocgnyf+f2cwn3z/kGh9kI6x4eS5IroFpABvzxWi0WD3W7wSJKyeRoMaGOtw07iA43S4fjDzjkKTYGor6PIOv6UtCfrZqPjTg+822kFhERz/3KiqSn2Hx324IIN/mZCSDd5ixKl0tdCsX+bPbXJI4tOyE0RDUl5/+iMAQWjli45opKj8eTMx2kmSycw9Du4zkFzgnp81XGDqEHZp53wSg8uZ5QR8EUjU3xNbAgMBAAGjggI1MIICMTAfBgNVHSMEGDAWgBRqb1HlzCddZQnuqBsSlAPwQKAI8jBwBggrBgEFBQcBAQRkMGIwNgYIKwYBBQUHMAKGKmh0dHA6Ly9jZXJ0cy5laWQuYmVsZ2l1bS5iZS9iZWxnaXVtcnMzLmNydDAoBggrBgEFBQcwAYYcaHR0cDovL29jc3AuZWlkLmJlbGdpdW0uYmUvMjCCARgGA1UdIASCAQ8wggELMIIBBwYHYDgKAQECATCB+zAsBggrBgEFBQcCARYgaHR0cDovL3JlcG9zaXRvcnkuZWlkLmJlbGdpdW0uYmUwgcoGCCsGAQUFBwICMIG9GoG6R2VicnVpayBvbmRlcndvcnBlbiBhYW4gYWFuc3ByYWtlbGlqa2hlaWRzYmVwZXJraW5nZW4sIHppZSBDUFMgLSBVc2FnZSBzb3VtaXMgw6AgZGVzIGxpbWl0YXRpb25zIGRlIHJlc3BvbnNhYmlsaXTDqSwgdm9pciBDUFMgLSBWZXJ3ZW5kdW5nIHVudGVybGllZ3QgSGFmdHVuZ3NiZXNjaHLDpG5rdW5nZW4sIGdlbcOkc3MgQ1BTMDkGA1UdHwQyMDAwLqAsoCqGKGh0dHA6Ly9jcmwuZWlkLmJlbGdpdW0uYmUvZWlkYzIwMTUwOC5jcmwwDgYDVR0PAQH/BAQDAgZAMBEGCWCGSAGG+EIBAQQEAwIFIDAiBggrBgEFBQcBAwQWMBQwCAYGBACORgEBMAgGBgQAjkYBBDANBgkqhkiG9w0BAQUFAAOCAgEAJ9OdfZ1C/G+mWS/MaTIK80oGEjapyYgZnXxJ5sFuUGv4oKev2Tq9FwzeKTpo+ufb6chMSWDguX+HkkwBlCj8Dt3ND4FFDzAsgoGnorKuWkO54Pa8KpXEb7OjsWvMnJhz2iG/rEnm7b2QjN/jxbS7ZzCJhW6mXuQ1K9FUnO6VzBV59N3KdoIUEEXZlPMVYhlQEJPG3PsmMXUwcQthDQgRpgbyiPPtzUJdS86dZu0eRds2xjAAzl7EVnHvSVcBFwaikB9YuECb7NfjD9yU+WshStCjvZb1aW9qGQXb5RrWP2kdKe6VMKsQh9dwpXPZ0cFABK9IJxAJB0vhV0JKD9FtcCJ4GA8oxX5Ul57oHGeFBVazT+OKaaNwNM/1zpowv6QwYowX4Y9NZJ/CYRkMNeNwCuB88mvDvIZY/a/IZTzVwqX2KuGZeFTJInN8esUu1uROd3jRkguSs93R/6Ch8xOS6uyeNY7IyrlW9IbSJ6Sza9viZRN8FhQARNa0sLPwXeX2zHUQ1xLSU2+E0E7ruBtMT0o5jTbViDmrmSb0PPmbSRnBlLsjf8PcgKkRzrGUDWfhoGnqu4dJs3uipwsPPVaoInZ26DIPgEDlneLmYi9Kt3T+yxG57lOq8E9Ip6HzBeiTXKGB+C5o484w32E97mtnP6dvMLL7VsoyegfJhO/3/lU=");
                addCertificateFromString(ctx, "MIIHATCCBOmgAwIBAgIDGpmWMA0GCSqGSIb3DQEBCwUAME4xCzAJBgNVBAYTAkxVMRYwFAYDVQQKDA1MdXhUcnVzdCBTLkEuMScwJQYDVQQDDB5MdXhUcnVzdCBHbG9iYWwgUXVhbGlmaWVkIENBIDMwHhcNMTYwOTE1MDkwMDEyWhcNMTkwOTE1MDkwMDEyWjCB/TELMAkGA1UEBhMCQkUxCzAJBgNVBAcTAkJFMRwwGgYDVQQKExNFdXJvcGVhbiBDb21taXNzaW9uMRUwEwYDVQQLEwwwOTQ5LjM4My4zNDIxHDAaBgNVBAMTE01hYXJ0ZW4gSm9yaXMgT3R0b3kxDjAMBgNVBAQTBU90dG95MRYwFAYDVQQqEw1NYWFydGVuIEpvcmlzMR0wGwYDVQQFExQxMDMwNDQ0NDExMDA4MDgzNzU5MjEpMCcGCSqGSIb3DQEJARYabWFhcnRlbi5vdHRveUBlYy5ldXJvcGEuZXUxHDAaBgNVBAwTE1Byb2Zlc3Npb25hbCBQZXJzb24wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCyUn5NvdLXpWSAPF7S+tOy/M6uY8Un5sNt2cHIOs/OHvcfY+ghBXwz91EffNXku2RKqwgw3+dyRBI1eOq2l7r0z9dgNd40zB7a/p9M10SsDT41MJB5iQRYE4kQ73FGA61oXD530fYNzxCA9dWXzQ40L+wdpPbrVtfgi+pRTZSXocZF2VHpuiPEVexHPHt68rX/G8pYHg7zmYOEBPLsjjQAwbrVZIKb9Ypgkwb4ziaFg6UZemMfRtl7S08UWjjhOUUjZ+216ie9V6cMSXzg+5Co9HVSXPdqooNhMrOShTI7IzDja3rXAcw6TkvPDgZEpCJZ73HCxz+DWnW7D2JuXMelAgMBAAGjggI2MIICMjAMBgNVHRMBAf8EAjAAMGYGCCsGAQUFBwEBBFowWDAnBggrBgEFBQcwAYYbaHR0cDovL3FjYS5vY3NwLmx1eHRydXN0Lmx1MC0GCCsGAQUFBzAChiFodHRwOi8vY2EubHV4dHJ1c3QubHUvTFRHUUNBMy5jcnQwggEeBgNVHSAEggEVMIIBETCCAQMGCCuBKwEBCgMBMIH2MIHHBggrBgEFBQcCAjCBuhqBt0x1eFRydXN0IFF1YWxpZmllZCBDZXJ0aWZpY2F0ZSBvbiBTU0NEIGNvbXBsaWFudCB3aXRoIEVUU0kgVFMgMTAxIDQ1NiBRQ1ArIGNlcnRpZmljYXRlIHBvbGljeS4gS2V5IEdlbmVyYXRpb24gYnkgQ1NQLiBTb2xlIEF1dGhvcmlzZWQgVXNhZ2U6IFN1cHBvcnQgb2YgUXVhbGlmaWVkIEVsZWN0cm9uaWMgU2lnbmF0dXJlLjAqBggrBgEFBQcCARYeaHR0cHM6Ly9yZXBvc2l0b3J5Lmx1eHRydXN0Lmx1MAgGBgQAizABATAiBggrBgEFBQcBAwQWMBQwCAYGBACORgEBMAgGBgQAjkYBBDALBgNVHQ8EBAMCBkAwHwYDVR0jBBgwFoAUY4/CiwOxq47YU0eWHZmoffasqHUwMwYDVR0fBCwwKjAooCagJIYiaHR0cDovL2NybC5sdXh0cnVzdC5sdS9MVEdRQ0EzLmNybDARBgNVHQ4ECgQIR8OxCQGxgiswDQYJKoZIhvcNAQELBQADggIBACWb5+Xt6sOaxE8bpakXFo2BoWYphyq5XAXRM6e7QDS57CaHW8Ly6ep0I23EZ3KcI3mpqg2UDaEZhGhvnE/SVEyh4go6E8Hljv9iyrdGccc+RgTM87rbkoUi6sZ+BcLlG7WNo2c5BqRyElch5o1/9AEnft3inLK4R47BHtbRkf/FkptiQWjSVzJ6LEHIi8EF215Qg5X/yaUQdxIfMPcQ580rGujGN/Dl2H9rxBUdPUCO0i7zbPeJtfah1zSXxYjy9V4x2Q+cVbcMpa5fSys9c/YQA6XAkA5oKrkSsjCGBULDi2APC3FMehp6BcI/5k202iwebq3xgDWFvuD+swgZ8P0YxS4dZMcjtseYvzGCArFEcoI7buZb30A/Z7K3qx3D895NHupfz20dskujjCV7PVgxx0PCXJPBquuPFV+aYgDCLr7XQMmU8wo0HGKZ/mXThY2F2POLF0uKgY6F5mZBIhRYU5IgybGrayqEpaEcr8LMBKzr2DRpLzDojU5k9apmVnoQJ2cSfTrQ87ZXOaG+6h/Md6cVaUI0J8iOpFLinKRGRBEkwE+pxFE2tOoyaK9iLKurRYdfd8WETatEsEyi4o4CFPD//bthgwvSl0Cfrkj8V5lIR13140D+NQtX0vSx/PHq5ySOKq9ZPUo42r8ihX/ZP0Z+Vrg5ATqpSCcqn01Z");
                addCertificateFromString(ctx, "MIIHDjCCBPagAwIBAgIDHiEoMA0GCSqGSIb3DQEBCwUAME4xCzAJBgNVBAYTAkxVMRYwFAYDVQQKDA1MdXhUcnVzdCBTLkEuMScwJQYDVQQDDB5MdXhUcnVzdCBHbG9iYWwgUXVhbGlmaWVkIENBIDMwHhcNMTcwNTExMTAyNzI1WhcNMjAwNTExMTAyNzI1WjCCAQkxCzAJBgNVBAYTAk5MMQswCQYDVQQHEwJCRTEcMBoGA1UEChMTRXVyb3BlYW4gQ29tbWlzc2lvbjEVMBMGA1UECxMMMDk0OS4zODMuMzQyMSEwHwYDVQQDExhNaWNoYWVsIFRoZW9kb29yIGRlIEJvZXIxEDAOBgNVBAQTB2RlIEJvZXIxGTAXBgNVBCoTEE1pY2hhZWwgVGhlb2Rvb3IxHTAbBgNVBAUTFDEwMzAzOTY5NDUwMDg1MDQ2NDI0MSswKQYJKoZIhvcNAQkBFhxtaWNoYWVsLmRlLWJvZXJAZWMuZXVyb3BhLmV1MRwwGgYDVQQMExNQcm9mZXNzaW9uYWwgUGVyc29uMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq2G70g/Tsyt8nyI1PXYHgIm6a6DawB2ATZMsMxkS1flXjkPNMd/e1Go/G1+IFsqA6iBlfxmFhABJa9FbFallOMBrE3Ao0SdHpT4UbrhVyWx5iV/DjInxPMCzx3Przus3CVy7YhKHO9Jt/qPruWeLCf3YFMV8N02lig904Vbc6pxjx5yqKij7skHSiMyAzdgw/VIQZjJF8PiA10eguvwgS/BU6ip5M03DoGOZPBvIt3q/Av4YHtd7LaOFTYl/zRcn2f12FqO4JMiNR5LxfByRbMmUJQe8sjtC0/ho7cG3BWuusLUe/LtQIGCT/uXXdF9qKuOiPDQ3OpfhJIhElaJPpwIDAQABo4ICNjCCAjIwDAYDVR0TAQH/BAIwADBmBggrBgEFBQcBAQRaMFgwJwYIKwYBBQUHMAGGG2h0dHA6Ly9xY2Eub2NzcC5sdXh0cnVzdC5sdTAtBggrBgEFBQcwAoYhaHR0cDovL2NhLmx1eHRydXN0Lmx1L0xUR1FDQTMuY3J0MIIBHgYDVR0gBIIBFTCCAREwggEDBggrgSsBAQoDATCB9jCBxwYIKwYBBQUHAgIwgboagbdMdXhUcnVzdCBRdWFsaWZpZWQgQ2VydGlmaWNhdGUgb24gU1NDRCBjb21wbGlhbnQgd2l0aCBFVFNJIFRTIDEwMSA0NTYgUUNQKyBjZXJ0aWZpY2F0ZSBwb2xpY3kuIEtleSBHZW5lcmF0aW9uIGJ5IENTUC4gU29sZSBBdXRob3Jpc2VkIFVzYWdlOiBTdXBwb3J0IG9mIFF1YWxpZmllZCBFbGVjdHJvbmljIFNpZ25hdHVyZS4wKgYIKwYBBQUHAgEWHmh0dHBzOi8vcmVwb3NpdG9yeS5sdXh0cnVzdC5sdTAIBgYEAIswAQEwIgYIKwYBBQUHAQMEFjAUMAgGBgQAjkYBATAIBgYEAI5GAQQwCwYDVR0PBAQDAgZAMB8GA1UdIwQYMBaAFGOPwosDsauO2FNHlh2ZqH32rKh1MDMGA1UdHwQsMCowKKAmoCSGImh0dHA6Ly9jcmwubHV4dHJ1c3QubHUvTFRHUUNBMy5jcmwwEQYDVR0OBAoECED2Gny4nY/ZMA0GCSqGSIb3DQEBCwUAA4ICAQBvdAp4qOITVgjyiZkdUMoQC5HPDvptyJrF+j4aZmCIYbg8UEy5RqurLv5icKUWjp0nYO8Qq4drrMGHbOMlWiVZ6yUiy8oXv62gv/hiSGGrwDKekfZcJ3K9wUT50TaM3sROmY0BzbYqatsDOoHb2BwhNMooFwo+sUZ+5Qt1Lv+FMLKHxeO9rM4ezXPO8Vsfh6d5zddGl29WrxbBZj7bp3cfSBHJa1t6NIIr5+sU9Xu+GvTSXuSSht3kmVU9ofctXetQ8Qq+mxPwPhNTyNu8IaQgQQBnWTMb6PQgtIaWOJak9mpRhvvlH9+sdIjNvGO46BCNykUPu4Mdgi0Zq5rsoCJUp5EpUWrAmdM5yMufMMKXqW8XHqU0KsTGyBcIkoElmhvtCQBBTfE5vh7yOS6hYpzTop9fLTJ+uQJI14DTOu+iVSmw5Oh8AYTPKh5wzKkEWTiq5Z0KiwmmOIxo8T9Ytlhsae/7aO1nC3WxFKaqWAFQx5UPIs4bQ0rRW39n1T6PovJxkKTPEW6TPmYrYjR2DYlsSnIbR9ebHUbRB/v/o9Pvqx6dArlpVuhDWWDjuAT1bW3ej+/jIJGyQtwKqL9fnDcmuUqzoBa9fXJuB1e8m3+tI1H5e9F/JH3kdkPsrV9DMS13+MYIeQJgAK3ofJcuKCKYQ5uUEZaU2CKiR6TzvzzGqQ==");
                addCertificateFromString(ctx, "MIIGlTCCBH2gAwIBAgIDMg6dMA0GCSqGSIb3DQEBCwUAME4xCzAJBgNVBAYTAkxVMRYwFAYDVQQKDA1MdXhUcnVzdCBTLkEuMScwJQYDVQQDDB5MdXhUcnVzdCBHbG9iYWwgUXVhbGlmaWVkIENBIDMwHhcNMTgwMjIwMTI1MjIxWhcNMjEwMjIwMTI1MjIxWjCCAQ0xKzApBgkqhkiG9w0BCQEWHGFkcmlhbi5jcm9pdG9ydUBlYy5ldXJvcGEuZXUxCzAJBgNVBAYTAlJPMQswCQYDVQQHEwJCRTEcMBoGA1UEChMTRXVyb3BlYW4gQ29tbWlzc2lvbjEVMBMGA1UECxMMMDk0OS4zODMuMzQyMSMwIQYDVQQDExpDb25zdGFudGluLUFkcmlhbiBDcm9pdG9ydTERMA8GA1UEBBMIQ3JvaXRvcnUxGjAYBgNVBCoTEUNvbnN0YW50aW4tQWRyaWFuMR0wGwYDVQQFExQxMDMwNDM4NzU0MDEwNjEwMTc0MDEcMBoGA1UEDBMTUHJvZmVzc2lvbmFsIFBlcnNvbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKUebuK3GcmFVx01U3T3ex4VNteTsj9Cl0uaRROF8k7t9F48AG0RL1Pu1qwGGcmEz3mP0oV4m/TqkQt0YIkN1DS8aJHrBgWUxoO4F7NUc9EtlOIN0QgT/GXdYm4zUojyMPkW7FcW5OiaJV/LtSBVOw5/gRmaGH5/gdxE37lHq9V9rFKC2erUSbWXQB5uXsxMyzx1tJgV81WHpkn4OCIxFSjZDiYuZdpUZaE56zh8vZS5L22EHwCdUfxVTo5yeK7AHA2nKtXEn80eDb96cAuWuAoOiiJtjU6lx96iJQ99QLi2qhX+Tu+9YxlS5hPpxjBGhWkhgWZaMFE5cmdbeUGRRWUCAwEAAaOCAbkwggG1MB8GA1UdIwQYMBaAFGOPwosDsauO2FNHlh2ZqH32rKh1MIGBBggrBgEFBQcBAwR1MHMwCAYGBACORgEBMAgGBgQAjkYBBDBIBgYEAI5GAQUwPjA8FjZodHRwczovL3d3dy5sdXh0cnVzdC5sdS91cGxvYWQvZGF0YS9yZXBvc2l0b3J5L1BEUy5wZGYTAkVOMBMGBgQAjkYBBjAJBgcEAI5GAQYBMGYGCCsGAQUFBwEBBFowWDAnBggrBgEFBQcwAYYbaHR0cDovL3FjYS5vY3NwLmx1eHRydXN0Lmx1MC0GCCsGAQUFBzAChiFodHRwOi8vY2EubHV4dHJ1c3QubHUvTFRHUUNBMy5jcnQwTgYDVR0gBEcwRTA4BggrgSsBAQoDGjAsMCoGCCsGAQUFBwIBFh5odHRwczovL3JlcG9zaXRvcnkubHV4dHJ1c3QubHUwCQYHBACL7EABAjAzBgNVHR8ELDAqMCigJqAkhiJodHRwOi8vY3JsLmx1eHRydXN0Lmx1L0xUR1FDQTMuY3JsMBEGA1UdDgQKBAhGofvti7EAqjAOBgNVHQ8BAf8EBAMCBkAwDQYJKoZIhvcNAQELBQADggIBAHRVNf1uz9NJu6F3eBbwqlqA1RugR+z9wKuGno/8cF8eCv+iCjf8c3TrWjuJKBoyBlMxEwU8MmBElEMAaSNdWDBQWS8vD0kibHLjz0WfwHJgKZBUhW9W8250PF3yU/Z9kh/dDBLbDvWoqYnzQbBd+4BnnLUH2iQpGF4Cqw0hmclgr0Ld4QJ1h1HuXhjJKt3iQAlmrE75dzZEkmxQzuzY+cQxxu/xRkLUTpScdKDtCiylKW6JBHCFpZaqlGY7vIy1n//LYzd3nWmyRYF26/J6rnkdd/P78BzK72xXoMa0klF4dZfHtMCQw/jbFAM4xB0245pqZeYZYo9fdd2XCqEVSp9DcNTTOI+BwXnuM+xFmr5PTuZ7LPQ/FtJIzJT4KqZRovQ/IgddwJk/sxq/Y73ZIg5qMisBGqQvAwohjYyQ8MC8NI8zlDPLj5+lTcX5ATmxzgpi0XoUsA9sv4tvVEgj4EBUmNi0UWPMYIvsIehx43f9YmW/kjA8Q0ado6DWZh1H9ama/wvq+dZoBEW8zg62RX///CWUtUCj8c6kauFFyCF9ZVgRP4Ec3h/aWP8SPN79pBUHXEpceh3sbl3ReOIS/ZtddB2aCwWtTv9zSdnM0Bb3C4wfDsvc4lsMIRBkB8B+cl60jE1tHCJq8+VDKMKTukJCA0ny/13Ln+tTFU0qoOgr");
                addCertificateFromString(ctx, "MIIGiDCCBXCgAwIBAgIQaED4tIulqHJbg9RoxVfK+jANBgkqhkiG9w0BAQsFADBcMQswCQYDVQQGEwJFUzEoMCYGA1UECgwfRElSRUNDSU9OIEdFTkVSQUwgREUgTEEgUE9MSUNJQTENMAsGA1UECwwERE5JRTEUMBIGA1UEAwwLQUMgRE5JRSAwMDEwHhcNMTgwODI3MTAzNzI3WhcNMjAwODI3MTAzNzI3WjBqMQswCQYDVQQGEwJFUzESMBAGA1UEBRMJMzgxNDQ2NTRNMQ8wDQYDVQQEDAZCVVJHT1MxDjAMBgNVBCoMBU9TQ0FSMSYwJAYDVQQDDB1CVVJHT1MgUEFMT01BUiwgT1NDQVIgKEZJUk1BKTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALw60PnYzRKiVQ9g8XHWpx7Mrx6ET99Q2/XBUgU0V4n9HDme9PTN1VU+0cmHwDvad8iWAiwoz3O77tMF17d1PYvJoMSqKhOYyrvxHiDFeAXnsCr4noENQQpiCbT80pPIW7qX9xLdJL+hpP2SGW2xk7CRJ+wwy9ewhySJVgQ8tH3tEoit3H7eXXYcigN5bUzNUhFkY1J0P1a6SyXX9V8/Kg1SrdWYji3d+Ia1GG0CGKNABmbjlNqb0KiT7Ua/ra25CXutQCDNzj+5noWOjaZ0nPBneyhp/4CXma0W5ugi63W0zr5p99CG3ejOKUMzdGfOmSQVWAmhPn9Q0Q7nzBqE44ECAwEAAaOCAzYwggMyMAwGA1UdEwEB/wQCMAAwHQYDVR0OBBYEFJAT0XlvtTHto3Wxfvn82fLUpZHsMB8GA1UdIwQYMBaAFBqJqMXuj3ZdVXGJ8zs1vaoFAJVvMIGQBggrBgEFBQcBAwSBgzCBgDAIBgYEAI5GAQEwCAYGBACORgEEMBMGBgQAjkYBBjAJBgcEAI5GAQYBMEgGBgQAjkYBBTA+MB0WF2h0dHBzOi8vd3d3LmRuaWUuZXMvcGRzEwJlbjAdFhdodHRwczovL3d3dy5kbmllLmVzL3BkcxMCZXMwCwYGBACORgEDAgEPMF8GCCsGAQUFBwEBBFMwUTAfBggrBgEFBQcwAYYTaHR0cDovL29jc3AuZG5pZS5lczAuBggrBgEFBQcwAoYiaHR0cDovL3d3dy5kbmllLmVzL2NlcnRzL0FDMDAxLmNydDB9BgNVHSAEdjB0MHIGCGCFVAECAgIDMGYwIgYIKwYBBQUHAgEWFmh0dHA6Ly93d3cuZG5pZS5lcy9kcGMwQAYIKwYBBQUHAgIwNAwyRElSRUNDScOTTiBHRU5FUkFMIERFIExBIFBPTElDw41BLCBWQVRFUy1TMjgxNjAxNUgwgfAGCCsGAQUFBwECBIHjMIHgMDICAQEwCwYJYIZIAWUDBAIBBCAwUUYFyZJGyR1D4JgERkESSKZr0r0cbCfKbDtrF6AkRDAyAgEAMAsGCWCGSAFlAwQCAQQgFtIcqpTy1MUjIRV82AcM7DljtnO6JkYYpOYuvQB25iswOgYJYIVUAQICBAIBMAsGCWCGSAFlAwQCAQQgO449boTpr1MEM+n+II5PTew4l85rQC5jf8fVpx6sYHUwOgYJYIVUAQICBAIGMAsGCWCGSAFlAwQCAQQgzFPwjmVxH4i/kytghdWzW+1MuMb3bYpkihr1R1ZB+/UwKAYDVR0JBCEwHzAdBggrBgEFBQcJATERGA8xOTc4MDYyMzEyMDAwMFowQgYIYIVUAQICBAEENjA0MDICAQIwCwYJYIZIAWUDBAIBBCAvRtDJFzmzSfcsNHkxS7x8ondm2dtB/XI0tqyWUl2d3DAOBgNVHQ8BAf8EBAMCBkAwDQYJKoZIhvcNAQELBQADggEBACO4yfrwqFM8qMjN3FUgk4AgMK+lliATakVI7qQyFh5P3hG26rH/x1wCGAWPtkeUImLIxZcRfYwA0Sn7ro2k6y1xEtUo2L0SOf/Lsmpq1d2VQBNjagyHng0fqKECmHRLVeYmKUYdG9F2TesLfk4cAf11UiOaSPNv+wYQdhF60FOJnZeR1oRUWpMml4mVaxPd2Zh8qqp8E3MTTmDC7v1dcWJAHyCCAeOeVjZw50su5kalA7LOGr1K6RhYjO9SOHIF32lBEaMWzl7jNW8AXpexu40now1xWdISG2nngs28l811VaZIFUQTjPP9qvM/loWepvk9xq0buu4XKiBAMhYXezg=");
                addCertificateFromString(ctx, "MIIG7zCCBNegAwIBAgIQEAAAAAAAnuXHXttK9Tyf2zANBgkqhkiG9w0BAQsFADBkMQswCQYDVQQGEwJCRTERMA8GA1UEBxMIQnJ1c3NlbHMxHDAaBgNVBAoTE0NlcnRpcG9zdCBOLlYuL1MuQS4xEzARBgNVBAMTCkNpdGl6ZW4gQ0ExDzANBgNVBAUTBjIwMTgwMzAeFw0xODA2MDEyMjA0MTlaFw0yODA1MzAyMzU5NTlaMHAxCzAJBgNVBAYTAkJFMSMwIQYDVQQDExpQYXRyaWNrIEtyZW1lciAoU2lnbmF0dXJlKTEPMA0GA1UEBBMGS3JlbWVyMRUwEwYDVQQqEwxQYXRyaWNrIEplYW4xFDASBgNVBAUTCzcyMDIwMzI5OTcwMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr7g7VriDY4as3R4LPOg7uPH5inHzaVMOwFb/8YOW+9IVMHz/V5dJAzeTKvhLG5S4Pk6Kd2E+h18FlRonp70Gv2+ijtkPk7ZQkfez0ycuAbLXiNx2S7fc5GG9LGJafDJgBgTQuQm1aDVLDQ653mqR5tAO+gEf6vs4zRESL3MkYXAUq+S/WocEaGpIheNVAF3iPSkvEe3LvUjF/xXHWF4aMvqGK6kXGseaTcn9hgTbceuW2PAiEr+eDTNczkwGBDFXwzmnGFPMRez3ONk/jIKhha8TylDSfI/MX3ODt0dU3jvJEKPIfUJixBPehxMJMwWxTjFbNu/CK7tJ8qT2i1S4VQIDAQABo4ICjzCCAoswHwYDVR0jBBgwFoAU2TQhPjpCJW3hu7++R0z4Aq3jL1QwcwYIKwYBBQUHAQEEZzBlMDkGCCsGAQUFBzAChi1odHRwOi8vY2VydHMuZWlkLmJlbGdpdW0uYmUvY2l0aXplbjIwMTgwMy5jcnQwKAYIKwYBBQUHMAGGHGh0dHA6Ly9vY3NwLmVpZC5iZWxnaXVtLmJlLzIwggEjBgNVHSAEggEaMIIBFjCCAQcGB2A4DAEBAgEwgfswLAYIKwYBBQUHAgEWIGh0dHA6Ly9yZXBvc2l0b3J5LmVpZC5iZWxnaXVtLmJlMIHKBggrBgEFBQcCAjCBvQyBukdlYnJ1aWsgb25kZXJ3b3JwZW4gYWFuIGFhbnNwcmFrZWxpamtoZWlkc2JlcGVya2luZ2VuLCB6aWUgQ1BTIC0gVXNhZ2Ugc291bWlzIMOgIGRlcyBsaW1pdGF0aW9ucyBkZSByZXNwb25zYWJpbGl0w6ksIHZvaXIgQ1BTIC0gVmVyd2VuZHVuZyB1bnRlcmxpZWd0IEhhZnR1bmdzYmVzY2hyw6Rua3VuZ2VuLCBnZW3DpHNzIENQUzAJBgcEAIvsQAECMDkGA1UdHwQyMDAwLqAsoCqGKGh0dHA6Ly9jcmwuZWlkLmJlbGdpdW0uYmUvZWlkYzIwMTgwMy5jcmwwDgYDVR0PAQH/BAQDAgZAMBMGA1UdJQQMMAoGCCsGAQUFBwMEMGwGCCsGAQUFBwEDBGAwXjAIBgYEAI5GAQEwCAYGBACORgEEMDMGBgQAjkYBBTApMCcWIWh0dHBzOi8vcmVwb3NpdG9yeS5laWQuYmVsZ2l1bS5iZRMCZW4wEwYGBACORgEGMAkGBwQAjkYBBgEwDQYJKoZIhvcNAQELBQADggIBACBY+OLhM7BryzXWklDUh9UK1+cDVboPg+lN1Et1lAEoxV4y9zuXUWLco9t8M5WfDcWFfDxyhatLedku2GurSJ1t8O/knDwLLyoJE1r2Db9VrdG+jtST+j/TmJHAX3yNWjn/9dsjiGQQuTJcce86rlzbGdUqjFTt5mGMm4zy4l/wKy6XiDKiZT8cFcOTevsl+l/vxiLiDnghOwTztVZhmWExeHG9ypqMFYmIucHQ0SFZre8mv3c7Df+VhqV/sY9xLERK3Ffk4l6B5qRPygImXqGzNSWiDISdYeUf4XoZLXJBEP7/36r4mlnP2NWQ+c1ORjesuDAZ8tD/yhMvR4DVG95EScjpTYv1wOmVB2lQrWnEtygZIi60HXfozo8uOekBnqWyDc1kuizZsYRfVNlwhCu7RsOq4zN8gkael0fejuSNtBf2J9A+rc9LQeu6AcdPauWmbxtJV93H46pFptsR8zXo+IJn5m2P9QPZ3mvDkzldNTGLG+ukhN7IF2CCcagt/WoVZLq3qKC35WVcqeoSMEE/XeSrf3/mIJ1OyFQm+tsfhTceOFDXuUgl3E86bR/f8Ur/bapwXpWpFxGIpXLGaJXbzQGSTtyNEYrdENlh71I3OeYdw3xmzU2B3tbaWREOXtj2xjyW2tIv+vvHG6sloR1QkIkGMFfzsT7W5U6ILetv");
                addCertificateFromString(ctx, "MIIG3jCCBMagAwIBAgIUGuqe9pHg6UIaItA5/9FCYe0jS3IwDQYJKoZIhvcNAQELBQAwczELMAkGA1UEBhMCQkUxGTAXBgNVBGEMEE5UUkJFLTA1Mzc2OTgzMTgxIDAeBgNVBAoMF1F1b1ZhZGlzIFRydXN0bGluayBCVkJBMScwJQYDVQQDDB5RdW9WYWRpcyBCZWxnaXVtIElzc3VpbmcgQ0EgRzIwHhcNMTgwMzA3MTYwMTQzWhcNMjEwMzA3MTYxMTAwWjBxMQswCQYDVQQGEwJCRTEUMBIGA1UECwwLSW5mb3JtYXRpY3MxGzAZBgNVBGEMElZBVEJFLTA5NDkuMzgzLjM0MjEcMBoGA1UECgwTRXVyb3BlYW4gQ29tbWlzc2lvbjERMA8GA1UEAwwIRUNfRElHSVQwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCnRky4DfnlZEM8p9TbPr2Rw4FiMVKNEBG1PMymxuvpRJOUFYpMt0fksGm6sQui2mCNdyOJV6BSXiwZktKYCQUhzizrrsV5sja8r2NN/vJEvs+x9TsG6l6Sq1XK+RfU3D8UNvHtcklrcPdr0LWdATOm4SDwLNidKF4HunHFTo3fkRlGh7grrt/WCPNXqEZiPtWA7AoGEK+VVYwVU8PopoL9gg1acSZHoCKgh3tTVziX15fvn/DiP3TAQGITVVY/66UFZy15pcdMSzMiumP/etNEQm9a6yz9nXVTXfZdR0dHeu2jlhr5ATZBirgkUrxqWkUdoq8H6dNcAaYFfUglnxmbAgMBAAGjggJqMIICZjB3BggrBgEFBQcBAQRrMGkwOAYIKwYBBQUHMAKGLGh0dHA6Ly90cnVzdC5xdW92YWRpc2dsb2JhbC5jb20vcXZiZWNhZzIuY3J0MC0GCCsGAQUFBzABhiFodHRwOi8vdXcub2NzcC5xdW92YWRpc2dsb2JhbC5jb20wHQYDVR0OBBYEFM8doj2/7+PpPvEU6kOk0Dty0hTzMB8GA1UdIwQYMBaAFIfJvDGXEnpzu37APUVRtAEllVGrMFoGA1UdIARTMFEwRAYKKwYBBAG+WAGDEDA2MDQGCCsGAQUFBwIBFihodHRwOi8vd3d3LnF1b3ZhZGlzZ2xvYmFsLmNvbS9yZXBvc2l0b3J5MAkGBwQAi+xAAQMwOwYDVR0fBDQwMjAwoC6gLIYqaHR0cDovL2NybC5xdW92YWRpc2dsb2JhbC5jb20vcXZiZWNhZzIuY3JsMA4GA1UdDwEB/wQEAwIGwDApBgNVHSUEIjAgBggrBgEFBQcDAgYIKwYBBQUHAwQGCisGAQQBgjcKAwwwEwYKKoZIhvcvAQEJAgQFMAMCAQEwNAYKKoZIhvcvAQEJAQQmMCQCAQGGH2h0dHA6Ly90cy5xdW92YWRpc2dsb2JhbC5jb20vYmUwgYsGCCsGAQUFBwEDBH8wfTAVBggrBgEFBQcLAjAJBgcEAIvsSQECMAgGBgQAjkYBATAIBgYEAI5GAQQwEwYGBACORgEGMAkGBwQAjkYBBgIwOwYGBACORgEFMDEwLxYpaHR0cHM6Ly93d3cucXVvdmFkaXNnbG9iYWwuY29tL3JlcG9zaXRvcnkTAmVuMA0GCSqGSIb3DQEBCwUAA4ICAQADskuxFuqHe4hUCFe41oYX+7NP+MBPqtpyNbi1S4TIyVvXL1xxF1pa/qJmFnpJ7aui4DXqjU0VkLpDV6vO0SQEFNcrnVCU8bG/31k2DLgssDo0d1jCmGWK+8C5GCrZlU7dyaeaMZY2bj+OJ85Ab7jYFFTuT8J53xUR8SMb+kn0qLsuQAzII4tYW4rG1cqwHreGjSzMDCWwgMRyAM6L8g9VmXH/BBb6p6vD6uwnKiQQy45qieBTIrjo1tkDVJRm1OYxT4hYxR+3qAL9PMNuA1CqZJ7FDnQ0zm3Ojd936JFGA/YBdnoRDRR+W5Pua2uwGp9ESVsiDAcFRmg0Ol/j8JrH3KnZCfNSbKbiizFZDLsROZnC4mqROdFZxnl2HDqKGl8Hp+LfJS8dgOkJYNuAJPtk4gtsbUvEmO0zC4u4BN5J2vpvrcd9QERRadNFsfkQIxKqvE7/SehvlFPeQJP7iQ+jNftafu7LOQMe4KyrT6HR/hRb2jwqE4zpytYQ3uKQdYwif+PlKdbDn9jOiWBJ50miecTCh6oAvDjsONLMhKLQm7cn7P7s8S/uadkcHJ07T/BjMqak2JQYruREK3K3A8y7NM4pSydW+S/Iq5AzNWmwUSlfiVXOAMJEktjiPA6z9RZaDHoPA9ybzRLl2WL9xHQVfdiKzUJl1hTDp4qApm6VRQ==");
                addCertificateFromString(ctx, "MIIG3TCCBMWgAwIBAgIUWXcucAZpt2afsBLFzdE8OigaCREwDQYJKoZIhvcNAQELBQAwczELMAkGA1UEBhMCQkUxGTAXBgNVBGEMEE5UUkJFLTA1Mzc2OTgzMTgxIDAeBgNVBAoMF1F1b1ZhZGlzIFRydXN0bGluayBCVkJBMScwJQYDVQQDDB5RdW9WYWRpcyBCZWxnaXVtIElzc3VpbmcgQ0EgRzIwHhcNMTgwMzA3MTYwMDQzWhcNMjEwMzA3MTYxMDAwWjBwMQswCQYDVQQGEwJCRTETMBEGA1UECwwKREcgQ09OTkVDVDEbMBkGA1UEYQwSVkFUQkUtMDk0OS4zODMuMzQyMRwwGgYDVQQKDBNFdXJvcGVhbiBDb21taXNzaW9uMREwDwYDVQQDDAhFQ19DTkVDVDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAOjmsZD+GhI/ySvgMNd6OTqzIeOWQzCzDDW1LS5zx70hR+LOLaqIxQPpv8chiZOJgMEHpmmzjsvsDc42BvsX6Coz4GG4w80RtdMJXvaUqY6pvvo8zXAkqsHB/QgQSW3udTUIgLTy58pRwO8aFY77uvGsc3xpIZPQX0YMebiuyKeplXlmxwTOwHKbO3v0bNisIp7oU4mxgxQWdxuq4Ot6tYYp5wb6muc+sVyLH/5XGayXdeLzuCWsHyh60KhyLVtZftETFFwpZVYSkliMHc2DlMb/Y5EuIcQtHrzS3D4xnyT+LB0xvGaLaaTayCxL91bjL/d4H5G9UcChsqopdfZu4nsCAwEAAaOCAmowggJmMHcGCCsGAQUFBwEBBGswaTA4BggrBgEFBQcwAoYsaHR0cDovL3RydXN0LnF1b3ZhZGlzZ2xvYmFsLmNvbS9xdmJlY2FnMi5jcnQwLQYIKwYBBQUHMAGGIWh0dHA6Ly91dy5vY3NwLnF1b3ZhZGlzZ2xvYmFsLmNvbTAdBgNVHQ4EFgQU6BH8Rr4jtI8 + 97HXeN8Jl7jsRSQwHwYDVR0jBBgwFoAUh8m8MZcSenO7fsA9RVG0ASWVUaswWgYDVR0gBFMwUTBEBgorBgEEAb5YAYMQMDYwNAYIKwYBBQUHAgEWKGh0dHA6Ly93d3cucXVvdmFkaXNnbG9iYWwuY29tL3JlcG9zaXRvcnkwCQYHBACL7EABAzA7BgNVHR8ENDAyMDCgLqAshipodHRwOi8vY3JsLnF1b3ZhZGlzZ2xvYmFsLmNvbS9xdmJlY2FnMi5jcmwwDgYDVR0PAQH/BAQDAgbAMCkGA1UdJQQiMCAGCCsGAQUFBwMCBggrBgEFBQcDBAYKKwYBBAGCNwoDDDATBgoqhkiG9y8BAQkCBAUwAwIBATA0BgoqhkiG9y8BAQkBBCYwJAIBAYYfaHR0cDovL3RzLnF1b3ZhZGlzZ2xvYmFsLmNvbS9iZTCBiwYIKwYBBQUHAQMEfzB9MBUGCCsGAQUFBwsCMAkGBwQAi+xJAQIwCAYGBACORgEBMAgGBgQAjkYBBDATBgYEAI5GAQYwCQYHBACORgEGAjA7BgYEAI5GAQUwMTAvFilodHRwczovL3d3dy5xdW92YWRpc2dsb2JhbC5jb20vcmVwb3NpdG9yeRMCZW4wDQYJKoZIhvcNAQELBQADggIBAAfBVbR7SDdFccrLCXUTIpl5iu5bf7HcCZw1+xqaQ0cUHfYzZ51Nd51t40G856SuxjNHgt7G+8NmXwQvr01Zil4MJSxTbrNU8RaIjz2CvbvupuNXcLh3x6sCKmVk/p4EtY1pDMGYdEVDqUhoCgY5SnPQPDNIIOspRzWqv/Oc9dNcC7i9Aokp6IdNFc7PYy5CUI//+aPtlHG0zc56VuovGnxtkVSigPKKvRugyhjWaUBULZVVaW+7ebJRRlIRj9ssK0D+WGIGnZAIKceXU1W7UErxz0fFNlAn0KqsZ59BJCrzwAFuxe9OtwGrRsy6QGVbsQQFX/MN1PvXejzJI2nu7WlQ+dgUyuEXWNcTmSe+/S6iSNPpfe6K2YqcmSknsMzS+uyI8Fc0x+g0gkbvKKBpN7qkGY0rlGUhuZSd34w/QZjhgb2880ETRoWpmOlHRUBkJR3oC+arCNTrhIW6G/uPK15gCZU8VmKZc1g0VnhjFq33ryUu5GvQJReYXWQIIsTh4k88vWj1T+quxcXFuquJvfVcx/idXtkFTGSxRjV/0lD0akoMw4iQfbz01NSv2xoCROmGyL4RW566zuBlgU9oV734Fr0VYfwMafmGuBUG/B0EV2Rsc7/F2vUQkuakNoPjm6Ept3YIu7WY22lGwnAMN/Gq0xyQvrHrqA1n+XuKB/hq");
            }
            finally
            {
                // The temporary certificate is released and the context field set from the array,
                // whatever happened during loading.
                Object[] os = {ctx.Cert};
                SBUtils.freeAndNil(os);
                ctx.Cert = (TElX509Certificate) os[0];
            }
        }
        return ctx.owner.FEULOTLCerts;
    }
    
    /**
     * Creates a client on first use with automatic certificate validation on, and marks it owned
     * so setHTTPClient and Destroy free it.
     */
    public final TElHTTPSClient getHTTPClient()
    {
        if (FHTTPClient == null)
        {
            FOwnHTTPClient = true;
            FHTTPClient = new TElHTTPSClient();
            FHTTPClient.setAutoValidateCertificates(true);
        }
        return FHTTPClient;
    }
    
    /**
     * Valid indexes run from 0 to getCount() - 1. Anything outside that range throws EElTSLError
     * with the index in the message.
     */
    public final TElTSLManagerItem getItem(int Index)
    {
        if (Index < 0 || Index >= getCount())
            throw new EElTSLError(741379, "Index out of bounds (%d).", Index);
        return (TElTSLManagerItem)(FItems.getItem(Index));
    }
    
    public boolean getOfflineMode()
    {
        return FOfflineMode;
    }
    
    /**
     * Returns a deep copy, so changing the returned event does not affect the stored handler; use
     * the setter for that. The other event getters behave the same way.
     */
    public TSBTSLManagerDownloadTSLEvent getOnDownloadTSL()
    {
        TSBTSLManagerDownloadTSLEvent result = new TSBTSLManagerDownloadTSLEvent();
        FOnDownloadTSL.fpcDeepCopy(result);
        return result;
    }
    
    public TSBTSLManagerErrorEvent getOnError()
    {
        TSBTSLManagerErrorEvent result = new TSBTSLManagerErrorEvent();
        FOnError.fpcDeepCopy(result);
        return result;
    }
    
    public TSBTSLManagerHTTPErrorEvent getOnHTTPError()
    {
        TSBTSLManagerHTTPErrorEvent result = new TSBTSLManagerHTTPErrorEvent();
        FOnHTTPError.fpcDeepCopy(result);
        return result;
    }
    
    public TSBTSLManagerStoreTSLEvent getOnStoreTSL()
    {
        TSBTSLManagerStoreTSLEvent result = new TSBTSLManagerStoreTSLEvent();
        FOnStoreTSL.fpcDeepCopy(result);
        return result;
    }
    
    public void setOfflineMode(boolean Value)
    {
        FOfflineMode = Value;
    }
    
    /**
     * Copies Value into the stored event instead of keeping a reference, so a null Value throws
     * NullPointerException. The other event setters behave the same way.
     */
    public void setOnDownloadTSL(TSBTSLManagerDownloadTSLEvent Value)
    {
        Value.fpcDeepCopy(FOnDownloadTSL);
    }
    
    public void setOnError(TSBTSLManagerErrorEvent Value)
    {
        Value.fpcDeepCopy(FOnError);
    }
    
    public void setOnHTTPError(TSBTSLManagerHTTPErrorEvent Value)
    {
        Value.fpcDeepCopy(FOnHTTPError);
    }
    
    public void setOnStoreTSL(TSBTSLManagerStoreTSLEvent Value)
    {
        Value.fpcDeepCopy(FOnStoreTSL);
    }
    
    /**
     * Takes the write side of FSynchronizer and must be paired with unlock, as
     * isTrustedCertificate and findCACertificate do in finally.
     */
    public final void lock()
    {
        FSynchronizer.waitToWrite();
    }
    
    public final void unlock()
    {
        FSynchronizer.done();
    }
    
    /**
     * Overwrites each stored handler with a fresh empty event, so none fires until a setter
     * assigns it again.
     */
    public final void resetEventHandlers()
    {
        new TSBTSLManagerErrorEvent().fpcDeepCopy(FOnError);
        new TSBTSLManagerHTTPErrorEvent().fpcDeepCopy(FOnHTTPError);
        new TSBTSLManagerDownloadTSLEvent().fpcDeepCopy(FOnDownloadTSL);
        new TSBTSLManagerStoreTSLEvent().fpcDeepCopy(FOnStoreTSL);
    }
    
    /**
     * Assigning the current instance does nothing. Otherwise the old validator is freed only if
     * the manager created it, and Value is stored as caller-owned. A null Value makes the next
     * getCertificateValidator create a new owned one.
     */
    public final void setCertificateValidator(TElX509CertificateValidator Value)
    {
        if (FCertificateValidator != Value)
        {
            if (FOwnCertificateValidator)
            {
                Object[] os = {FCertificateValidator};
                SBUtils.freeAndNil(os);
                FCertificateValidator = (TElX509CertificateValidator) os[0];
                FOwnCertificateValidator = false;
            }
            FCertificateValidator = Value;
        }
    }
    
    /**
     * Follows the same ownership rules as setCertificateValidator, applied to the HTTP client.
     */
    public final void setHTTPClient(TElHTTPSClient Value)
    {
        if (FHTTPClient != Value)
        {
            if (FOwnHTTPClient)
            {
                Object[] os = {FHTTPClient};
                SBUtils.freeAndNil(os);
                FHTTPClient = (TElHTTPSClient) os[0];
                FOwnHTTPClient = false;
            }
            FHTTPClient = Value;
        }
    }
	
    public static void fpc_init_typed_consts_helper()
    {
    }


    /**
     * Decodes the base64 text, loads it into the shared ctx.Cert and adds that to the store. Any
     * Throwable from loading or adding is caught, so a bad string adds nothing, and the decoded
     * buffer is released either way.
     */
    public static final void addCertificateFromString(final TrustedCertContext ctx, final String sCert)
    {
        byte[] baCert;
        baCert = SBXMLUtils.convertFromBase64String(sCert);
        try
        {
            ctx.Cert.loadFromBuffer(baCert, 0, baCert != null ? baCert.length : 0);
            ctx.owner.FEULOTLCerts.add(ctx.Cert, false);
        }
        catch (Throwable e)
        {
        }
        byte[][] arrays = new byte[1][];
        ArrayHelper.initByteArrays(arrays, 0);
        arrays[0] = baCert;
        SBUtils.releaseArray(arrays);
    }
    
    /**
     * Appends lookup alternatives: BE gives DE, CZ gives SK, ES gives PT, EU gives ES, GR gives
     * EL, IT gives IE and RO. GB and an empty country do not return early and also reach the final
     * UK append. GB therefore gives PT and UK, and an empty country gives BE, BG, DE, EE, ES, IT
     * and UK. Matching ignores case, other codes add nothing, and duplicates are not filtered.
     */
    public static final void addAlternativeCountries(final ValidationMomentContext ctx, TElStringList countries, String country)
    {
        if (SBStrUtils.stringIsEmpty(country))
        {
            countries.add("BE");
            countries.add("BG");
            countries.add("DE");
            countries.add("EE");
            countries.add("ES");
            countries.add("IT");
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(country, "BE"))
        {
            countries.add("DE");
            return;
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(country, "CZ"))
        {
            countries.add("SK");
            return;
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(country, "ES"))
        {
            countries.add("PT");
            return;
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(country, "EU"))
        {
            countries.add("ES");
            return;
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(country, "GB"))
        {
            countries.add("PT");
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(country, "GR"))
        {
            countries.add("EL");
            return;
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(country, "IT"))
        {
            countries.add("IE");
            countries.add("RO");
            return;
        }
        else
            return;
        countries.add("UK");
    }
    
    /**
     * Scans the candidates in order. A candidate qualifies when its current status applies at the
     * moment (or no moment was given), or when a history instance started at or before the moment,
     * in either case with a granted or nationally recognised status of the right kind. The first
     * qualifying matched candidate is returned at once; otherwise the last qualifying one, else 0.
     * Example: A unmatched and qualifying, B not qualifying, C unmatched and qualifying gives 2.
     */
    public static final int selectBestTSPFindResult(final ValidationMomentContext ctx, final ArrayList findResults)
    {
        int selectedIndex = 0;
        for (int i = 0; i < findResults.getCount(); i++)
        {
            TElTSPFindResult currentResult = (TElTSPFindResult)(findResults.getItem(i));
            TElTSLTSPService currentTSPService = currentResult.getTSPService();
            // && binds tighter than ||, so each status test pairs with its own service kind. The
            // outer parentheses apply the moment test to all three alternatives.
            if ((SBDateUtils.isEmptyDateTime(ctx.ValidationMoment) || SBDateUtils.dateTimeCompare(ctx.ValidationMoment, 
                    currentTSPService.getServiceInformation().getStatusStartingTime()) >= 0) &&
                    (currentTSPService.getServiceInformation().isQualifiedTrustService() && SBStrUtils.stringEquals(currentTSPService.getServiceInformation().getServiceStatus(), "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted") || 
                    (currentTSPService.getServiceInformation().isNonQualifiedTrustService() && SBStrUtils.stringEquals(currentTSPService.getServiceInformation().getServiceStatus(), "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted")) || 
                    (currentTSPService.getServiceInformation().isNationalTrustService() && SBStrUtils.stringEquals(currentTSPService.getServiceInformation().getServiceStatus(), "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel"))
            ))
            {
                if (currentResult.getMatched())
                    return i;
                else
                    selectedIndex = i;
            }
            // History is checked even when the current status already qualified. A qualifying
            // history entry can therefore move selectedIndex to this candidate or return it early
            // when it is matched.
            for (int j = 0; j < currentTSPService.getServiceHistory().getCount(); j++)
            {
                TElTSLServiceHistoryInstance currentTSPServiceHistoryInstance = currentTSPService.getServiceHistory().getServiceHistoryInstance(j);
                if (SBDateUtils.dateTimeCompare(ctx.ValidationMoment, 
                        currentTSPServiceHistoryInstance.getStatusStartingTime()) >= 0 &&
                        (currentTSPService.getServiceInformation().isQualifiedTrustService() && SBStrUtils.stringEquals(currentTSPServiceHistoryInstance.getServiceStatus(), "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted") ||
                        (currentTSPService.getServiceInformation().isNonQualifiedTrustService() && SBStrUtils.stringEquals(currentTSPServiceHistoryInstance.getServiceStatus(), "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted")) || 
                        (currentTSPService.getServiceInformation().isNationalTrustService() && SBStrUtils.stringEquals(currentTSPServiceHistoryInstance.getServiceStatus(), "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel"))
                ))
                {
                    if (currentResult.getMatched())
                        return i;
                    else
                        selectedIndex = i;
                }
            }
        }
        return selectedIndex;
    }
    
    /**
     * Frees the client and validator only if owned, then all items, the lists, the lock, the logs
     * and the certificate store. The store is freed unconditionally because only
     * getEULOTLCertificates ever creates it.
     */
    @Override public void Destroy() 
    {
        if (FOwnCertificateValidator)
        {
            Object[] os = {FCertificateValidator};
            SBUtils.freeAndNil(os);
            FCertificateValidator = (TElX509CertificateValidator) os[0];
            FOwnCertificateValidator = false;
        }
        if (FOwnHTTPClient)
        {
            Object[] os = {FHTTPClient};
            SBUtils.freeAndNil(os);
            FHTTPClient = (TElHTTPSClient) os[0];
            FOwnHTTPClient = false;
        }
        FCertificateValidator = null;
        FHTTPClient = null;
        // Has to run before FSynchronizer is freed below, because clearAllItems takes its write
        // lock.
        clearAllItems();
        Object[] os = {FItems};
        SBUtils.freeAndNil(os);
        FItems = (ArrayList) os[0];
        Object[] os1 = {FOutdatedItems};
        SBUtils.freeAndNil(os1);
        FOutdatedItems = (ArrayList) os1[0];
        Object[] os2 = {FPivotItems};
        SBUtils.freeAndNil(os2);
        FPivotItems = (ArrayList) os2[0];
        Object[] os3 = {FSynchronizer};
        SBUtils.freeAndNil(os3);
        FSynchronizer = (TElSharedResource) os3[0];
        Object[] os4 = {FRetrieveLog};
        SBUtils.freeAndNil(os4);
        FRetrieveLog = (TElStringList) os4[0];
        Object[] os5 = {FValidationLog};
        SBUtils.freeAndNil(os5);
        FValidationLog = (TElStringList) os5[0];
        Object[] os6 = {FEULOTLCerts};
        SBUtils.freeAndNil(os6);
        FEULOTLCerts = (TElCustomCertStorage) os6[0];
        super.Destroy();
    }
    
    /**
     * Under the write lock, drops every item and both aggregate logs and frees the certificate
     * store. The next getEULOTLCertificates then starts again from the built-in certificates only.
     * Owned client, validator, offline mode and handlers are kept.
     */
    public final void clear()
    {
        FSynchronizer.waitToWrite();
        try
        {
            clearAllItems();
            FRetrieveLog.clear();
            FValidationLog.clear();
            Object[] os = {FEULOTLCerts};
            SBUtils.freeAndNil(os);
            FEULOTLCerts = null;
        }
        finally
        {
            FSynchronizer.done();
        }
    }
    
    /**
     * Frees each item in all three lists from the end backward and nulls its slot before emptying
     * the list. Item objects still referenced elsewhere are freed as well.
     */
    public final void clearAllItems()
    {
        FSynchronizer.waitToWrite();
        try
        {
            for (int i = FItems.getCount() - 1; i >= 0; i--)
            {
                ((TElTSLManagerItem)(FItems.getItem(i))).Free();
                FItems.setItem(i, null);
            }
            FItems.clear();
            for (int i = FOutdatedItems.getCount() - 1; i >= 0; i--)
            {
                ((TElTSLManagerItem)(FOutdatedItems.getItem(i))).Free();
                FOutdatedItems.setItem(i, null);
            }
            FOutdatedItems.clear();
            for (int i = FPivotItems.getCount() - 1; i >= 0; i--)
            {
                ((TElTSLManagerItem)(FPivotItems.getItem(i))).Free();
                FPivotItems.setItem(i, null);
            }
            FPivotItems.clear();
        }
        finally
        {
            FSynchronizer.done();
        }
    }
    
    /**
     * Fills AItem with a parsed list taken from the OnDownloadTSL stream or, if that is empty,
     * from an HTTP GET. States advance 1 (started), 2 (data obtained), 3 (XML parsed) and 4 (list
     * parsed), and the data's hash goes to FHash. Errors are reported through OnError and the
     * retrieve log and propagate only if the default exception handler says so. The stream is
     * freed and the client's output stream reset in every case.
     */
    public final void downloadTSL(TElTSLManagerItem AItem, TElHTTPSClient AHTTPClient)
    {
        int rc;
        TElHashFunction fnHash;
        TElMemoryStream memStream;
        boolean localStorageProvided;
        TrustedListManagerContext1 ctx = new TrustedListManagerContext1();
        
        ctx.owner = this;
        // Skip items that are not pending or were already downloaded within the last hour
        if (AItem == null || AHTTPClient == null || 
                AItem.getState() != 0 || (!SBDateUtils.isEmptyDateTime(AItem.getLastDownloadTime()) 
                && SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeAddHours(AItem.getLastDownloadTime(), 1), SBDateUtils.dateTimeUtcNow())))
            return;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = "";
            ArrayHelper.concatTo("Downloading TrustedList from ", AItem.getURL(), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                    "DownloadTSL", ss[0]);
        }
        // Emptying the aggregate logs makes the next getRetrieveLog or getValidationLog call
        // rebuild them, including this item's new entries.
        ctx.owner.FRetrieveLog.clear();
        ctx.owner.FValidationLog.clear();
        AItem.getRetrieveLog().clear();
        AItem.getValidationLog().clear();
        AItem.setState(1);
        // The time is stored before any attempt, so even a failed download blocks another try for
        // an hour. Only the offline branch below clears it again.
        AItem.setLastDownloadTime(SBDateUtils.dateTimeUtcNow());
        memStream = new TElMemoryStream();
        try
        {
            // The handler may write a list into memStream. An empty stream means there is no local
            // copy and the data is fetched over HTTP.
            if (ctx.owner.FOnDownloadTSL.method.method != null)
                ctx.owner.FOnDownloadTSL.invoke(ctx.owner, AItem.getURL(), memStream);
            if (SBStreams.streamSize(memStream) > 0L)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    String[] ss = new String[1];
                    ArrayHelper.initStrings(ss, 0);
                    ss[0] = "";
                    ArrayHelper.concatTo("Provided local TL from ", AItem.getURL(), ss);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                            "DownloadTSL", ss[0]);
                }
                String[] logLine = new String[1];
                ArrayHelper.initStrings(logLine, 0);
                logLine[0] = "";
                ArrayHelper.concatTo("Provided local TrustedList from ", AItem.getURL(), logLine);
                AItem.getRetrieveLog().add(logLine[0]);
                AItem.setState(2);
                SBStreams.setStreamPosition(memStream, 0L);
                // The same algorithm id is used for downloaded data below, so equal content yields
                // equal FHash values whichever source supplied it.
                fnHash = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
                try
                {
                    fnHash.updateStream(memStream, 0L);
                    AItem.FHash = fnHash.finish();
                }
                finally
                {
                    Object[] os = {fnHash};
                    SBUtils.freeAndNil(os);
                }
                // A local copy identical to an outdated list is discarded so it gets downloaded again
                for (int i = 0; i < ctx.owner.FOutdatedItems.getCount(); i++)
                    if (SBBufferUtils.compareMem((((TElTSLManagerItem)(ctx.owner.FOutdatedItems.getItem(i))).FHash),
                            AItem.FHash))
                    {
                        // Emptying the stream and returning to state 1 is what sends control into
                        // the HTTP branch below.
                        SBStreams.streamSetSize(memStream, 0L);
                        AItem.setState(1);
                        break;
                    }
            }
            if (SBStreams.streamSize(memStream) == 0L)
            {
                // Offline with no usable local copy: the failure is reported and the last download
                // time cleared, so a later online call is not held back by the one-hour rule. The
                // item stays in state 1.
                if (ctx.owner.FOfflineMode)
                {
                    String[] ss = new String[1];
                    ArrayHelper.initStrings(ss, 0);
                    ss[0] = "";
                    String[] parts = new String[3];
                    ArrayHelper.initStrings(parts, 0);
                    parts[0] = "Failed to retrieve TrustedList from: ";
                    parts[1] = AItem.getURL();
                    parts[2] = " (TrustedList manager is in offline mode)";
                    ArrayHelper.concatAllTo(ss, parts);
                    ctx.owner.doError(0, ss[0]);
                    AItem.getRetrieveLog().add("Failed to retrieve TrustedList, TrustedList manager is in offline mode");
                    AItem.setLastDownloadTime(SBDateUtils.emptyDateTime());
                    return;
                }
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    String[] ss = new String[1];
                    ArrayHelper.initStrings(ss, 0);
                    ss[0] = "";
                    ArrayHelper.concatTo("Retrieving TrustedList from ", AItem.getURL(), ss);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                            "DownloadTSL", ss[0]);
                }
                // The client writes the response body into memStream, and the finally block
                // detaches it again.
                AHTTPClient.setOutputStream(memStream);
                String[] retrieveLine = new String[1];
                ArrayHelper.initStrings(retrieveLine, 0);
                retrieveLine[0] = "";
                ArrayHelper.concatTo("Retrieving TrustedList from ", AItem.getURL(), retrieveLine);
                AItem.getRetrieveLog().add(retrieveLine[0]);
                localStorageProvided = false;
                try
                {
                    rc = AHTTPClient.get(AItem.getURL());
                }
                catch (java.lang.Exception e)
                {
                    ctx.owner.doError(e);
                    AItem.getRetrieveLog().add(ctx.owner.formatException(e, "Failed to retrieve TrustedList"));
                    // A connection closed after a complete 200 response still leaves usable data
                    if ((e instanceof EObnoRixError) &&
                            ((EObnoRixError)e).getErrorCode() == 10054 && 
                            AHTTPClient.getServerStatusCode() == 200 &&
                            SBStreams.streamSize(memStream) > 0L)
                    {
                        // The server's code stands in for rc, and the data is logged as partial.
                        // The item stays in state 1 in this case but still goes on to parsing,
                        // hashing and the later states.
                        rc = AHTTPClient.getServerStatusCode();
                        localStorageProvided = true;
                    }
                    else
                    {
                        // Any other failure returns with the item in state 1 unless the default
                        // handler rethrows. updateTSLs resets state 1 to 0 for a retry.
                        if (SBBaseClasses.defaultExceptionHandler(e, ctx.owner.getInternalObjectID()))
                            throw e;
                        return;
                    }
                }
                // Only status 200 counts as success. Any other code fires OnHTTPError and OnError,
                // and the method returns with the item in state 1.
                if (rc == 200)
                {
                    if (!localStorageProvided)
                    {
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        {
                            String[] ss = new String[1];
                            ArrayHelper.initStrings(ss, 0);
                            ss[0] = "";
                            ArrayHelper.concatTo("TrustedList retrieved successfully, data size: ", SBStrUtils.intToStr(SBStreams.streamSize(memStream)), ss);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                    "DownloadTSL", ss[0]);
                        }
                        String[] ss = new String[1];
                        ArrayHelper.initStrings(ss, 0);
                        ss[0] = "";
                        ArrayHelper.concatTo("TrustedList retrieved successfully, data size: ", SBStrUtils.intToStr(SBStreams.streamSize(memStream)), ss);
                        AItem.getRetrieveLog().add(ss[0]);
                        AItem.setState(2);
                    }
                    else
                    {
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        {
                            String[] ss = new String[1];
                            ArrayHelper.initStrings(ss, 0);
                            ss[0] = "";
                            ArrayHelper.concatTo("Partial data received, data size: ", SBStrUtils.intToStr(SBStreams.streamSize(memStream)), ss);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                                    "DownloadTSL", ss[0]);
                        }
                        String[] ss = new String[1];
                        ArrayHelper.initStrings(ss, 0);
                        ss[0] = "";
                        ArrayHelper.concatTo("Partial data received, data size: ", SBStrUtils.intToStr(SBStreams.streamSize(memStream)), ss);
                        AItem.getRetrieveLog().add(ss[0]);
                    }
                    SBStreams.setStreamPosition(memStream, 0L);
                    fnHash = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
                    try
                    {
                        fnHash.updateStream(memStream, 0L);
                        AItem.FHash = fnHash.finish();
                    }
                    finally
                    {
                        Object[] os = {fnHash};
                        SBUtils.freeAndNil(os);
                    }
                }
                else
                {
                    doHTTPError(ctx, rc);
                    String[] ss = new String[1];
                    ArrayHelper.initStrings(ss, 0);
                    ss[0] = "";
                    ArrayHelper.concatTo("Failed to retrieve TrustedList from: ", AItem.getURL(), ss);
                    ctx.owner.doError(0, ss[0]);
                    String[] ss1 = new String[1];
                    ArrayHelper.initStrings(ss1, 0);
                    ss1[0] = "";
                    ArrayHelper.concatTo("Failed to retrieve TrustedList, HTTP error code: ", SBStrUtils.intToStr(rc), ss1);
                    AItem.getRetrieveLog().add(ss1[0]);
                    return;
                }
            }
            try
            {
                // Parsing starts at the beginning of the data, wherever earlier reads and writes
                // left the stream position.
                SBStreams.setStreamPosition(memStream, 0L);
                AItem.getXMLDocument().loadFromStream(memStream);
            }
            catch (java.lang.Exception e)
            {
                ctx.owner.doError(e);
                AItem.getRetrieveLog().add(ctx.owner.formatException(e, "Failed to parse XML document"));
                if (SBBaseClasses.defaultExceptionHandler(e, ctx.owner.getInternalObjectID()))
                    throw e;
                return;
            }
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                        "DownloadTSL", "XML document parsed successfully");
            AItem.getRetrieveLog().add("XML document parsed successfully");
            // State 3 marks XML that parsed. A failure in the list parse below leaves the item
            // there.
            AItem.setState(3);
            try
            {
                AItem.getTSL().loadFromXML(AItem.getXMLDocument());
            }
            catch (java.lang.Exception e)
            {
                ctx.owner.doError(e);
                AItem.getRetrieveLog().add(ctx.owner.formatException(e, "Failed to parse TrustedList"));
                if (SBBaseClasses.defaultExceptionHandler(e, ctx.owner.getInternalObjectID()))
                    throw e;
                return;
            }
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "XMLSecurity", "SBTrustedList", "TElTrustedListManager", 
                        "DownloadTSL", "TrustedList parsed successfully");
            AItem.getRetrieveLog().add("TrustedList parsed successfully");
            AItem.setState(4);
            // Only data that parsed as a list reaches OnStoreTSL, with the stream rewound to its
            // start.
            if (ctx.owner.FOnStoreTSL.method.method != null)
            {
                SBStreams.setStreamPosition(memStream, 0L);
                ctx.owner.FOnStoreTSL.invoke(ctx.owner, AItem.getURL(), memStream);
            }
        }
        finally
        {
            // Runs on every exit path, including the early returns and rethrows above.
            Object[] os = {memStream};
            SBUtils.freeAndNil(os);
            AHTTPClient.setOutputStream(null);
        }
    }
    
    /**
     * Runs getQualifiedStatusEx under the write lock with temporary offline mode, then asks the
     * found service's digital identity for the CA of ACert. Returns null when no service was
     * found. AIsTrusted becomes true only when a CA was returned and the reported status passes
     * the same granted or recognised rule used by the status query.
     */
    public final TElX509Certificate findCACertificate(TElX509Certificate ACert, boolean AUseDefaultTSLs, TElStringList ACustomTSLs, boolean AOfflineMode, TElHTTPSClient AHTTPClient, TElX509CertificateValidator ACertificateValidator, java.util.Date AValidationMoment, TSBBoolean AIsTrusted)
    {
        TElX509Certificate result = null;
        boolean locOfflineMode = false;
        TElTSLManagerQualifiedStatusExResult qsResult;
        
        // AIsTrusted is written by deep copy into the caller's object, and is reset before locking
        // so that a thrown exception leaves it false.
        TSBBoolean.assign(false).fpcDeepCopy(AIsTrusted);
        lock();
        try
        {
            locOfflineMode = false;
            try
            {
                locOfflineMode = FOfflineMode;
                FOfflineMode = AOfflineMode;
                qsResult = (getQualifiedStatusEx(ACert, AUseDefaultTSLs, ACustomTSLs, AHTTPClient, ACertificateValidator, AValidationMoment));
                // A null service means no in-scope trusted list covered the certificate, so the
                // result stays null and AIsTrusted stays false.
                if (qsResult.TSPService == null)
                    return result;
                result = qsResult.TSPService.getServiceInformation().getServiceDigitalIdentity().findCA(ACert);
                if (result != null &&
                        (qsResult.TSPService.getServiceInformation().isQualifiedTrustService() && SBStrUtils.stringEquals(qsResult.ServiceStatus, "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted") ||
                        (qsResult.TSPService.getServiceInformation().isNonQualifiedTrustService() && SBStrUtils.stringEquals(qsResult.ServiceStatus, "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted")) ||
                        (qsResult.TSPService.getServiceInformation().isNationalTrustService() && SBStrUtils.stringEquals(qsResult.ServiceStatus, "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel"))
                ))
                    TSBBoolean.assign(true).fpcDeepCopy(AIsTrusted);
            }
            finally
            {
                FOfflineMode = locOfflineMode;
            }
        }
        finally
        {
            unlock();
        }
        return result;
    }
}
