package obnorix.DAVServer;

import runtime.ArrayHelper;
import runtime.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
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
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVNamespacePrefixMap;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTPServer.TSBHTTPAfterAuthorizationEvent;
import obnorix.HTTPServer.TSBHTTPRequestBodyEvent;
import obnorix.HTTPServer.TSBHTTPRequestHeadersEvent;
import obnorix.HTTPServer.TSBVerifyUserAuthInfoEvent;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVServer extends TElTransportControlBase 
{
	protected TElHTTPSServer FHTTPSServer;
	protected TElWebDAVNamespacePrefixMap FNSMap;
	protected EventSender FCurrentFile;
	protected TElHashFunction FCurrentHash;
	protected int FSendBufferSize;
	protected long FDefaultLockTimeout;
	protected boolean FAllowInfinity;
	protected boolean FPublishExclusiveLocks;
	protected boolean FPublishSharedLocks;
	protected TElCustomFileSystemAdapter FFSAdapter;
	protected String FResponseContentType;
	protected boolean FMSCompatible;
	protected String FServerName;
	protected boolean FDeleteWithProperties;
	protected TElWebDAVACLOptions FACLOptions;
	protected TElCardDAVOptions FCardDAVOptions;
	protected TElCalDAVOptions FCalDAVOptions;
	protected boolean FUseWellKnownURIs;

	protected String FUsername = SBStrUtils.EmptyString;
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected ArrayList FPropList = new ArrayList();
	protected TElStringList FMIMETypesMap;
	protected String FRespXML;
    
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
    public TElWebDAVServer()
	{
		super();
		try
		{
			FHTTPSServer = new TElHTTPSServer();
			// Turned off so the HTTP layer does not send 403 on its own.
			FHTTPSServer.setSendForbiddenAuto(false);
			FNSMap = new TElWebDAVNamespacePrefixMap(false);
			FMIMETypesMap = new TElStringList();

			// The hash object is reused across uploads. writeDataToFile feeds it every chunk it
			// writes.
			FCurrentHash = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
			// 1024 * 1024 = 1,048,576 bytes.
			FSendBufferSize = 1024 * 1024;
			// Larger than the int maximum of 2,147,483,647, so it needs the long field and the L
			// suffix.
			FDefaultLockTimeout = 4100000000L;
			FAllowInfinity = false;
			FPublishExclusiveLocks = false;
			// By default shared locks are published and exclusive locks are not.
			FPublishSharedLocks = true;
			FResponseContentType = "application/xml";
			FMSCompatible = true;
			FServerName = "WebDAV Server";
			FDeleteWithProperties = false;

			// Each handler is bound by method name and parameter types. Renaming a do* method or
			// changing its signature breaks that binding.
			FHTTPSServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
			FHTTPSServer.setOnAfterAuthorization(new TSBHTTPAfterAuthorizationEvent(this, "doAfterAuthorization", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
			FHTTPSServer.setOnData(new TSBDataEvent(this, "doData", new Class[]{EventSender.class, byte[].class}));
			FHTTPSServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[]{EventSender.class, TElHTTPServerRequestParams.class}));
			FHTTPSServer.setOnSend(new TSBSendEvent(this, "doSend", new Class[]{EventSender.class, byte[].class}));
			FHTTPSServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[]{EventSender.class, byte[].class, int.class, TSBInteger.class}));
			FHTTPSServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{EventSender.class}));
			FHTTPSServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
			FHTTPSServer.setOnCiphersNegotiated(new TNotifyEvent(this, "doCiphersNegotiated", new Class[]{EventSender.class}));
			FHTTPSServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[]{EventSender.class, int.class, boolean.class, boolean.class}));
			FHTTPSServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[]{EventSender.class, TSBSSLExtensionDisposition.class}));
			FHTTPSServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[]{EventSender.class, TSBSSLExtensionDisposition.class}));
			FHTTPSServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[]{EventSender.class, byte[].class, TSBInteger.class}));
			FHTTPSServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{EventSender.class, TSBCloseReason.class}));
			FHTTPSServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[]{EventSender.class, boolean.class, TSBBoolean.class}));
			FHTTPSServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[]{EventSender.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class}));
			FHTTPSServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[]{EventSender.class, String.class, byte[].class, byte[].class, byte[].class, byte[].class}));
			FHTTPSServer.setOnGetUserDigestAuthInfo(new TSBGetUserDigestAuthInfoEvent(this, "doGetUserDigestAuthInfo", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, String.class, boolean.class, TSBString.class, TSBBoolean.class}));
			FHTTPSServer.setOnVerifyUserAuthInfo(new TSBVerifyUserAuthInfoEvent(this, "doVerifyUserAuthInfo", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBHTTPAuthMechanism.class, TSBString.class, TSBString.class, TSBBoolean.class}));
			// The server starts in plain HTTP mode.
			FHTTPSServer.setSSLMode(false);
			FACLOptions = new TElWebDAVACLOptions();
			FCardDAVOptions = new TElCardDAVOptions();
			FCalDAVOptions = new TElCalDAVOptions();
			FUseWellKnownURIs = true;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

    /**
     * Frees everything this object owns. FFSAdapter is not freed here; it is only used to close
     * FCurrentFile if one is still open.
     */
    @Override
    public void Destroy()
	{
		Object[] tempObjectArray;
		String[] tempStringArray;

		// freeAndNil works on a one-element array so the cleared reference can be stored back into
		// the field.
		tempObjectArray = new Object[]{FHTTPSServer};
		SBUtils.freeAndNil(tempObjectArray);
		FHTTPSServer = (TElHTTPSServer)tempObjectArray[0];
		tempObjectArray = new Object[]{FData};
		SBUtils.freeAndNil(tempObjectArray);
		FData = (TElMemoryStream)tempObjectArray[0];
		tempObjectArray = new Object[]{FResponse};
		SBUtils.freeAndNil(tempObjectArray);
		FResponse = (TElMemoryStream)tempObjectArray[0];
		tempObjectArray = new Object[]{FNSMap};
		SBUtils.freeAndNil(tempObjectArray);
		FNSMap = (TElWebDAVNamespacePrefixMap)tempObjectArray[0];
		tempObjectArray = new Object[]{FMIMETypesMap};
		SBUtils.freeAndNil(tempObjectArray);
		FMIMETypesMap = (TElStringList)tempObjectArray[0];
		tempObjectArray = new Object[]{FCurrentHash};
		SBUtils.freeAndNil(tempObjectArray);
		FCurrentHash = (TElHashFunction)tempObjectArray[0];
		tempStringArray = new String[1];
		ArrayHelper.initStrings(tempStringArray, 0);
		tempStringArray[0] = FUsername;
		SBUtils.releaseString(tempStringArray);
		FUsername = tempStringArray[0];
		tempStringArray = new String[1];
		ArrayHelper.initStrings(tempStringArray, 0);
		tempStringArray[0] = FResponseContentType;
		SBUtils.releaseString(tempStringArray);
		FResponseContentType = tempStringArray[0];
		tempStringArray = new String[1];
		ArrayHelper.initStrings(tempStringArray, 0);
		tempStringArray[0] = FServerName;
		SBUtils.releaseString(tempStringArray);
		FServerName = tempStringArray[0];
		tempStringArray = new String[1];
		ArrayHelper.initStrings(tempStringArray, 0);
		tempStringArray[0] = FRespXML;
		SBUtils.releaseString(tempStringArray);
		FRespXML = tempStringArray[0];
		tempObjectArray = new Object[]{FACLOptions};
		SBUtils.freeAndNil(tempObjectArray);
		FACLOptions = (TElWebDAVACLOptions)tempObjectArray[0];
		tempObjectArray = new Object[]{FCardDAVOptions};
		SBUtils.freeAndNil(tempObjectArray);
		FCardDAVOptions = (TElCardDAVOptions)tempObjectArray[0];
		tempObjectArray = new Object[]{FCalDAVOptions};
		SBUtils.freeAndNil(tempObjectArray);
		FCalDAVOptions = (TElCalDAVOptions)tempObjectArray[0];
		int i, stop;
		stop = FPropList.getCount() - 1;
		// Each property in FPropList is freed before the list itself, because freeing the list
		// alone does not free its items.
		if (stop >= 0)
			for (i = 0; i <= stop; i++)
			{
				tempObjectArray = new Object[]{(TElWebDAVProperty)FPropList.getItem(i)};
				SBUtils.freeAndNil(tempObjectArray);
			}
		tempObjectArray = new Object[]{FPropList};
		SBUtils.freeAndNil(tempObjectArray);
		FPropList = (ArrayList)tempObjectArray[0];
		// The open file is closed through FFSAdapter, so the adapter must still be assigned at
		// this point.
		if (FCurrentFile != null)
			FFSAdapter.fileClose(FCurrentFile);
		super.Destroy();
	}

    // processProppatchReq
	public static final TElXMLDOMElement $processProppatchReq$3549$buildResponseElement($SBWebDAVServer$$_fpc_nestedvars$1208 Dollar1, TElXMLDOMDocument Doc, String URI, ArrayList PropList, TElStringList Values, TSBObjectList OldValues)
	{
		try
		{
			TElXMLDOMNode StatusElement;
			TElXMLDOMNode PropStat;
			TElXMLDOMNode Prop;
			TSBString NewValue = new TSBString();
			TElWebDAVProperty TempProp;
			int i, stop;
			int k;
			boolean RestoreValues;
			String[] OldVs = new String[0];
			ArrayHelper.initStrings(OldVs, 0);
			int ValuesCount = Values.getCount();
			// OldVs is indexed like PropList, so OldVs[k] holds the value read from property k
			// before any change.
			String[] SizedVs = new String[PropList.getCount()];
			ArrayHelper.initStrings(SizedVs, 0);
			OldVs = (String[])ArrayHelper.resizeArray(OldVs, SizedVs, false, true);
			TElXMLDOMElement result;
			TElXMLDOMElement e;
			RestoreValues = false;
			// index of the property that made the request fail
			i = -1;
			try
			{
				// reading old prop values
				stop = PropList.getCount() - 1;
				k = -1;
				if (stop >= 0)
					do
					{
						k++;
						// All old values are read before any write, so a later failure can roll
						// back. A read failure stops processing before anything is changed.
						if (!((TElWebDAVProperty)PropList.getItem(k)).read(URI, NewValue))
						{
							RestoreValues = true;
							i = k;
							break;
						}
						else
							 OldVs[k] = TSBString.assign(NewValue);
					} while (!(k >= stop));
				if (!RestoreValues)
				{
					stop = ValuesCount - 1;
					k = -1;
					if (stop >= 0)
						do
						{
							k++;
							TempProp = (TElWebDAVProperty)PropList.getItem(k);
							// A protected property counts as a failure without being written,
							// which later gives it 403 rather than 409.
							if (TempProp.getProtect() || !TempProp.write(URI, Values.getString(k)))
							{
								RestoreValues = true;
								i = k;
								break;
							}
						} while (!(k >= stop));
				}
				if (!RestoreValues)
				{
					stop = PropList.getCount() - 1;
					// Starts at ValuesCount because these entries carry no new value and are
					// removed. With 3 properties and 2 values, only index 2 is removed.
					for (k = ValuesCount; k <= stop; k++)
						if (((TElWebDAVProperty)PropList.getItem(k)).getProtect())
							{
								RestoreValues = true;
								i = k;
								break;
							}
						else
						if (!((TElWebDAVProperty)PropList.getItem(k)).remove(URI))
							{
								RestoreValues = true;
								i = k;
								break;
							}
				}
			}
			catch (Throwable E)
			{
				// on an exception a response is still built before the exception is passed on
				StatusElement = Doc.createElementNS("DAV:", Dollar1.$self.appendPrefix("DAV:", "response"));
				e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "href"));
				e.setInnerXML(SBWebDAVCommon.urlEncodeEx(URI));
				StatusElement.appendChild(e);
				stop = PropList.getCount() - 1;
				k = -1;
				if (stop >= 0)
					do
					{
						k++;
						PropStat = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "propstat"));
						StatusElement.appendChild(PropStat);
						Prop = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "prop"));
						PropStat.appendChild(Prop);
						TempProp = (TElWebDAVProperty)PropList.getItem(k);
						Prop.appendChild(Doc.createElementNS(TempProp.getNS(), Dollar1.$self.appendPrefix(TempProp.getNS(), TempProp.getName())));
						e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "status"));
						e.setInnerXML("HTTP/1.1 200 OK");
						Prop.appendChild(e);
					} while (!(k >= stop));
				if (OldValues != null && OldValues.getCount() > 0)
				{
					PropStat = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "propstat"));
					StatusElement.appendChild(PropStat);
					Prop = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "prop"));
					PropStat.appendChild(Prop);
					stop = OldValues.getCount() - 1;
					k = -1;
					if (stop >= 0)
						do
						{
							k++;
							TempProp = (TElWebDAVProperty)OldValues.getItem(k);
							Prop.appendChild(Doc.createElementNS(TempProp.getNS(), Dollar1.$self.appendPrefix(TempProp.getNS(), TempProp.getName())));
						} while (!(k >= stop));
					e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "status"));
					e.setInnerXML("HTTP/1.1 404 Not Found");
					PropStat.appendChild(e);
				}
				OldVs = new String[0];
				ArrayHelper.initStrings(OldVs, 0);
				SizedVs = new String[0];
				ArrayHelper.initStrings(SizedVs, 0);
				SBUtils.releaseString(NewValue);
				throw E;
			}
			// Built only on the normal path. The exception path returns nothing and rethrows.
			result = Doc.createElementNS("DAV:", Dollar1.$self.appendPrefix("DAV:", "response"));
			e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "href"));
			e.setInnerXML(SBWebDAVCommon.urlEncodeEx(URI));
			result.appendChild(e);
			if (RestoreValues)
			{
				// restore previous values ...
				stop = PropList.getCount() - 1;
				k = -1;
				if (stop >= 0)
					do
					{
						k++;
						// Rollback writes every saved value back, including those never changed. A
						// failed restore moves i to that index, which changes which property is
						// reported as the cause.
						if (!((TElWebDAVProperty)PropList.getItem(k)).write(URI, OldVs[k]))
						{
							i = k;
							break;
						}
					} while (!(k >= stop));
				stop = PropList.getCount() - 1;
				k = -1;
				if (stop >= 0)
					do
					{
						k++;
						PropStat = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "propstat"));
						result.appendChild(PropStat);
						Prop = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "prop"));
						PropStat.appendChild(Prop);
						TempProp = (TElWebDAVProperty)PropList.getItem(k);
						Prop.appendChild(Doc.createElementNS(TempProp.getNS(), Dollar1.$self.appendPrefix(TempProp.getNS(), TempProp.getName())));
						e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "status"));
						PropStat.appendChild(e);
						// Only the failing property gets 409 (not protected) or 403 (protected).
						// Every other property gets 424, because the request was applied as a
						// whole.
						if (i != k)
							e.setInnerXML("HTTP/1.1 424 Failed Dependency");
						else
						if (!((TElWebDAVProperty)PropList.getItem(i)).getProtect())
							e.setInnerXML("HTTP/1.1 409 Conflict");
						else
							e.setInnerXML("HTTP/1.1 403 Forbidden");
					} while (!(k >= stop));
			}
			else
			{
				stop = PropList.getCount() - 1;
				k = -1;
				if (stop >= 0)
					do
					{
						k++;
						PropStat = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "propstat"));
						result.appendChild(PropStat);
						Prop = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "prop"));
						PropStat.appendChild(Prop);
						TempProp = (TElWebDAVProperty)PropList.getItem(k);
						Prop.appendChild(Doc.createElementNS(TempProp.getNS(), Dollar1.$self.appendPrefix(TempProp.getNS(), TempProp.getName())));
						e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "status"));
						e.setInnerXML("HTTP/1.1 200 OK");
						PropStat.appendChild(e);
					} while (!(k >= stop));
			}
			// populate with prop. not found
			if (OldValues != null && OldValues.getCount() > 0)
			{
				PropStat = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "propstat"));
				result.appendChild(PropStat);
				Prop = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "prop"));
				PropStat.appendChild(Prop);
				stop = OldValues.getCount() - 1;
				k = -1;
				if (stop >= 0)
					do
					{
						k++;
						TempProp = (TElWebDAVProperty)OldValues.getItem(k);
						Prop.appendChild(Doc.createElementNS(TempProp.getNS(), Dollar1.$self.appendPrefix(TempProp.getNS(), TempProp.getName())));
					} while (!(k >= stop));
				e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "status"));
				e.setInnerXML("HTTP/1.1 404 Not Found");
				PropStat.appendChild(e);
			}
			OldVs = new String[0];
			ArrayHelper.initStrings(OldVs, 0);
			SizedVs = new String[0];
			ArrayHelper.initStrings(SizedVs, 0);
			SBUtils.releaseString(NewValue);
			return result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	public static final TElWebDAVProperty $processProppatchReq$3549$createStubProperty($SBWebDAVServer$$_fpc_nestedvars$1208 Dollar1, final String Name, final String value)
	{
		// Carries only a name and a value, with no owner and all eight flags false.
		TElWebDAVProperty result = new TElWebDAVProperty(null,Name,value,false,false,false,false,false,false,false,false );

		return result;
	}

	// processPutReq
    public static final void $processPutReq$3542$writeDataToFile($SBWebDAVServer$$_fpc_nestedvars$1205 Dollar2, final TElStream stream)
	{
		int ToRead, Actual, Written;
		TSBInteger aui = new TSBInteger();
		byte[] buf = new byte[0];
		byte[][] tempBufArray;
		ToRead = (int)stream.getLength();
		// Without this truncation, a shorter upload would leave the old file's tail after the new
		// data. Example: a 100-byte body over a 300-byte file would otherwise keep bytes 100 to
		// 299.
		if (ToRead < (int)Dollar2.$self.FFSAdapter.fileGetSize(Dollar2.$self.FCurrentFile))
			Dollar2.$self.FFSAdapter.fileSetSize(Dollar2.$self.FCurrentFile, ToRead);
		// Writing always starts at offset 0, whatever position an earlier request left behind.
		Dollar2.$self.FFSAdapter.fileSeek(Dollar2.$self.FCurrentFile, 0L, TSBFileSeekOrigin.sfsoBegin);
		buf = (byte[])ArrayHelper.resizeArray(buf, (new byte[10 * 1024]), false, true);
		do
		{
			// Reads in 10 KiB chunks until the stream returns 0 or less.
			Actual = stream.read(buf, 0, buf != null ? buf.length : 0);
			if (Actual > 0)
			{
				Written = Dollar2.$self.FFSAdapter.fileWrite(Dollar2.$self.FCurrentFile, buf, 0, Actual, aui);
				// this adapter result is answered with 507 Insufficient Storage
				if (TSBInteger.equal(aui, 103456))
				{
					Dollar2.$self.doStatusCode(507);
					Dollar2.$self.FRespXML = "<?xml version=\"1.0\"?><error xmlns=\"DAV:\"><quota-not-exceeded/></error>";
					return;
				}
				// A nonzero adapter result or a short write gives 500. Bytes already written stay
				// in the file.
				if (TSBInteger.not_equal(aui, 0) || Actual != Written)
				{
					Dollar2.$self.doStatusCode(500);
					return;
				}
				// Only bytes the adapter confirmed as written are hashed, so the hash matches the
				// file content.
				Dollar2.$self.FCurrentHash.update(buf, 0, Actual);
			}
		} while (!(Actual <= 0));
		tempBufArray = new byte[1][];
		ArrayHelper.initByteArrays(tempBufArray, 0);
		tempBufArray[0] = buf;
		SBUtils.releaseArray(tempBufArray);
	}

	public static final boolean $processRequest$3573$isWellKnownURL($SBWebDAVServer$$_fpc_nestedvars$1219 Dollar3, boolean[] isCardDAV, boolean[] isCalDAV)
	{
		isCardDAV[0] = SBStrUtils.stringEquals(Dollar3.$self.FCurrentRequest.getURL(), "/.well-known/carddav");
		isCalDAV[0] = SBStrUtils.stringEquals(Dollar3.$self.FCurrentRequest.getURL(), "/.well-known/caldav");
		return isCardDAV[0] || isCalDAV[0];
	}
}
