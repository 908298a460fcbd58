package obnorix.DAV.Server;

import support.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVNamespacePrefixMap;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVServer extends TElTransportControlBase
{
	protected TElHTTPServerRequestParams FCurrentRequest;

	protected TElWebDAVCustomLockList FGlobalLockList;

	protected String FRespXML;
	
	protected TSBWebDAVBeforeCustomRequestEvent FOnBeforeCustomRequest = new TSBWebDAVBeforeCustomRequestEvent();
	protected TSBWebDAVCustomRequestEvent FOnCustomRequest = new TSBWebDAVCustomRequestEvent();
	protected TSBWebDAVAfterCustomRequestEvent FOnAfterCustomRequest = new TSBWebDAVAfterCustomRequestEvent();
	protected TSBWebDAVBeforeRefreshLockEvent FOnBeforeRefreshLock = new TSBWebDAVBeforeRefreshLockEvent();
	protected TSBWebDAVRefreshLockEvent FOnRefreshLock = new TSBWebDAVRefreshLockEvent();
	protected TSBWebDAVAfterRefreshLockEvent FOnAfterRefreshLock = new TSBWebDAVAfterRefreshLockEvent();
	protected TElMemoryStream FData = new TElMemoryStream();

	protected TElWebDAVNamespacePrefixMap FNSMap;
	protected TElCardDAVOptions FCardDAVOptions;

	protected TElCalDAVOptions FCalDAVOptions;

	/**
	 * Handles a lock refresh. The final status is sent once, in the outer finally block, after
	 * OnAfterRefreshLock has run. The only exception is a rejection by OnBeforeRefreshLock, which
	 * sends its status directly.
	 */
	public final void processRefreshLockReq()
	{
		TSBString lockDiscovery = new TSBString();
		TSBBoolean isCollection = new TSBBoolean();
		TSBInteger privileges = new TSBInteger();
		TSBBoolean allowed = new TSBBoolean();
		TSBInteger statusCode = new TSBInteger();
		TSBInteger action = new TSBInteger();

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper debugDumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("FCurrentRequest URL: ", this.FCurrentRequest.getURL(), message);
			debugDumper.writeString(level, objectID, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessRefreshLockReq", message[0]);
		}
		// Read before any lock is taken, because the OnRefreshLock handler also receives the raw
		// If header.
		String ifHeader = TElHTTPUtils.getHeaderByName(this.FCurrentRequest.getCustomHeaders(), "If");
		long timeout = 0L;
		try
		{
			// If parsing fails and the exception handler swallows the error, timeout stays 0. A
			// timeout of 0 later means the lock keeps its current timeout.
			timeout = TElWebDAVLock.stringToTimeout(TElHTTPUtils.getHeaderByName(this.FCurrentRequest.getCustomHeaders(), "Timeout"));
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
				throw e;

		}
		// Action 3 rejects the request, action 2 hands the refresh to the OnRefreshLock handler
		TSBInteger.assign(1).fpcDeepCopy(action);
		TSBWebDAVBeforeRefreshLockEvent beforeEvent = this.FOnBeforeRefreshLock;
		if (beforeEvent.method.delegate != null)
		{
			beforeEvent.invoke(this, this.FCurrentRequest.getURL(), action);
			if (TSBInteger.equal(action, 3))
			{
				// The 503 is sent here and the method returns before the try block, so
				// OnAfterRefreshLock is not raised for a rejected refresh.
				int rejectedCode = 503;
				this.doStatusCode(rejectedCode);
				return;
			}

		}

		try
		{
			if (!TSBInteger.equal(action, 2))
			{
				if (this.FGlobalLockList == null)
				{
					TSBInteger code = TSBInteger.assign(400);
					code.fpcDeepCopy(statusCode);
					return;
				}

				if (!this.resourceExists(this.FCurrentRequest.getURL(), isCollection))
				{
					TSBInteger code = TSBInteger.assign(404);
					code.fpcDeepCopy(statusCode);
					return;
				}

				// The write check applies only when doGetUserPrivileges returns true. Otherwise
				// the refresh continues with no privilege test.
				if (this.doGetUserPrivileges(this.FCurrentRequest.getURL(), privileges))
				{
					if (TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent))
					{
						this.reportNeedPrivileges(this.FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteContent);
						return;
					}

				}

				TElWebDAVIfHeader header = new TElWebDAVIfHeader(this.FCurrentRequest.getURL());
				// Paired with done() in the finally block below, so every early return inside
				// releases the list.
				this.FGlobalLockList.enter(false);

				try
				{
					if (!header.process(ifHeader))
					{
						TSBInteger code = TSBInteger.assign(400);
						code.fpcDeepCopy(statusCode);
						return;
					}

					if (!this.evaluateIfHeader(header))
					{
						TSBInteger code = TSBInteger.assign(412);
						code.fpcDeepCopy(statusCode);
						return;
					}

					// Exactly one resource with exactly one lock token state is expected
					if (header.getCount() != 1 || header.getResourceByIndex(0).getCount() != 1 || !(header.getResourceByIndex(0).getStateByIndex(0).getAType().fpcOrdinal() == 0))
					{
						TSBInteger code = TSBInteger.assign(400);
						code.fpcDeepCopy(statusCode);
						return;
					}

					// The lock is looked up by the token text of the single state accepted above.
					TElWebDAVLock lock = this.FGlobalLockList.find(header.getResourceByIndex(0).getStateByIndex(0).getValue());
					if (lock == null)
					{
						TSBInteger code = TSBInteger.assign(412);
						code.fpcDeepCopy(statusCode);
						return;
					}

					// A Timeout header that is absent or unparsable gives 0. The lock is then
					// renewed for its own current timeout.
					if (timeout == 0L)
					{
						lock.refresh(lock.getTimeout());
					}
					else
					{
						lock.refresh(timeout);
					}

					TSBInteger.assign(200).fpcDeepCopy(statusCode);
				}
				finally
				{
					// freeAndNil takes an array slot so it can clear the reference; the cleared
					// value is copied back into header.
					Object[] holder = new Object[] {header};
					SBUtils.freeAndNil(holder);
					header = (TElWebDAVIfHeader) holder[0];
					this.FGlobalLockList.done();
					String[] released = new String[1];
					ArrayHelper.initStrings(released, 0);
					released[0] = ifHeader;
					SBUtils.releaseString(released);
					SBUtils.releaseString(lockDiscovery);
				}
			}
			else
			{
				TSBBoolean.assign(false).fpcDeepCopy(allowed);
				TSBWebDAVRefreshLockEvent refreshEvent = this.FOnRefreshLock;
				if (refreshEvent.method.delegate != null)
				{
					refreshEvent.invoke(this, this.FCurrentRequest.getURL(), ifHeader, timeout, allowed);
				}

				// allowed starts false, so with no OnRefreshLock handler attached the refresh
				// always ends with 412.
				if (!TSBBoolean.assign(allowed))
				{
					TSBInteger code = TSBInteger.assign(412);
					code.fpcDeepCopy(statusCode);
					return;
				}

				TSBInteger.assign(200).fpcDeepCopy(statusCode);
			}

			// Only success paths reach this point, because every error status returns first. The
			// response body is therefore built only for a 200.
			this.getProperty("DAV:", "lockdiscovery").read(this.FCurrentRequest.getURL(), TSBInteger.assign(action), lockDiscovery);
			TSBString responseXml = new TSBString();
			TSBString xml5 = new TSBString();
			TSBString xml4 = new TSBString();
			TSBString xml3 = new TSBString();
			TSBString xml2 = new TSBString();
			TSBString xml1 = new TSBString();
			String[] head = new String[1];
			ArrayHelper.initStrings(head, 0);
			head[0] = "";
			// With the prefix "D" for DAV:, the final text is <?xml ...?><D:prop
			// xmlns:D="DAV:"><D:lockdiscovery>…</D:lockdiscovery></D:prop>.
			String[] parts = new String[7];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><";
			parts[1] = this.FNSMap.getPrefix("DAV:");
			parts[2] = ":prop xmlns:";
			parts[3] = this.FNSMap.getPrefix("DAV:");
			parts[4] = "=\"DAV:\"><";
			parts[5] = this.FNSMap.getPrefix("DAV:");
			parts[6] = ":lockdiscovery>";
			ArrayHelper.concatAllInto(head, parts);
			TSBString.plus(head[0], lockDiscovery).fpcDeepCopy(xml1);
			TSBString.plus(xml1, "</").fpcDeepCopy(xml2);
			TSBString.plus(xml2, this.FNSMap.getPrefix("DAV:")).fpcDeepCopy(xml3);
			TSBString.plus(xml3, ":lockdiscovery></").fpcDeepCopy(xml4);
			TSBString.plus(xml4, this.FNSMap.getPrefix("DAV:")).fpcDeepCopy(xml5);
			TSBString.plus(xml5, ":prop>").fpcDeepCopy(responseXml);
			this.FRespXML = TSBString.assign(responseXml);
		}
		finally
		{
			// statusCode is passed by reference, so the handler can change the status before it is
			// sent.
			TSBWebDAVAfterRefreshLockEvent afterEvent = this.FOnAfterRefreshLock;
			if (afterEvent.method.delegate != null)
			{
				afterEvent.invoke(this, this.FCurrentRequest.getURL(), statusCode);
			}

			int code = TSBInteger.assign(statusCode);
			this.doStatusCode(code);
		}
	}

	/**
	 * Handles REPORT. An empty body gets 400 at once, and no events are raised.
	 */
	public final void processReportReq()
	{
		TSBBoolean isCollection = new TSBBoolean();
		TSBInteger privileges = new TSBInteger();
		TSBInteger action = new TSBInteger();
		TSBInteger customResult = new TSBInteger();
		TSBInteger statusCode = new TSBInteger();
		TSBWebDAVDepth depth = TSBWebDAVDepth.wddZero;
		boolean handled = false;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper debugDumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("FCurrentRequest URL: ", this.FCurrentRequest.getURL(), message);
			debugDumper.writeString(level, objectID, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessReportReq", message[0]);
		}
		if (SBStreams.streamSize(this.FData) != 0L)
		{
			// Action 3 rejects the request, action 2 hands it to the OnCustomRequest handler
			TSBInteger.assign(1).fpcDeepCopy(action);
			TSBWebDAVBeforeCustomRequestEvent beforeEvent = this.FOnBeforeCustomRequest;
			if (beforeEvent.method.delegate != null)
			{
				beforeEvent.invoke(this, "REPORT", this.FCurrentRequest.getURL(), action);
				if (TSBInteger.equal(action, 3))
				{
					TSBInteger code = TSBInteger.assign(503);
					code.fpcDeepCopy(statusCode);
					return;
				}

			}

			try
			{
				if (!TSBInteger.equal(action, 2))
				{
					if (!this.resourceExists(this.FCurrentRequest.getURL(), isCollection))
					{
						TSBInteger code = TSBInteger.assign(404);
						code.fpcDeepCopy(statusCode);
						return;
					}

					// -1 has every bit set. The read check below runs only when
					// doGetUserPrivileges returns true, and this value is passed on to the
					// principal-match and principal-property-search reports.
					TSBInteger.assign(-1).fpcDeepCopy(privileges);
					if (this.doGetUserPrivileges(this.FCurrentRequest.getURL(), privileges))
					{
						if (TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))
						{
							this.reportNeedPrivileges(this.FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
							return;
						}

					}

					try
					{
						// If parsing fails and the exception handler swallows the error, depth
						// stays at wddZero.
						depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(this.FCurrentRequest.getCustomHeaders(), "Depth"));
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
							throw e;

					}

					TElXMLDOMDocument document = new TElXMLDOMDocument();

					try
					{
						try
						{
							// A body that is not well-formed XML ends with 400, unless the
							// exception handler rethrows.
							document.loadFromStream(this.FData);
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
								throw e;

							TSBInteger code = TSBInteger.assign(400);
							code.fpcDeepCopy(statusCode);
							return;
						}

						// Dispatch on the report type named by the root element
						TElXMLDOMElement root = document.getDocumentElement();
						if (SBStrUtils.stringEquals(root.getLocalName(), "acl-principal-prop-set") && SBStrUtils.stringEquals(root.getNamespaceURI(), "DAV:"))
						{
							this.processACLPrincipalPropSetReport(depth, root);
							handled = true;
						}
						else if (!SBStrUtils.stringEquals(root.getLocalName(), "principal-match") || !SBStrUtils.stringEquals(root.getNamespaceURI(), "DAV:"))
						{
							// This name and principal-search-property-set are matched by local
							// name only, in any namespace. The DAV: reports above also require the
							// DAV: namespace.
							if (!SBStrUtils.stringEquals(root.getLocalName(), "principal-property-search"))
							{
								if (!SBStrUtils.stringEquals(root.getLocalName(), "principal-search-property-set"))
								{
									// CardDAV reports are served only when CardDAV is enabled and
									// the root is in the CardDAV namespace. Otherwise the check
									// falls through to CalDAV.
									if (!this.FCardDAVOptions.getUseCardDAV() || !SBStrUtils.stringEquals(root.getLocalName(), "addressbook-query") && !SBStrUtils.stringEquals(root.getLocalName(), "addressbook-multiget") || !SBStrUtils.stringEquals(root.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav"))
									{
										// An unknown report name, or a CalDAV name while CalDAV is
										// disabled, ends with 400.
										if (!this.FCalDAVOptions.getUseCalDAV() || !SBStrUtils.stringEquals(root.getLocalName(), "calendar-query") && !SBStrUtils.stringEquals(root.getLocalName(), "calendar-multiget") && !SBStrUtils.stringEquals(root.getLocalName(), "free-busy-query") || !SBStrUtils.stringEquals(root.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav"))
										{
											TSBInteger code = TSBInteger.assign(400);
											code.fpcDeepCopy(statusCode);
											return;
										}

										this.processCalendarQueryReport(depth, root);
										handled = true;
									}
									else
									{
										this.processAddressBookQueryReport(depth, root);
										handled = true;
									}
								}
								else
								{
									this.processPrincipalSearchPropertySetReport(depth, root);
									handled = true;
								}
							}
							else
							{
								this.processPrincipalPropertySearchReport(depth, root, TSBInteger.assign(privileges));
								handled = true;
							}
						}
						else
						{
							this.processPrincipalMatchReport(depth, root, TSBInteger.assign(privileges));
							handled = true;
						}

					}
					finally
					{
						Object[] holder = new Object[] {document};
						SBUtils.freeAndNil(holder);
						document = (TElXMLDOMDocument) holder[0];
					}
					// The status is set after the document has been freed. Every branch that does
					// not return sets handled.
					if (handled)
					{
						TSBInteger code = TSBInteger.assign(200);
						code.fpcDeepCopy(statusCode);
					}

				}
				else
				{
					if (this.FOnCustomRequest.method.delegate != null)
					{
						TSBInteger.assign(0).fpcDeepCopy(customResult);
						this.FOnCustomRequest.invoke(this, "REPORT", this.FCurrentRequest.getURL(), customResult);

						// The handler signals success by leaving customResult at 0. Any other
						// value gives 400.
						if (!TSBInteger.not_equal(customResult, 0))
						{
							TSBInteger.assign(200).fpcDeepCopy(statusCode);
						}
						else
						{
							TSBInteger.assign(400).fpcDeepCopy(statusCode);
						}

					}
					else
					{
						// Action 2 without an OnCustomRequest handler cannot be served.
						TSBInteger.assign(400).fpcDeepCopy(statusCode);
					}

				}
			}
			finally
			{
				// statusCode is passed by reference, so the handler can change the status before
				// it is sent.
				TSBWebDAVAfterCustomRequestEvent afterEvent = this.FOnAfterCustomRequest;
				if (afterEvent.method.delegate != null)
				{
					afterEvent.invoke(this, "REPORT", this.FCurrentRequest.getURL(), statusCode);
				}

				int code = TSBInteger.assign(statusCode);
				this.doStatusCode(code);
			}
		}
		else
		{
			this.doStatusCode(400);
		}

	}

	public final void processUnknownReq()
	{
		// Any method this server does not implement gets 501 Not Implemented.
		this.doStatusCode(501);
	}
}
