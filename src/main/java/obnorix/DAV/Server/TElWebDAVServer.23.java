package obnorix.DAV.Server;

import support.ArrayHelper;
import support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVNamespacePrefixMap;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTP.Server.TSBHTTPAfterAuthorizationEvent;
import obnorix.HTTP.Server.TSBHTTPRequestBodyEvent;
import obnorix.HTTP.Server.TSBHTTPRequestHeadersEvent;
import obnorix.HTTP.Server.TSBVerifyUserAuthInfoEvent;
import obnorix.HTTP.TSBHTTPAuthMechanism;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TElClientCertURLsSSLExtension;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

// TElWebDAVServer implements WebDAV server.
//
public class TElWebDAVServer extends TElTransportControlBase
{
    protected DestructibleObject FCurrentFile;
    protected TElCustomFileSystemAdapter FFSAdapter;
    protected String FRespXML;
    protected TSBInteger FPutAction = new TSBInteger();
    protected TSBWebDAVWriteResourceEvent FOnWriteResource = new TSBWebDAVWriteResourceEvent();
    protected TElHTTPSServer FHTTPSServer;
    protected TElWebDAVNamespacePrefixMap FNSMap;
    protected TElStringList FMIMETypesMap;
    protected TElHashFunction FCurrentHash;
    protected int FSendBufferSize;
    protected long FDefaultLockTimeout;
    protected boolean FAllowInfinity;
    protected boolean FPublishExclusiveLocks;
    protected boolean FPublishSharedLocks;
    protected String FResponseContentType;
    protected boolean FMSCompatible;
    protected String FServerName;
    protected boolean FDeleteWithProperties;
    protected TElWebDAVACLOptions FACLOptions;
    protected TElCardDAVOptions FCardDAVOptions;
    protected TElCalDAVOptions FCalDAVOptions;
    protected boolean FUseWellKnownURIs;

    // Prepares the response to client's PROPPATCH request.
    public static final TElXMLDOMElement buildResponseElement(
    	final ProppatchReqNestedVars outerVars,
    	final TElXMLDOMDocument constast, final String resource, final int Action, 
    	final ArrayList parsedProps, final TElStringList propValues, final TSBObjectList protectedProps)
    {
        try
        {
            TElXMLDOMElement result;

            boolean Failed = false;
            int FailedProp = 0;
            TElXMLDOMNode ResponseElement = null;
            TElXMLDOMElement Href = null;
            TElXMLDOMNode NewNode = null;
            TElXMLDOMNode PropElement = null;
            TElWebDAVProperty CurrentProp = null;
            TElXMLDOMElement StatusElement = null;
            String[] OldValues = null;
            String[] NewValues = null;

            int i;
            TSBString S = new TSBString();
            Failed = false;
            OldValues = new String[0];
            ArrayHelper.initStringArray(OldValues, 0);
            NewValues = new String[parsedProps.getCount()];
            ArrayHelper.initStringArray(NewValues, 0);
            // One slot for the previous value of each parsed property
            OldValues = (String[])ArrayHelper.setLength(OldValues, NewValues, false, true);
            FailedProp = -1;
            try
            {
                // For action 1 the old values are captured before anything is written, so a later
                // failure can be rolled back. A failed read stops here, and no write or remove is
                // attempted.
                if (Action == 1)
                    for (int j = 0, n = parsedProps.getCount(); j < n; j++)
                    {
                        i = j;
                        if (((TElWebDAVProperty)(parsedProps.getItem(i))).read(resource, Action, S))
                            OldValues[i] = TSBString.assign(S);
                        else
                        {
                            FailedProp = i;
                            Failed = true;

                            break;
                        }
                    }

                if (!Failed)
                    for (int j = 0, n = propValues.getCount(); j < n; j++)
                    {
                        i = j;
                        // Writes pair parsedProps and propValues by index, so the first
                        // propValues.getCount() parsed properties must be the ones being set. A
                        // protected property counts as a failure and is later reported as 403.
                        if (((TElWebDAVProperty)(parsedProps.getItem(i))).getProtect() || !((TElWebDAVProperty)(parsedProps.getItem(i))).write(resource, Action, propValues.getString(i)))
                        {
                            Failed = true;
                            FailedProp = i;
                            break;
                        }
                    }

                // Properties past the supplied values are to be removed
                if (!Failed)
                    for (int j = propValues.getCount(), last = parsedProps.getCount() - 1; j <= last; j++)
                    {
                        i = j;
                        if (((TElWebDAVProperty)(parsedProps.getItem(i))).getProtect() || !((TElWebDAVProperty)(parsedProps.getItem(i))).remove(resource, Action))
                        {
                            Failed = true;
                            FailedProp = i;
                            break;
                        }
                    }
            }
            finally
            {
                // The response is built in finally, so rollback runs whenever Failed is set. If
                // read, write or remove throws instead, the exception still propagates after this
                // block and the built element is dropped.
                if (Failed)
                {
                    ResponseElement = constast.createElementNS("DAV:", outerVars.self.appendPrefix("DAV:", "response"));

                    Href = constast.createElement(outerVars.self.appendPrefix("DAV:", "href"));
                    // The href carries the URL-encoded resource path.
                    Href.setInnerXML(SBWebDAVCommon.urlEncodeEx(resource));
                    ResponseElement.appendChild(Href);

                    // Restore the previous values
                    if (Action == 1)
                        for (int j = 0, last = parsedProps.getCount() - 1; j <= last; j++)
                        {
                            // Only action 1 restores values; for other actions earlier successful
                            // writes stay. Rollback covers every parsed property, including ones
                            // never reached and ones queued for removal, and resets each to the
                            // value captured before any change.
                            i = j;
                            if (!((TElWebDAVProperty)(parsedProps.getItem(i))).write(resource, Action, OldValues[i]))
                            {
                                // A failed restore moves FailedProp to that property. The response
                                // then marks it 409 or 403, and the property that failed first is
                                // reported as 424.
                                FailedProp = i;
                                break;
                            }

                        }

                    for (int j = 0, last = parsedProps.getCount() - 1; j <= last; j++)
                    {
                        i = j;
                        NewNode = constast.createElement(outerVars.self.appendPrefix("DAV:", "propstat"));
                        ResponseElement.appendChild(NewNode);
                        PropElement = constast.createElement(outerVars.self.appendPrefix("DAV:", "prop"));
                        NewNode.appendChild(PropElement);
                        CurrentProp = (TElWebDAVProperty)(parsedProps.getItem(i));

                        PropElement.appendChild(constast.createElementNS(CurrentProp.getNS(), outerVars.self.appendPrefix(CurrentProp.getNS(), CurrentProp.getName())));
                        StatusElement = constast.createElement(outerVars.self.appendPrefix("DAV:", "status"));

                        NewNode.appendChild(StatusElement);
                        // The failing property gets 403 if protected and 409 otherwise. Every
                        // other property gets 424 because the whole update is rejected together.
                        if (FailedProp != i)
                            StatusElement.setInnerXML("HTTP/1.1 424 Failed Dependency");
                        else
                            if (!((TElWebDAVProperty)(parsedProps.getItem(FailedProp))).getProtect())
                                StatusElement.setInnerXML("HTTP/1.1 409 Conflict");
                            else
                                StatusElement.setInnerXML("HTTP/1.1 403 Forbidden");
                    }
                }
                else
                {
                    ResponseElement = constast.createElementNS("DAV:", outerVars.self.appendPrefix("DAV:", "response"));

                    Href = constast.createElement(outerVars.self.appendPrefix("DAV:", "href"));
                    Href.setInnerXML(SBWebDAVCommon.urlEncodeEx(resource));
                    ResponseElement.appendChild((TElXMLDOMNode)Href);

                    for (int j = 0, last = parsedProps.getCount() - 1; j <= last; j++)
                    {
                        i = j;
                        NewNode = constast.createElement(outerVars.self.appendPrefix("DAV:", "propstat"));
                        ResponseElement.appendChild(NewNode);
                        PropElement = constast.createElement(outerVars.self.appendPrefix("DAV:", "prop"));
                        NewNode.appendChild(PropElement);

                        CurrentProp = (TElWebDAVProperty)(parsedProps.getItem(i));

                        PropElement.appendChild(constast.createElementNS(CurrentProp.getNS(), outerVars.self.appendPrefix(CurrentProp.getNS(), CurrentProp.getName())));

                        StatusElement = constast.createElement(outerVars.self.appendPrefix("DAV:", "status"));

                        NewNode.appendChild(StatusElement);
                        StatusElement.setInnerXML("HTTP/1.1 200 OK");

                    }
                }

                // Protected properties from the request share one propstat with 404, in both the
                // success and the failure response.
                if (protectedProps != null && protectedProps.getCount() > 0)
                {
                    NewNode = constast.createElement(outerVars.self.appendPrefix("DAV:", "propstat"));
                    ResponseElement.appendChild(NewNode);
                    PropElement = constast.createElement(outerVars.self.appendPrefix("DAV:", "prop"));
                    NewNode.appendChild(PropElement);
                    for (int j = 0, last = protectedProps.getCount() - 1; j <= last; j++)
                    {
                        i = j;
                        CurrentProp = (TElWebDAVProperty)(protectedProps.getItem(i));
                        PropElement.appendChild(constast.createElementNS(CurrentProp.getNS(), outerVars.self.appendPrefix(CurrentProp.getNS(), CurrentProp.getName())));
                    }

                    StatusElement = constast.createElement(outerVars.self.appendPrefix("DAV:", "status"));
                    StatusElement.setInnerXML("HTTP/1.1 404 Not Found");
                    NewNode.appendChild(StatusElement);
                }

                result = (TElXMLDOMElement)ResponseElement;

                // After the response is built, both arrays are emptied and S is released, on
                // success and on failure alike.
                OldValues = new String[0];
                ArrayHelper.initStringArray(OldValues, 0);
                NewValues = new String[0];
                ArrayHelper.initStringArray(NewValues, 0);

                SBUtils.releaseString(S);
            }
            return result;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    // Creates a property which is a stub.
    public static final TElWebDAVProperty createStubProperty(
    	final ProppatchReqNestedVars outerVars,
    	final String PropName, final String PropNS)
    {
        TElWebDAVProperty result;

        result = new TElWebDAVProperty(null, PropName, PropNS, false, false, false, false, false, false, false, false);
        return result;
    }

    // Writes the data to the current file, or passes it to OnWriteResource.
    public static final int writeDataToFile(
    	final PutReqNestedVars outerVars,
    	final TElStream stream, int rc)
    {
        int result;

        int read = 0;
        int written = 0;
        int size = 0;
        byte[] buffer = null;
        TSBInteger err = new TSBInteger();
        // On success the incoming rc is returned unchanged.
        result = rc;

        buffer = new byte[0];
        size = (int)SBStreams.streamSize(stream);

        // Put action 1: shrink the file if needed and rewind it
        if (TSBInteger.equal(outerVars.self.FPutAction, 1))
        {
            // The file is truncated only when the new body is shorter, since a longer body
            // overwrites from offset 0 anyway. Example: a 5000-byte file receiving 3000 bytes is
            // cut to 3000, then rewritten from the start.
            if (size < (int)outerVars.self.FFSAdapter.fileGetSize(outerVars.self.FCurrentFile))
                outerVars.self.FFSAdapter.fileSetSize(outerVars.self.FCurrentFile, size);

            outerVars.self.FFSAdapter.fileSeek(outerVars.self.FCurrentFile, 0, TSBFileSeekOrigin.sfsoBegin);
        }

        // Data is copied in 10240-byte chunks until read returns 0 or less.
        buffer = (byte[])ArrayHelper.setLength(buffer, new byte[10240], false, true);
        do
        {
            read = stream.read(buffer, 0, buffer == null ? 0 : buffer.length - 0);
            if (read > 0)
            {
                // Put action 2: the data goes to the OnWriteResource handler
                if (!TSBInteger.equal(outerVars.self.FPutAction, 2))
                    written = outerVars.self.FFSAdapter.fileWrite(outerVars.self.FCurrentFile, buffer, 0, read, err);
                else
                {
                    // err is cleared first so a handler that leaves it alone reports success.
                    TSBInteger.assign(0).fpcDeepCopy(err);
                    if (outerVars.self.FOnWriteResource.method.handler == null)
                        TSBInteger.assign(103474).fpcDeepCopy(err);
                    else
                    {
                        outerVars.self.FOnWriteResource.invoke(outerVars.self, buffer, err);
                    }

                    // The handler path has no byte count to check, so written is set to read to
                    // pass the length test below.
                    written = read;
                }

                // Error 103456 becomes 507 with a DAV error body in FRespXML, and the incoming rc
                // is discarded.
                if (TSBInteger.equal(err, 103456))
                {
                    rc = 507;
                    outerVars.self.FRespXML = "<?xml version=\"1.0\"?><error xmlns=\"DAV:\"><quota-not-exceeded/></error>";
                    result = rc;
                    return result;
                }
                else
                    if (TSBInteger.not_equal(err, 0) || read != written)
                    {
                        rc = 500;
                        result = rc;
                        return result;
                    }
                    else
                        outerVars.self.FCurrentHash.update(buffer, 0, read);

            }

        }
        while(!(read <= 0));
        byte[][] arr = new byte[1][];
        ArrayHelper.initByteArrays(arr, 0);
        arr[0] = buffer;
        SBUtils.releaseArray(arr);
        return result;
    }

    // Checks if the client requested .well-known URL.
    public static final boolean isWellKnownURL(
    	final RequestNestedVars outerVars,
    	final boolean[] carddav, final boolean[] caldav)
    {
        boolean result;

        // The URL must equal the literal exactly, so a trailing slash or a query string does not
        // count as well-known. Both out flags are always written.
        carddav[0] = SBStrUtils.stringEquals(outerVars.self.FCurrentRequest.getURL(), "/.well-known/carddav");
        caldav[0] = SBStrUtils.stringEquals(outerVars.self.FCurrentRequest.getURL(), "/.well-known/caldav");
        result = carddav[0] || caldav[0];
        return result;
    }

    public TElWebDAVServer()
    {
        try
        {
            FHTTPSServer = new TElHTTPSServer();
            FHTTPSServer.setSendForbiddenAuto(false);
            FNSMap = new TElWebDAVNamespacePrefixMap(false);
            FMIMETypesMap = new TElStringList();
            FCurrentHash = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
            // 1024 * 1024 = 1,048,576 bytes.
            FSendBufferSize = 1024 * 1024;
            // The value exceeds the int range, hence the long literal.
            FDefaultLockTimeout = 4100000000L;
            FAllowInfinity = false;
            FPublishExclusiveLocks = false;
            // By default shared locks are published and exclusive locks are not.
            FPublishSharedLocks = true;
            FResponseContentType = "application/xml";
            FMSCompatible = true;
            FServerName = "WebDAV Server";
            FDeleteWithProperties = false;
            // Each handler is bound by method name and parameter types, so every Class array here
            // must match the signature of the named do method exactly. A renamed method or a
            // changed parameter list fails only at run time, not at compile time.
            // Class.forName("[B") is byte[].class.
            FHTTPSServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
            FHTTPSServer.setOnAfterAuthorization(new TSBHTTPAfterAuthorizationEvent(this, "doAfterAuthorization", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
            FHTTPSServer.setOnData(new TSBDataEvent(this, "doData",  new Class[]{DestructibleObject.class, (Class.forName("[B"))}));
            FHTTPSServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class}));
            FHTTPSServer.setOnSend(new TSBSendEvent(this, "doSend",  new Class[]{DestructibleObject.class, (Class.forName("[B"))}));
            FHTTPSServer.setOnReceive(new TSBReceiveEvent(this, "doReceive",  new Class[]{DestructibleObject.class, (Class.forName("[B")), (int.class), TSBInteger.class}));
            FHTTPSServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{DestructibleObject.class}));
            FHTTPSServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
            FHTTPSServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[]{DestructibleObject.class}));
            FHTTPSServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[]{DestructibleObject.class, (int.class), (boolean.class), (boolean.class)}));
            FHTTPSServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[]{DestructibleObject.class, TSBSSLExtensionDisposition.class}));
            FHTTPSServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[]{DestructibleObject.class, TSBSSLExtensionDisposition.class}));
            FHTTPSServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[]{DestructibleObject.class, (Class.forName("[B")), TSBInteger.class}));
            FHTTPSServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{DestructibleObject.class, TSBCloseReason.class}));
            FHTTPSServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[]{DestructibleObject.class, (boolean.class), TSBBoolean.class}));
            FHTTPSServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[]{DestructibleObject.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class}));
            FHTTPSServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[]{DestructibleObject.class, String.class, (Class.forName("[B")), (Class.forName("[B")), (Class.forName("[B")), (Class.forName("[B"))}));
            FHTTPSServer.setOnGetUserDigestAuthInfo(new TSBGetUserDigestAuthInfoEvent(this, "doGetUserDigestAuthInfo", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, String.class, (boolean.class), TSBString.class, TSBBoolean.class}));
            FHTTPSServer.setOnVerifyUserAuthInfo(new TSBVerifyUserAuthInfoEvent(this, "doVerifyUserAuthInfo", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TSBHTTPAuthMechanism.class, TSBString.class, TSBString.class, TSBBoolean.class}));
            // The server starts in plain mode; SSL mode must be switched on separately.
            FHTTPSServer.setSSLMode(false);
            FACLOptions = new TElWebDAVACLOptions();
            FCardDAVOptions = new TElCardDAVOptions();
            FCalDAVOptions = new TElCalDAVOptions();
            FUseWellKnownURIs = true;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

}
