package obnorix.DAVServer;

import runtime.EventSender;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.EElVCardCalError;
import obnorix.DAVCommon.TElDirInfoPropertiesList;
import obnorix.DAVCommon.TElVCalendar;
import obnorix.DAVCommon.TElVCard;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TElWebDAVNamespacePrefixMap;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;

public class TElWebDAVServer extends TElTransportControlBase
{

	protected EventSender FCurrentFile;

	protected TElWebDAVLock FCurrentLock;

	protected TElHTTPServerRequestParams FCurrentRequest;

	protected TElHTTPServerResponseParams FCurrentResponse;

	protected TElCustomFileSystemAdapter FFSAdapter;

	protected TElWebDAVCustomLockList FGlobalLockList;

	protected TElWebDAVPrincipal FPrincipal;

	protected String FRespXML;

	protected TElWebDAVNamespacePrefixMap FNSMap;
	
	protected boolean FSkipData;

	
	protected TSBString FPutURL = new TSBString();

	protected TSBBoolean FPutVCard = new TSBBoolean();

	protected TSBBoolean FPutCal = new TSBBoolean();

	protected TSBWebDAVTransferFinishedEvent FOnTransferFinished = new TSBWebDAVTransferFinishedEvent();

	protected TElMemoryStream FData = new TElMemoryStream();

	protected TElHashFunction FCurrentHash;

	public final void processPutReq()
	{
		TElVCard card = null;
		TElVCalendar cal = null;
		// state shared with the nested write-to-file procedure
		ProcessPutReqVars vars = new ProcessPutReqVars();
		vars.self = this;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPutReq", 
				"FCurrentRequest URL: " + FCurrentRequest.getURL());
		
		// Success is assumed up front. Each rejection below replaces it with 423 and returns, and
		// the ETag step later runs only while the status is still 201.
		doStatusCode(201);

		if (!FSkipData) 
		{
			if (TSBBoolean.assign(FPutVCard)) 
			{
				// A limit of zero or less means no size limit. The check uses the whole buffered
				// body, before any parsing.
				if ((getCardDAVOptions().getMaxResourceSize() > 0) && (getCardDAVOptions().getMaxResourceSize() < FData.getLength()))
				{
					FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:max-resource-size/></D:error>";
					doStatusCode(423);
					return;
				}

				FData.setPosition(0);
				// Hashing reads the stream forward, so the position is reset again before parsing.
				// The digest finished after a successful PUT covers this body.
				FCurrentHash.updateStream(FData, 0);

				FData.setPosition(0);

				card = new TElVCard();
				try
				{
					try
					{
						card.loadFromStream(FData);
					} 
					catch (EElVCardCalError e) 
					{
						dumper = SBDumper.Dumper;
						if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPutReq", e);
						// Error code 1 maps to supported-address-data; every other parse error
						// maps to valid-address-data.
						if (e.getErrorCode() != 1)
							FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:valid-address-data/></D:error>";
						else 
							FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:supported-address-data/></D:error>";
						doStatusCode(423);
						return;
					}
					TSBBoolean match = new TSBBoolean();
					TElDirInfoPropertiesList uidProp;
					uidProp = card.getProperty("UID");
					// Uniqueness is checked only when the card has a UID and a handler is
					// assigned; otherwise any UID is accepted.
					if ((uidProp != null) && (getCardDAVOptions().getOnCheckUIDUniqueness().method.handler != null))
					{
						TSBBoolean ts1 = TSBBoolean.assign(false);
						// The result is reset to false first, so a handler that leaves it
						// unchanged rejects the upload as a UID conflict.
						ts1.fpcDeepCopy(match);
						getCardDAVOptions().getOnCheckUIDUniqueness().invoke(this, TSBString.assign(FPutURL), FPrincipal, uidProp, match);
						if (TSBBoolean.not(match))
						{
							FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:no-uid-conflict/></D:error>";
							doStatusCode(423);
							return;
						}
					}

					FData.setPosition(0);
					processPutReqWriteDataToFile(vars, FData);
				} 
				finally 
				{
					// freeAndNil takes an array so it can clear the reference. Being in finally,
					// the card is freed on the early returns too.
					Object[] stub2 = new Object[] {card};
					SBUtils.freeAndNil(stub2);
					card = (TElVCard)stub2[0];
				}
			} 
			else if (TSBBoolean.assign(FPutCal)) 
			{
				if ((getCalDAVOptions().getMaxResourceSize() > 0) && (getCalDAVOptions().getMaxResourceSize() < FData.getLength()))
				{
					FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:max-resource-size/></D:error>";
					doStatusCode(423);
					return;
				}

				FData.setPosition(0);
				FCurrentHash.updateStream(FData, 0);

				FData.setPosition(0);

				cal = new TElVCalendar();
				try
				{
					try
					{
						cal.loadFromStream(FData);
					} 
					catch (EElVCardCalError e) 
					{
						dumper = SBDumper.Dumper;
						if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPutReq", e);
						if (e.getErrorCode() != 1)
							FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:valid-address-data/></D:error>";
						else 
							FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:supported-address-data/></D:error>";
						doStatusCode(423);
						return;
					}
					TSBBoolean match = new TSBBoolean();
					TElDirInfoPropertiesList uidProp;
					uidProp = cal.getProperty("UID");
					if ((uidProp != null) && (getCalDAVOptions().getOnCheckUIDUniqueness().method.handler != null))
					{
						TSBBoolean ts1 = TSBBoolean.assign(false);
						ts1.fpcDeepCopy(match);
						getCalDAVOptions().getOnCheckUIDUniqueness().invoke(this, TSBString.assign(FPutURL), FPrincipal, uidProp, match);
						if (TSBBoolean.not(match))
						{
							FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:no-uid-conflict/></D:error>";
							doStatusCode(423);
							return;
						}
					}

					// A negative result means the calendar is before the minimum date-time, a
					// positive one means after the maximum, and zero means within limits.
					int limitres = checkDateTimeLimits(cal);
					String sres1;
					if (limitres < 0) 
						sres1 = "min-date-time";
					else if (limitres > 0) 
						sres1 = "max-date-time";
					else
						sres1 = "";
					if (limitres != 0)
					{
						FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:" + sres1 + "/></D:error>";
						doStatusCode(423);
						return;
					}

					int[] attendeeCount = { 0 };
					getAttendeeCount(cal, attendeeCount);

					// Unlike the size limit, zero does not mean unlimited here. With a limit of 0,
					// any attendee rejects the calendar.
					if (getCalDAVOptions().getMaxAttendeesPerInstance() < attendeeCount[0])
					{
						FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:max-attendees-per-instance/></D:error>";
						doStatusCode(423);
						return;
					}

					FData.setPosition(0);
					processPutReqWriteDataToFile(vars, FData);
				} 
				finally 
				{
					Object[] stub2 = new Object[] {cal};
					SBUtils.freeAndNil(stub2);
					cal = (TElVCalendar)stub2[0];
				}
			}
			// This also holds when the data was neither a vCard nor a calendar, because no branch
			// above changed the status.
			if (FCurrentResponse.getStatusCode() == 201)
			{
				byte[] digest = FCurrentHash.finish();
				// The digest is stored as the resource's getetag property and sent quoted in the
				// ETag header, so both carry the same value.
				TElWebDAVProperty etagProperty = getProperty("DAV:", "getetag");
				String s = SBUtils.binaryToString(digest);
				etagProperty.write(TSBString.assign(FPutURL), s);
				if (FOnTransferFinished.method.handler != null)
					FOnTransferFinished.invoke(this);

				FCurrentResponse.getCustomHeaders().add("ETag: \"" + s + "\"");
				SBUtils.releaseString(new String[] { s });
				SBUtils.releaseArray(new byte[][] { digest });
			}
		}
		if (FCurrentFile != null)
		{
			// The field is cleared after closing so the handle cannot be closed again.
			FFSAdapter.fileClose(FCurrentFile);
			FCurrentFile = null;
		}
		if ((FGlobalLockList != null) && (FCurrentLock != null))
		{
			// endUse runs between enter and done; done sits in finally so the list is always left.
			FGlobalLockList.enter(false);
			try
			{
				FCurrentLock.endUse();
			} 
			finally 
			{
				FGlobalLockList.done();
			}
		}
	}

	/**
	 * Refreshes an existing lock. The lock is named by the single state in the If header, and the
	 * response body is the resource's lockdiscovery.
	 */
	public final void processRefreshLockReq()
	{
		TSBString XML = new TSBString();
		String IfHdr = "";
		TSBBoolean ResOK = new TSBBoolean();
		TSBInteger privs = new TSBInteger();
		TElWebDAVIfHeader IfHeader = null;
		TElWebDAVLock lock;
		long lTimeout;
		TElDumper dumper;

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessRefreshLockReq", 
				"FCurrentRequest URL: " + FCurrentRequest.getURL());
		// Without a global lock list, lock refresh is not supported and the request gets 400.
		if (FGlobalLockList != null)
		{
			// Write-content privilege is enforced only when doGetUserPrivileges reports that it
			// supplied privileges.
			if (!resourceExists(FCurrentRequest.getURL(), ResOK)) 
				doStatusCode(404);
			else if (doGetUserPrivileges(FCurrentRequest.getURL(), privs) && TSBInteger.not_equal(TSBInteger.and(privs, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent)) 
				reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteContent);
			else
			{
				IfHeader = new TElWebDAVIfHeader(FCurrentRequest.getURL());
				// The lock list stays entered from If parsing through the refresh and is released
				// in finally.
				FGlobalLockList.enter(false);
				try
				{
					IfHdr = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
					if (IfHeader.process(IfHdr))
					{
						if (evaluateIfHeader(IfHeader)) 
						{
							// Exactly one resource with exactly one state, of the type with
							// ordinal 0, is accepted; anything else is a 400.
							if ((IfHeader.getCount() != 1) || (IfHeader.getResourceByIndex(0).getCount() != 1) || (IfHeader.getResourceByIndex(0).getStateByIndex(0).getAType().fpcOrdinal() != 0)) 
								doStatusCode(400);
							else 
							{
								lock = FGlobalLockList.find(IfHeader.getResourceByIndex(0).getStateByIndex(0).getValue());
								if (lock != null)
								{
									try
									{
										// An unparsable Timeout header counts as 0 unless the
										// default handler asks for a rethrow. Zero keeps the
										// lock's current timeout.
										lTimeout = TElWebDAVLock.stringToTimeout(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Timeout"));
									} 
									catch (Exception Ex) 
									{
										if(SBBaseClasses.defaultExceptionHandler(Ex))
											throw Ex;
										lTimeout = 0;
									}
									if (lTimeout == 0) 
										lock.refresh(lock.getTimeout());
									else 
										lock.refresh(lTimeout);
									getProperty("DAV:", "lockdiscovery").read(FCurrentRequest.getURL(), XML);
									// With prefix "D" this builds <D:prop
									// xmlns:D="DAV:"><D:lockdiscovery>…</D:lockdiscovery></D:prop>.
									String head = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><" + FNSMap.getPrefix("DAV:") + ":prop xmlns:" + FNSMap.getPrefix("DAV:") + "=\"DAV:\"><" + FNSMap.getPrefix("DAV:") + ":lockdiscovery>";
									TSBString resp = TSBString.plus(head, XML);
									resp = TSBString.plus(resp, "</");
									resp = TSBString.plus(resp, FNSMap.getPrefix("DAV:"));
									resp = TSBString.plus(resp, ":lockdiscovery></");
									resp = TSBString.plus(resp, FNSMap.getPrefix("DAV:"));
									resp = TSBString.plus(resp, ":prop>");
									FRespXML = TSBString.assign(resp);
									doStatusCode(200);
								} 
								else
									doStatusCode(412);
							}
						} 
						else
							doStatusCode(412);
					} 
					else
						doStatusCode(400);
				} 
				finally 
				{
					Object[] stub1 = new Object[] {IfHeader};
					SBUtils.freeAndNil(stub1);
					IfHeader = (TElWebDAVIfHeader)stub1[0];
					FGlobalLockList.done();
					SBUtils.releaseString(new String[] { IfHdr });
					SBUtils.releaseString(XML);
				}
			}
		} 
		else
			doStatusCode(400);
	}
}
