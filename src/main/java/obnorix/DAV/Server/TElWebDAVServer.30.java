package obnorix.DAV.Server;
import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAV.TElWebDAVACE;
import obnorix.DAV.TElWebDAVACLRestrictions;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TSBWebDAVACLError;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * Handles WebDAV requests. The fields carry per-request state: the current request, the XML
 * response body in FRespXML, the lock in use, and the request body in FData.
 */
public class TElWebDAVServer extends TElTransportControlBase {
    protected TElHTTPServerRequestParams FCurrentRequest;

    protected String FRespXML;

    protected TElWebDAVLock FCurrentLock;

    protected TElWebDAVCustomLockList FGlobalLockList;
    protected TElWebDAVPrincipal FPrincipal;

    protected TElMemoryStream FData = new TElMemoryStream();
    protected TSBString FPutURL = new TSBString();

    protected TSBWebDAVBeforeCustomRequestEvent FOnBeforeCustomRequest = new TSBWebDAVBeforeCustomRequestEvent();
    protected TSBWebDAVCustomRequestEvent FOnCustomRequest = new TSBWebDAVCustomRequestEvent();
    protected TSBWebDAVAfterCustomRequestEvent FOnAfterCustomRequest = new TSBWebDAVAfterCustomRequestEvent();

    /**
     * Processes a WebDAV ACL request. Early rejections (403, 400) go straight to doStatusCode.
     * After that, the outcome is collected in status and sent once by the finally at the end.
     * Error bodies for failed restrictions or a failed OnSetACL go into FRespXML.
     */
    public final void processACLReq() {
        try {
            // nestedVars is used only by aclErrorToStr when building an error body.
            AclErrorContext nestedVars = new AclErrorContext();
            TSBInteger privileges = new TSBInteger();
            TSBBoolean exists = new TSBBoolean();
            TSBInteger setResult = new TSBInteger();
            TSBInteger hookResult = new TSBInteger();
            TSBInteger customResult = new TSBInteger();
            TSBInteger status = new TSBInteger();
            TSBWebDAVACLError detailedError = TSBWebDAVACLError.waeNone;
            String headerByName;
            ArrayList lockTokens;
            TElXMLDOMDocument doc;
            TElXMLDOMElement root;
            TElXMLNodeSet aceNodes;
            TElXMLNamespaceMap xnsma;
            TElWebDAVACE nextACE;
            ArrayList pendingACEs;
            TElWebDAVACLRestrictions restr;
            String s;
            // Debug tracing runs only when a dumper is installed and its level ordinal is
            // non-zero.
            if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] copyStr_1 = new String[1];
                ArrayHelper.initStrings(copyStr_1, 0);
                copyStr_1[0] = "";
                ArrayHelper.concatInto("FCurrentRequest URL: ", FCurrentRequest.getURL(), copyStr_1);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        getInternalObjectID(),
                        "DAVServer",
                        "SBWebDAVServer",
                        "TElWebDAVServer", "ProcessACLReq",
                        copyStr_1[0]);
            }
            // These checks run before the before-hook, so the 403 and 400 here are sent without
            // any custom request events.
            if
                    (
                    (!getACLOptions().getUseACL()) ||
                            (getACLOptions().getPrincipalBackend() == null) ||
                            (FGlobalLockList == null)
            ) {
                doStatusCode(403);
            } else
            if (SBStreams.streamSize(FData) == 0) {
                doStatusCode(400);
            } else {
                // 1 is the default hook result. Unless the before-hook changes it to 2 (custom
                // handler) or 3 (refused), the built-in ACL processing runs.
                TSBInteger.assign(1).fpcDeepCopy(hookResult);
                if (FOnBeforeCustomRequest.method.handler != null) {
                    FOnBeforeCustomRequest.invoke(
                            this,
                            "ACL",
                            FCurrentRequest.getURL(),
                            hookResult
                    );
                    //the request was refused by the handler
                    if (TSBInteger.equal(hookResult, 3)) {
                        TSBInteger.assign(503).fpcDeepCopy(status);
                        return;
                    }
                }
                doneWithACLReq:
                {
                    try {
                        //the request is served entirely by the custom request handler
                        if (TSBInteger.equal(hookResult, 2)) {
                            // With hook result 2 the custom handler serves the request.
                            // customResult 0 maps to 200 and anything else to 400; a missing
                            // handler also gives 400. None of the built-in existence, privilege,
                            // lock or restriction checks run on this path.
                            if (FOnCustomRequest.method.handler != null) {
                                TSBInteger.assign(0).fpcDeepCopy(customResult);
                                FOnCustomRequest.invoke(
                                        this,
                                        "ACL",
                                        FCurrentRequest.getURL(),
                                        customResult
                                );
                                if (TSBInteger.equal(customResult, 0))
                                    TSBInteger.assign(200).fpcDeepCopy(status);
                                else
                                    TSBInteger.assign(400).fpcDeepCopy(status);
                            } else
                                TSBInteger.assign(400).fpcDeepCopy(status);
                        } else
                        {
                            // A missing resource gives 404 ahead of the privilege and lock checks.
                            if (!resourceExists(FCurrentRequest.getURL(), exists)) {
                                TSBInteger.assign(404).fpcDeepCopy(status);
                                break doneWithACLReq;
                            }
                            // Rejects only when the privilege lookup succeeds and the result lacks
                            // some write-ACL bit. If doGetUserPrivileges returns false, the
                            // request goes on without this check.
                            if (
                                    doGetUserPrivileges(FCurrentRequest.getURL(), privileges) &&
                                            TSBInteger.not_equal(
                                                    TSBInteger.and(privileges, SBWebDAVServer.wdpWriteACL),
                                                    SBWebDAVServer.wdpWriteACL
                                            )
                            ) {
                                reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteACL);
                                break doneWithACLReq;
                            }
                            headerByName = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
                            lockTokens = null;
                            // The global lock list is held only around unlockURL and beginUse.
                            // done() in the finally releases it on every path, including the 423
                            // and failed-unlock breaks, and lockTokens is freed there too.
                            FGlobalLockList.enter(false);
                            try {
                                String dummy_1 = TSBString.assign(FPutURL);
                                // Single-element arrays act as in-out parameters. Their contents
                                // are copied back to lockTokens, FCurrentLock, status and FRespXML
                                // right after the call, so unlockURL can set the status and
                                // response body for a refused request.
                                ArrayList[] copyStr_2 = new ArrayList[]{null};
                                TElWebDAVLock[] copyStr_3 = new TElWebDAVLock[]{FCurrentLock};
                                int[] copyStr_4 = new int[]{status.value};
                                String[] copyStr_5 = new String[1];
                                ArrayHelper.initStrings(copyStr_5, 0);
                                copyStr_5[0] = FRespXML;
                                boolean unlocked = unlockURL(dummy_1, headerByName, copyStr_2,
                                        copyStr_3, copyStr_4, copyStr_5);
                                lockTokens = copyStr_2[0];
                                FCurrentLock = copyStr_3[0];
                                status.value = copyStr_4[0];
                                FRespXML = copyStr_5[0];
                                if (unlocked)
                                    //OK so far
                                {
                                    if (FCurrentLock != null) {
                                        // beginUse fails when the lock is already in use, and 423
                                        // tells the client the resource is locked.
                                        if (!FCurrentLock.beginUse()) {
                                            //lock currently used, cannot access the resource
                                            TSBInteger.assign(423).fpcDeepCopy(status);
                                            break doneWithACLReq;
                                        }
                                    }
                                } else {
                                    // unlockURL returned false, so the status it wrote is the one
                                    // that gets sent.
                                    break doneWithACLReq;
                                }
                            } finally {
                                FGlobalLockList.done();
                                {
                                    Object[] copyStr_6 = new Object[1];
                                    copyStr_6[0] = lockTokens;
                                    SBUtils.freeAndNil(copyStr_6);
                                    lockTokens = (ArrayList) copyStr_6[0];
                                }
                            }
                            doc = new TElXMLDOMDocument();
                            try {
                                try {
                                    doc.loadFromStream(FData);
                                    root = doc.getDocumentElement();
                                } catch (Exception e_2) {
                                    // When the default handler asks for it, the exception
                                    // propagates, and the finally blocks below still free doc and
                                    // send the status. Otherwise a body that is not parseable XML
                                    // yields 400.
                                    if (SBBaseClasses.defaultExceptionHandler(e_2, getInternalObjectID()))
                                        throw e_2;
                                    TSBInteger.assign(400).fpcDeepCopy(status);
                                    break doneWithACLReq;
                                }
                                // Both the local name and the namespace URI are compared. Any
                                // prefix the client binds to DAV: is accepted, but an acl element
                                // outside the DAV: namespace gets 400.
                                if
                                        (
                                        (root == null) ||
                                                (
                                                        (!SBStrUtils.stringEquals(root.getLocalName(), "acl")) ||
                                                                (!SBStrUtils.stringEquals(root.getNamespaceURI(), "DAV:"))
                                                )
                                )
                                    TSBInteger.assign(400).fpcDeepCopy(status);
                                else {
                                    pendingACEs = new ArrayList();
                                    try {
                                        //now let's create a namespace map for XPath queries
                                        xnsma = new TElXMLNamespaceMap();
                                        aceNodes = null;
                                        try {
                                            // Binding D to DAV: lets the query match ace elements
                                            // under whatever prefix the request used.
                                            xnsma.addNamespace("D", "DAV:");
                                            //and load the ACL elements
                                            aceNodes = root.selectNodes("D:ace", xnsma);
                                            for (int index_3 = 0; index_3 < aceNodes.getCount(); ++index_3) {
                                                nextACE = new TElWebDAVACE();
                                                try {
                                                    //loads up the whole ace structure
                                                    nextACE.loadFromXML((TElXMLDOMElement) aceNodes.getNode(index_3));
                                                    pendingACEs.addItem(nextACE);
                                                } catch (Exception acee) {
                                                    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                                                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                                getInternalObjectID(),
                                                                "DAVServer",
                                                                "SBWebDAVServer",
                                                                "TElWebDAVServer","ProcessACLReq",
                                                                acee
                                                        );
                                                    TSBInteger.assign(400).fpcDeepCopy(status);
                                                    break doneWithACLReq;
                                                }
                                            }
                                        } finally {
                                            {
                                                // The node set and namespace map are freed here on
                                                // both normal exit and the 400 break.
                                                Object[] copyStr_10 = new Object[1];
                                                copyStr_10[0] = aceNodes;
                                                SBUtils.freeAndNil(copyStr_10);
                                                aceNodes = (TElXMLNodeSet) copyStr_10[0];
                                            }
                                            {
                                                Object[] copyStr_8 = new Object[1];
                                                copyStr_8[0] = xnsma;
                                                SBUtils.freeAndNil(copyStr_8);
                                                xnsma = (TElXMLNamespaceMap) copyStr_8[0];
                                            }
                                        }
                                        restr = new TElWebDAVACLRestrictions();
                                        try {
                                            //now, request the user restrictions from the developer
                                            if (getACLOptions().getOnGetACLRestrictions().method.handler != null) {
                                                getACLOptions().getOnGetACLRestrictions().invoke(
                                                        this,
                                                        FCurrentRequest.getURL(),
                                                        FPrincipal,
                                                        restr
                                                );
                                                //now process the restrictions returned
                                                restoreOrDestroy:
                                                {
                                                    // Two nested labels. Breaking out of
                                                    // destroyWithCustomBody means a restriction was
                                                    // violated: status is already 403 and s holds the
                                                    // error body, which is copied to FRespXML before
                                                    // leaving. Breaking out of restoreOrDestroy skips
                                                    // all of that and goes on to OnSetACL. Falling off
                                                    // the end of the principal loop behaves like a
                                                    // violation.
                                                    destroyWithCustomBody:
                                                    {
                                                        // grant-only: any ACE with a deny value greater than
                                                        // zero fails.
                                                        if (restr.getGrantOnly()) {
                                                            for (int index_6 = 0; index_6 < pendingACEs.getCount(); ++index_6) {
                                                                if (((TElWebDAVACE) pendingACEs.getItem(index_6)).getDeny() > 0) {
                                                                    TSBInteger.assign(403).fpcDeepCopy(status);
                                                                    s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:grant-only/></D:error>";
                                                                    break destroyWithCustomBody;
                                                                }
                                                            }
                                                        }
                                                        // no-invert: any inverted ACE fails.
                                                        if (restr.getNoInvert()) {
                                                            for (int index_7 = 0; index_7 < pendingACEs.getCount(); ++index_7) {
                                                                if (((TElWebDAVACE) pendingACEs.getItem(index_7)).getInvert()) {
                                                                    TSBInteger.assign(403).fpcDeepCopy(status);
                                                                    s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:no-invert/></D:error>";
                                                                    break destroyWithCustomBody;
                                                                }
                                                            }
                                                        }
                                                        // A deny ACE that comes after any grant ACE fails.
                                                        // With ACEs [grant, deny] the second one trips the
                                                        // check, while [deny, grant] passes. An ACE with
                                                        // both grant and deny values counts only as a grant,
                                                        // because the deny test sits in the else branch.
                                                        if (restr.getDenyBeforeGrant()) {
                                                            boolean ret_3 = false;
                                                            for (int index_8 = 0; index_8 < pendingACEs.getCount(); ++index_8) {
                                                                if (((TElWebDAVACE) pendingACEs.getItem(index_8)).getGrant() > 0)
                                                                    ret_3 = true;
                                                                else if ((ret_3) && (((TElWebDAVACE) pendingACEs.getItem(index_8)).getDeny() > 0)) {
                                                                    TSBInteger.assign(403).fpcDeepCopy(status);
                                                                    s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:deny-before-grant/></D:error>";
                                                                    break destroyWithCustomBody;
                                                                }
                                                            }
                                                        }
                                                        //no principal required
                                                        if (restr.getRequiredPrincipal().fpcOrdinal() == 0)
                                                            break restoreOrDestroy;
                                                        // Passes as soon as one ACE has the principal type
                                                        // whose ordinal equals the required one. For ordinal
                                                        // 5, the ACE value must also equal the first href in
                                                        // the restrictions. If no ACE matches, including
                                                        // when the list is empty, the request fails with
                                                        // missing-required-principal.
                                                        for (int index_9 = 0; index_9 < pendingACEs.getCount(); ++index_9) {
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 1) &&
                                                                            (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 1)
                                                            )
                                                                break restoreOrDestroy;
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 2) &&
                                                                            (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 2)
                                                            )
                                                                break restoreOrDestroy;
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 3) &&
                                                                            (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 3)
                                                            )
                                                                break restoreOrDestroy;
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 4) &&
                                                                            (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 4)
                                                            )
                                                                break restoreOrDestroy;
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 7) &&
                                                                            (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 7)
                                                            )
                                                                break restoreOrDestroy;
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 8) &&
                                                                            (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 8)
                                                            )
                                                                break restoreOrDestroy;
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 5) &&
                                                                            (
                                                                                    (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 5) &&
                                                                                            (SBStrUtils.stringEquals(((TElWebDAVACE) pendingACEs.getItem(index_9)).getValue(), restr.getHrefs().getString(0)))
                                                                            )
                                                            )
                                                                break restoreOrDestroy;
                                                        }
                                                        TSBInteger.assign(403).fpcDeepCopy(status);
                                                        s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:missing-required-principal/></D:error>";
                                                    }
                                                    //now set the response
                                                    FRespXML = s;
                                                    //and exit
                                                    break doneWithACLReq;
                                                }
                                            }
                                        } finally {
                                            {
                                                // restr is freed on every path, including after the
                                                // error body is set.
                                                Object[] copyStr_7 = new Object[1];
                                                copyStr_7[0] = restr;
                                                SBUtils.freeAndNil(copyStr_7);
                                                restr = (TElWebDAVACLRestrictions) copyStr_7[0];
                                            }
                                        }
                                        //no check to fail, just do it
                                        if (getACLOptions().getOnSetACL().method.handler != null) {
                                            TSBInteger.assign(200).fpcDeepCopy(setResult);
                                            TElWebDAVACLErrorParam error = new TElWebDAVACLErrorParam();
                                            getACLOptions().getOnSetACL().invoke(
                                                    this,
                                                    FCurrentRequest.getURL(),
                                                    FPrincipal,
                                                    pendingACEs,
                                                    error,
                                                    setResult
                                            );
                                            detailedError = error.getValue();
                                            if (TSBInteger.not_equal(setResult, 200)) {
                                                setResult.fpcDeepCopy(status);
                                                if (detailedError.fpcOrdinal() != 0) {
                                                    String[] copyStr_11 = new String[1];
                                                    ArrayHelper.initStrings(copyStr_11, 0);
                                                    copyStr_11[0] = FRespXML;
                                                    String[] copyStr_12 = new String[3];
                                                    ArrayHelper.initStrings(copyStr_12, 0);
                                                    copyStr_12[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:";
                                                    copyStr_12[1] = aclErrorToStr(nestedVars, detailedError);
                                                    copyStr_12[2] = "/></D:error>";
                                                    ArrayHelper.concatAll(copyStr_11, copyStr_12);
                                                    FRespXML = copyStr_11[0];
                                                }
                                                break doneWithACLReq;
                                            }
                                        }
                                        //signal the success
                                        TSBInteger.assign(200).fpcDeepCopy(status);
                                    } finally {
                                        // pendingACEs owns its ACE objects, and each one is freed
                                        // here after OnSetACL returns. A handler must copy
                                        // anything it wants to keep rather than hold on to the
                                        // list or its items.
                                        for (int index_10 = 0; index_10 < pendingACEs.getCount(); ++index_10) {
                                            ((TElWebDAVACE) pendingACEs.getItem(index_10)).Free();
                                        }
                                        {
                                            Object[] copyStr_9 = new Object[1];
                                            copyStr_9[0] = pendingACEs;
                                            SBUtils.freeAndNil(copyStr_9);
                                            pendingACEs = (ArrayList) copyStr_9[0];
                                        }
                                    }
                                }
                            } finally {
                                {
                                    Object[] copyStr_13 = new Object[1];
                                    copyStr_13[0] = doc;
                                    SBUtils.freeAndNil(copyStr_13);
                                    doc = (TElXMLDOMDocument) copyStr_13[0];
                                }
                            }
                        }
                    } finally {
                        // This finally runs on every exit from the try, including each break out
                        // of doneWithACLReq and a rethrown exception. The after-request hook
                        // therefore always sees the final status and may change it before
                        // doStatusCode sends it.
                        if (FOnAfterCustomRequest.method.handler != null)
                            FOnAfterCustomRequest.invoke(
                                    this,
                                    "ACL",
                                    FCurrentRequest.getURL(),
                                    status
                            );
                        doStatusCode(TSBInteger.assign(status));
                    }
                }
            }
        } catch (Throwable undeclared) {
            // Anything thrown, checked or not, leaves through rethrow.
            throw rethrow(undeclared);
        }
    }

}
