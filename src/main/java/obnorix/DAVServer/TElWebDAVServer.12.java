package obnorix.DAVServer;

import runtime.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.EElWebDAVServerError;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVServer extends TElTransportControlBase
{
	/**
	 * Handlers of this event may replace the status code; doStatusCode sends the replaced value,
	 * not the one it was given.
	 */
	protected TSBWebDAVStatusCodeEvent FOnStatusCode = new TSBWebDAVStatusCodeEvent();

	protected TSBSendEvent FOnSend = new TSBSendEvent();

	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();

	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();

	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();

	protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();

	protected TElHTTPServerRequestParams FCurrentRequest;

	protected TElHTTPServerResponseParams FCurrentResponse;

	protected TElCustomFileSystemAdapter FFSAdapter;

	public final void doStatusCode(int statusCode)
	{
		TSBInteger iCode = new TSBInteger();

		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoStatusCode", "StatusCode: " + SBStrUtils.intToStr(statusCode));

		// The code goes into a mutable holder so the handler can change it. The response takes
		// whatever iCode holds after the handler runs.
		TSBInteger.assign(statusCode).fpcDeepCopy(iCode);
		
		if (FOnStatusCode.method.handler != null)
			FOnStatusCode.invoke(this, iCode, FCurrentRequest, FCurrentResponse);

		// FCurrentResponse is used without a null check, so a response must be current before a
		// status code is reported.
		FCurrentResponse.setStatusCode(TSBInteger.assign(iCode));
	}

	public final void doOpenConnection(EventSender sender)
	{
		if (FOnOpenConnection.method.handler != null)
			FOnOpenConnection.invoke(this);
	}

	public final void doSend(EventSender sender, byte[] buffer)
	{
		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 	"DoSend", "Buffer:");
			(SBDumper.Dumper).writeBinary(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSend", buffer, 0, (buffer == null) ? 0: buffer.length);
		}
		
		if (FOnSend.method.handler != null)
			FOnSend.invoke(this, buffer);
	}

	public final void doReceive(EventSender sender, byte[] buffer, int maxSize, TSBInteger written)
	{
		// Reset first, so that without a handler the caller sees zero bytes received rather than a
		// stale count.
		TSBInteger.assign(0).fpcDeepCopy(written);
		
		if (FOnReceive.method.handler != null)
			FOnReceive.invoke(this, buffer, maxSize, written);

		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReceive", "Buffer:");
			(SBDumper.Dumper).writeBinary(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReceive", buffer, 0, maxSize);
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoReceive", "Written: " + SBStrUtils.intToStr(written.value));
		}
	}

	public void doSSLError(EventSender sender, int errorCode, boolean fatal, boolean remote)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoSSLError", "ErrorCode: " + SBStrUtils.intToStr(errorCode));

			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoSSLError", "Fatal: " + SBUtils.sbBoolToStr(fatal));

			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoSSLError", "Remote: " + SBUtils.sbBoolToStr(remote));
		}
		
		if (FOnSSLError.method.handler != null)
			FOnSSLError.invoke(this, errorCode, fatal, remote);
	}

	public final void doRenegotiationStart(EventSender sender, boolean remote, TSBBoolean allow)
	{
		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoRenegotiationStart", "Safe: " + SBUtils.sbBoolToStr(remote));

		if (FOnRenegotiationStart.method.handler != null)
			FOnRenegotiationStart.invoke(this, remote, allow);
			
		// Logged after the handler so the trace shows the handler's decision, not the value passed
		// in.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoRenegotiationStart", "Allow: " + SBUtils.sbBoolToStr(TSBBoolean.assign(allow)));
	}

	public final void doRequestBodyReceived(EventSender sender, TElHTTPServerRequestParams request)
		throws Exception
	{
		// Stored before processing, so that doStatusCode passes this request to its handler while
		// the body is being handled.
		FCurrentRequest = request;
		intBodyReceived();
	}

	public final void doRequestHeadersReceived(EventSender sender, TElHTTPServerRequestParams request, TSBBoolean handled)
	{
		intProcessHeaders(request, true, handled);
	}

	public final void doResourceTypeReadValue(EventSender sender, String url, String nameSpace, String 
		name, TSBString value, TElXMLDOMElement node, TSBBoolean success)
	{
		TSBFileType rtp;

		TElXMLDOMDocument doc;
		TElXMLDOMElement child;

		TSBBoolean isPrincipal = new TSBBoolean();
		TSBBoolean isAddressBook = new TSBBoolean();
		TSBBoolean isCalendar = new TSBBoolean();

		rtp = TSBFileType.sftUnknown;

		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoResourceTypeReadValue", "URL: " + url );
			
			if (node.getOwnerDocument() != null)
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
					"DoResourceTypeReadValue", "Element OwnerDocument: " + node.getOwnerDocument().getInnerXML());		
		}

		rtp = resourceType(url, isPrincipal, isAddressBook, isCalendar);

		doc = node.getOwnerDocument();

		// Only ordinal 2 gets DAV:collection and the address-book or calendar markers. Every other
		// type can only get the principal marker.
		switch (rtp.fpcOrdinal())
		{
			case 2:
				child = doc.createElementNS("DAV:", appendPrefix("DAV:", "collection"));
				node.appendChild(child);
				// Address book takes precedence: if both flags are set, only the CardDAV
				// addressbook element is added.
				if (TSBBoolean.assign(isAddressBook))
				{
					// add the addressbook
					child = doc.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("urn:ietf:params:xml:ns:carddav",
						"addressbook"));
					node.appendChild(child);
				}
				else
					if (TSBBoolean.assign(isCalendar))
					{
						// add the calendar
						child = doc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", 
							"calendar"));
						node.appendChild(child);
					}
				break;
			default:
				// A resource reported as principal gets DAV:principal only when it is not of type
				// 2.
				if (TSBBoolean.assign(isPrincipal))
				{
					child = doc.createElementNS("DAV:", appendPrefix("DAV:", 
						"principal"));
					node.appendChild(child);
				}
				break;
		}

		// Success is reported even when no child was appended; the resource type then reads as an
		// empty element.
		TSBBoolean.assign(true).fpcDeepCopy(success);
	}

	public final void doPrincipalCollectionSetReadValue(EventSender sender, String url, String nameSpace, 
		String name, TSBString value, TElXMLDOMElement node, TSBBoolean success)
	{
		TElXMLDOMDocument doc;
		TElStringList coll;
		int i;
		TElXMLDOMElement element;

		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoPrincipalCollectionSetReadValue", "URL: " + url);

			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoPrincipalCollectionSetReadValue", "NS: " + nameSpace);
			
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoPrincipalCollectionSetReadValue", "Name: " + name);
		}

		// The list is freed in the finally block even if the backend throws. In that case success
		// is left as it was.
		coll = new TElStringList();
		try
		{
			getACLOptions().getPrincipalBackend().getPrincipalCollectionSet(url, coll);
			
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && node.getOwnerDocument() != null)
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
					"DoPrincipalCollectionSetReadValue", "Element OwnerDocument: " + node.getOwnerDocument().getInnerXML());
			
			doc = node.getOwnerDocument();
			// One DAV:href per collection URL, in backend order. An empty set gives an empty
			// element that still reports success.
			for (i = 0; i <= coll.getCount() - 1; i++)
			{
				element = doc.createElementNS("DAV:", appendPrefix("DAV:", 
					"href"));
				element.setTextContent(coll.getString(i));
				node.appendChild(element);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {coll});
		}
		TSBBoolean.assign(true).fpcDeepCopy(success);
	}

	public final void doPrincipalAddressReadValue(EventSender sender, String url, String nameSpace, String 
		name, TSBString value, TElXMLDOMElement node, TSBBoolean success)
	{
		TElWebDAVPrincipal princ;
		TElXMLDOMElement element;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoPrincipalAddressReadValue", "URL: " + url);
		
		princ = getACLOptions().getPrincipalBackend().findPrincipalByURL(url);
		// An unknown URL reports failure and leaves the node without children.
		if (princ != null)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && node.getOwnerDocument() != null)
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
					"DoPrincipalAddressReadValue", "Element OwnerDocument: " + node.getOwnerDocument().getInnerXML());
		
			element = node.getOwnerDocument().createElementNS("DAV:", appendPrefix("DAV:", 
				"href"));

			element.setTextContent(princ.getAddress());

			node.appendChild(element);
			TSBBoolean.assign(true).fpcDeepCopy(success);
		}
		else 
			TSBBoolean.assign(false).fpcDeepCopy(success);
	}

	public final void doLastModifiedWriteValue(EventSender sender, String url, String nameSpace, String 
		name, String value, TSBBoolean success)
	{
		TElVFSEntryInformation info;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoLastModifiedWriteValue", "URL: " + url);
			
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoLastModifiedWriteValue", "Value: " + value);
		}

		info = new TElVFSEntryInformation();
		try
		{
			// The value is parsed as an HTTP date. If parsing throws, info is still freed and
			// success is not set.
			info.setDateModified(TElHTTPUtils.httpTimeToDateTime(value));
			// Success only when the adapter returns 0; any other return code counts as failure.
			TSBBoolean.assign(FFSAdapter.setEntryInformation(url, info, 2) == 0).fpcDeepCopy(success);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {info});
		}
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoLastModifiedWriteValue", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
	}

	public final void doRemoveProperty(EventSender sender, String url, String nameSpace, String name, 
		TSBBoolean success)
	{
		String tmpName;
		int status;
		TSBBoolean isDir = new TSBBoolean();

		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoRemoveProperty", "URL: " + url);
			
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoRemoveProperty", "NS: " + nameSpace);
			
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoRemoveProperty", "Name: " + name);
		}

		resourceType(url, isDir);

		// Properties are removed only from non-directories. Directories always report failure
		// without calling the adapter.
		if (!TSBBoolean.assign(isDir))
		{
			// Namespace and name together form the tag key. For example, nameSpace "DAV:" and name
			// "x" give "<ns>DAV:</ns><name>x</name>", so the same name in two namespaces names two
			// different tags.
			tmpName = "<ns>" + nameSpace + "</ns><name>" + name + "</name>";
			status = TSBInteger.assign(FFSAdapter.deleteFileTag(url, tmpName));
			// Success is written before the check below, so it already reads false when the
			// exception is thrown.
			TSBBoolean.assign(status == 0).fpcDeepCopy(success);
			// 103474: the file system adapter has no events assigned
			if (status == 103474)
			{
				throw new EElWebDAVServerError("FileSystemAdapter events are not set");
			}
			tmpName = "";

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
					"DoRemoveProperty", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
		}
		else
			TSBBoolean.assign(false).fpcDeepCopy(success);
	}
}
