package obnorix.DAVServer;

import runtime.ArrayHelper;
import runtime.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElVCard;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVServer extends obnorix.Base.TElTransportControlBase
{
    
    public final void processReportReq()
    {
        TSBBoolean resExists = new TSBBoolean();
        TSBInteger usrPriv = new TSBInteger();
        
        TSBWebDAVDepth depth;
        depth = TSBWebDAVDepth.wddZero;
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessReportReq", (((String)("FCurrentRequest URL: ")) + ((String)(FCurrentRequest.getURL()))));

        // An empty body is rejected before the URL is checked, so a REPORT without XML gets 400
        // even for a missing resource.
        if (FData.getLength() == ((long)0)) 
        {
            doStatusCode(400);
            return;
        }
        
        if ((!resourceExists(FCurrentRequest.getURL(), resExists))) 
        {
            doStatusCode(404);
            return;
        }
        
        // -1 has every bit set, so a handler that returns true without changing usrPriv passes the
        // read check. A false return skips the check entirely.
        TSBInteger.assign(-1).fpcDeepCopy(usrPriv);
        if ((doGetUserPrivileges(FCurrentRequest.getURL(), usrPriv) && TSBInteger.not_equal(TSBInteger.and(usrPriv, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead)))
        {
            reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
            return;
        }
        
        //get depth. if it cannot be parsed, use default - zero
        try
        {
            // A missing or malformed Depth header falls back to zero rather than failing the
            // request.
            depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Depth"));
        }
        catch (Exception e)
        {
            // Exceptions the default handler claims are rethrown. All others are swallowed and the
            // default is used.
            if (SBBaseClasses.defaultExceptionHandler(e))
                throw e;
            depth = TSBWebDAVDepth.wddZero;
        }
        
        TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
        try
        {
            try
            {
                // Unparseable XML gives 400. The finally block below still frees xmlDoc on that
                // early return.
                xmlDoc.loadFromStream(FData);
            }
            catch (Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e))
                    throw e;
                doStatusCode(400);
                return;
            }
            
            TElXMLDOMElement docRoot = xmlDoc.getDocumentElement();
            // ACL and principal-match reports require the DAV: namespace. The two principal search
            // reports match on local name alone. CardDAV and CalDAV reports are dispatched only
            // when their options are enabled; otherwise they fall through to 400.
            if ((SBStrUtils.stringEquals(docRoot.getLocalName(), "acl-principal-prop-set") && SBStrUtils.stringEquals(docRoot.getNamespaceURI(), "DAV:")))
                processACLPrincipalPropSetReport(depth, docRoot);
            else if ((SBStrUtils.stringEquals(docRoot.getLocalName(), "principal-match") && SBStrUtils.stringEquals(docRoot.getNamespaceURI(), "DAV:")))
                processPrincipalMatchReport(depth, docRoot, TSBInteger.assign(usrPriv));
            else if ((SBStrUtils.stringEquals(docRoot.getLocalName(), "principal-property-search")))
                processPrincipalPropertySearchReport(depth, docRoot, TSBInteger.assign(usrPriv));
            else if ((SBStrUtils.stringEquals(docRoot.getLocalName(), "principal-search-property-set")))
                processPrincipalSearchPropertySetReport(depth, docRoot);
            else if ((FCardDAVOptions.getUseCardDAV() && (SBStrUtils.stringEquals(docRoot.getLocalName(), "addressbook-query") || SBStrUtils.stringEquals(docRoot.getLocalName(), "addressbook-multiget")) && SBStrUtils.stringEquals(docRoot.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav")))
                processAddressBookQueryReport(depth, docRoot);
            else if ((FCalDAVOptions.getUseCalDAV() && (SBStrUtils.stringEquals(docRoot.getLocalName(), "calendar-query") || SBStrUtils.stringEquals(docRoot.getLocalName(), "calendar-multiget") || SBStrUtils.stringEquals(docRoot.getLocalName(), "free-busy-query")) && SBStrUtils.stringEquals(docRoot.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav")))
                processCalendarQueryReport(depth, docRoot);
            else
                doStatusCode(400);
        }
        finally
        {
            Object[] docHolder = {xmlDoc};
            SBUtils.freeAndNil(docHolder);
        }
    }
    
    public final void processUnknownReq()
    {
        doStatusCode(501);
    }
    
    public final void processUnlockReq()
    {
        TSBBoolean resExists = new TSBBoolean();
        TSBInteger usrPriv = new TSBInteger();
        

        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessUnlockReq", (((String)("FCurrentRequest URL: ")) + ((String)(FCurrentRequest.getURL()))));

        String lockToken;
        TElWebDAVLock lock;
        
            if ((!resourceExists(FCurrentRequest.getURL(), resExists))) 
            {
                doStatusCode(404);
                return;
            }
            else
            {
                lockToken = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Lock-Token");
                // The shortest token that passes is "<>", since one character cannot be both '<'
                // and '>'. A missing lock list also gives 400.
                if (FGlobalLockList == null || (lockToken == null ? 0 : (lockToken).length()) == 0 || lockToken.charAt(0) != ((char)'<') || lockToken.charAt((lockToken.length() - 1)) != ((char)'>')) 
                {
                    doStatusCode(400);
                    return;
                }
                
                lockToken = SBWebDAVCommon.substring(lockToken, 2, lockToken.length() - 1);
                
                // The list stays entered from lookup through removal, so no other thread can find
                // the lock between find and free. The finally block always releases it, even when
                // doStatusCode or the privilege callback throws.
                FGlobalLockList.enter(false);
                try
                {
                    // An unknown token gives 409. A token whose lock does not cover this URL gives
                    // 412.
                    lock = FGlobalLockList.find(lockToken);
                    if (lock == null) 
                        doStatusCode(409);
                    else
                    {
                        if (false == lock.locksURL(FCurrentRequest.getURL())) 
                            doStatusCode(412); //precondition is not satisfied
                        else
                        {
                            // The owner of the lock may always unlock it. Any other principal is
                            // refused only when doGetUserPrivileges returns true and its result
                            // lacks the wdpUnlock bits. With no principal, or when the callback
                            // returns false, the unlock goes ahead.
                            if ((FPrincipal != null && false == SBStrUtils.stringEquals(lock.getOwner(), FPrincipal.getURL())) && (doGetUserPrivileges(FCurrentRequest.getURL(), usrPriv)) && TSBInteger.not_equal(TSBInteger.and(usrPriv, SBWebDAVServer.wdpUnlock), SBWebDAVServer.wdpUnlock))
                                reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpUnlock);
                            else
                            {
                                // The lock is taken out of the list before it is freed, so the
                                // list never holds a freed lock.
                                FGlobalLockList.remove(lock);
                                Object[] lockHolder = {lock};
                                SBUtils.freeAndNil(lockHolder);
                                doStatusCode(204);
                            }
                        }
                    }
                }
                finally
                {
                    FGlobalLockList.done();
                    String[] tokenHolder = {lockToken};
                    SBUtils.releaseString(tokenHolder);
                }
            }
    }

    /**
     * loads vCard object from file on disk and puts it to CardDAV server
     * 
     * @param href URL of the resource to create
     * @param fileName name of the file holding the vCard
     */
    public final void putVCard(String href, String fileName)
    {
        TElFileStream fileStream;
        // The stream is freed in the finally block even if the put throws.
        fileStream = new TElFileStream(fileName, 66);
        try
        {
            putVCard(href, (TElStream)fileStream);
        }
        finally
        {
            Object[] streamHolder = {fileStream};
            SBUtils.freeAndNil(streamHolder);
        }
    }

    /**
     * loads vCard object from stream and puts it to CardDAV server
     * 
     * @param href URL of the resource to create
     * @param vcardStrm stream holding the vCard
     */
    public final void putVCard(String href, TElStream vcardStrm)
    {
        TSBBoolean exists = new TSBBoolean();
        TSBBoolean isAddressBook = new TSBBoolean();
        String parentURL;
        int fileHandle;
        
        // Putting a vCard is refused outright while CardDAV is disabled.
        if (!getCardDAVOptions().getUseCardDAV())
            throw new EElWebDAVError((int)178256, ("Internal error"));
        // A resource that exists, or whose type ordinal is 2, is rejected.
        if (resourceExists(href, exists) && TSBBoolean.or(exists, resourceType(href).fpcOrdinal() == 2))
            throw new EElWebDAVError((int)178693, ("Resource already exists or is protected"));
        
        parentURL = SBWebDAVCommon.urlExtractParent(href);
        // The parent must either appear in AddressBookURLs or be confirmed by
        // OnCheckIfAddressBook. The event is consulted only when the list lookup fails.
        TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(parentURL) >= 0).fpcDeepCopy(isAddressBook);
        if (TSBBoolean.not(isAddressBook)  && getCardDAVOptions().getOnCheckIfAddressBook().method.code != null)
            getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, parentURL, isAddressBook);

        String[] parentHolder = {parentURL};
        SBUtils.releaseString(parentHolder);
        if (TSBBoolean.not(isAddressBook))
            throw new EElWebDAVError((int)178693, ("Resource already exists or is protected"));
        
        fileHandle = FFSAdapter.fileOpen(href, 6, TSBFileShareMode.ssmDenyWrite, null);
        if (fileHandle == 0)
            throw null;
        throw new EElWebDAVClientError((int)178694, fileHandle, ("File system error: %s"), fileHandle);
    }

    public final void putVCard(String href, TElVCard vc)
    {
        TElStream vcardStrm;
        
        vcardStrm = new TElMemoryStream();
        try
        {
            vc.saveToStream(vcardStrm);
            // The stream is rewound so the stream overload reads the vCard from its first byte.
            vcardStrm.setPosition(0);
            putVCard(href, vcardStrm);
        }
        finally
        {
            Object[] streamHolder = {vcardStrm};
            SBUtils.freeAndNil(streamHolder);
        }
    }

    /**
     * Returns true only when the file opened and was read to its end. On a read error it returns
     * false, but strm may already hold the bytes read before the error.
     */
    public final boolean readAllFile(String url, TElMemoryStream strm)
    {
        boolean result;
        EventSender h;
        boolean succ;
        byte[] buf;
        int rbytes;
        TSBInteger err = new TSBInteger();
        
        // The buffer is 102400 bytes, that is 100 * 1024, and the file is read in chunks of that
        // size.
        final int READ_BUFFER_SIZE = 102400;
        result = false;
        succ = false;
        buf = new byte[0];
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ReadAllFile", (((String)("URL: ")) + ((String)(url))));
        
        TElVFSOutputFileHandle h_tmp = new TElVFSOutputFileHandle();
        if (FFSAdapter.fileOpen(url, 1, TSBFileShareMode.ssmDenyWrite, h_tmp) == 0)
        {
            h = h_tmp.Handle;
            try
            {
                
                buf =  (byte[] )ArrayHelper.growArray(buf, new byte[READ_BUFFER_SIZE], false, true);
                for (;;)
                {
                    rbytes = (int)FFSAdapter.fileRead(h, buf, 0, buf != null ? buf.length : 0, err);
                    // A nonzero error code ends the loop as a failure, even if bytes were returned
                    // in the same call.
                    if (TSBInteger.not_equal(err, 0))
                    {
                        succ = false;
                        break;
                    }
                    else if (rbytes > 0)
                        strm.write(buf, 0, rbytes);
                    // A read of zero or fewer bytes with no error is taken as end of file.
                    if (rbytes <= 0)
                    {
                        succ = true;
                        break;
                    }
                }
            }
            finally
            {
                // The handle is closed whether the loop ended normally or by an exception.
                FFSAdapter.fileClose(h);
                byte[][] bufHolder = {buf};
                SBUtils.releaseArray(bufHolder);
            }
            
            if (succ)
            {
                if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && strm != null)) 
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ReadAllFile", "Strm:");
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ReadAllFile", strm);
                }
                result = true;
            }
        }
        
        return result;
    }

    public final void removeCertTypeHandler(TElSSLCertificateTypeHandler handler)
    {
        FHTTPSServer.removeCertTypeHandler(handler);
    }

    /**
     * Returns false when removal throws and the default handler does not rethrow.
     */
    public final boolean removeProperty(TElWebDAVProperty property)
    {
        boolean result;
        
        try
        {
            FPropList.remove(property);
            result = true;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e))
                throw e;
            result = false;
        }
        
        return result;
    }

    /**
     * The URL is escaped before it goes into the href element. The privilege name comes from
     * privilegeToStr.
     */
    public final void reportNeedPrivileges(String url, short privilege)
    {
        FRespXML = ((String)("<?xml version=\"1.0\" encoding=\"utf-8\" ?>")) + ((String)("<D:error xmlns:D=\"DAV:\">")) + ((String)("<D:need-privileges><D:resource><D:href>")) + ((String)(xmlEscapeText(url))) + ((String)("</D:href><D:privilege><D:")) + ((String)(SBWebDAVServer.privilegeToStr(privilege))) + ((String)("/></D:privilege></D:resource></D:need-privileges></D:error>"));
        doStatusCode(403);
    }

    /**
     * A null input is returned unchanged. '&' is replaced first so the entities added by the later
     * replacements are not escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
     */
    private static String xmlEscapeText(String s)
    {
        if (s == null)
            return s;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * privileges is indexed in step with urls, so it must be at least as long. A null urls array
     * yields an empty need-privileges element with status 403.
     */
    public final void reportNeedPrivileges(String[] urls, short[] privileges)
    {
        int i;
        
        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + "<D:error xmlns:D=\"DAV:\">" + "<D:need-privileges>";
        i = 0;
        while (i < (urls != null ? urls.length : 0))
        {
            FRespXML = ((String)(FRespXML)) + ((String)("<D:resource><D:href>")) + ((String)(xmlEscapeText(urls[i]))) + ((String)("</D:href><D:privilege><D:")) + ((String)(SBWebDAVServer.privilegeToStr(privileges[i]))) + ((String)("/></D:privilege></D:resource>"));
            i++;
        }
        
        FRespXML = ((String)(FRespXML)) + ((String)("</D:need-privileges></D:error>"));
        doStatusCode(403);
    }

    /**
     * Only a type ordinal of 1 copies or moves a file, and only 2 handles a collection. Any other
     * type returns 104448.
     */
    public final int resourceCopy(String srcURL, String destURL, boolean move, TElStringList delList, boolean canOverwrite)
    {
        int result = 0;
        
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", (((String)("SrcURL: ")) + ((String)(srcURL))));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", (((String)("DestURL: ")) + ((String)(destURL))));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", (((String)("MoveOp: ")) + ((String)(SBUtils.sbBoolToStr(move)))));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", (((String)("Overwrite: ")) + ((String)(SBUtils.sbBoolToStr(canOverwrite)))));
        }
        
        int resType = resourceType(srcURL).fpcOrdinal();
        if (resType >= 1)
        {
            {
        int compX = (resType - 1);
        if (compX == 0)
            {
                // With overwrite allowed, an existing destination file is deleted first. If that
                // delete fails, its code is returned at once and the result is not dumped.
                if (canOverwrite && FFSAdapter.fileExists(destURL))
                {
                    result = FFSAdapter.fileDelete(destURL);
                    if (result != 0)
                        return result;
                }
                
                if (!move)
                    result = FFSAdapter.fileCopy(srcURL, destURL);
                else
                    result = FFSAdapter.fileMove(srcURL, destURL);
            }
        else if (compX == 1)
                {
                // For a collection only the destination directory is made, and an existing one
                // counts as success. On a move, the source URL is added to delList rather than
                // removed here.
                result = 0;
                    if ((!FFSAdapter.directoryExists(destURL)))
                        result = FFSAdapter.directoryMake(destURL);
                    if (move)
                        delList.add(srcURL);
                }
        else
                result = 104448;
        }
        }
        else
        {
            result = 104448;
        }
        
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", (((String)("Result: ")) + ((String)(SBStrUtils.intToStr(result)))));
        
        return result;
    }

    public final int resourceDelete(String url)
    {
        int result = 0;
        int i;
        
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceDelete", (((String)("URL: ")) + ((String)(url))));
        
        // A file takes precedence over a directory of the same URL. If neither exists, the result
        // is 104448.
        if (!FFSAdapter.fileExists(url))
        {
            if (!FFSAdapter.directoryExists(url))
                result = 104448;
            else
                result = FFSAdapter.directoryRemove(url);
        }
        else
            result = FFSAdapter.fileDelete(url);
        
        // Properties are removed for the URL even when the delete above returned an error code.
        if (getDeleteWithProperties())
            for (i = 0; i <= (getPropertiesCount() - 1); i++)
                getPropertyByIndex(i).remove(url);
        
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceDelete", (((String)("Result: ")) + ((String)(SBStrUtils.intToStr(result)))));
        
        return result;
    }


	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElMemoryStream FData = new TElMemoryStream();
	protected String FRespXML;
	protected TElHTTPSServer FHTTPSServer;
    protected TElCustomFileSystemAdapter FFSAdapter;
    protected TElWebDAVPrincipal FPrincipal;
    protected TElWebDAVCustomLockList FGlobalLockList;
	protected TElCardDAVOptions FCardDAVOptions;
	protected TElCalDAVOptions FCalDAVOptions;

    protected ArrayList FPropList = new ArrayList();


}
