package obnorix.DAVServer;

import m.ArrayHelper;
import m.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;

public class TElWebDAVServer extends TElTransportControlBase
{

	protected boolean FPutStarted;
	protected EventSender FCurrentFile;
	protected TElWebDAVLock FCurrentLock;
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElCustomFileSystemAdapter FFSAdapter;
	protected TElWebDAVCustomLockList FGlobalLockList;
	protected String FRespXML;

	protected TSBString FPutURL = new TSBString();
	protected TSBBoolean FPutVCard = new TSBBoolean();
	protected TSBBoolean FPutCal = new TSBBoolean();

	protected TSBWebDAVRequestEvent FOnRequest = new TSBWebDAVRequestEvent();
	protected TSBWebDAVBeforeUploadEvent FOnBeforeUpload = new TSBWebDAVBeforeUploadEvent();
	protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElStringList FMIMETypesMap;

	protected boolean FSkipData;
	protected TElHashFunction FCurrentHash;
	protected long FUploadLimit;
	protected long FUploaded;

	/**
	 * Validates a PUT and opens the target file. On any failure it sets the response status and
	 * returns false without opening a file; true means FCurrentFile is open for the body.
	 */
	public final boolean initProcessPutReq()
	{
		TSBBoolean uploadAllowed = new TSBBoolean();
		TSBBoolean accessDenied = new TSBBoolean();
		TSBInteger privil = new TSBInteger();
		TSBString etag = new TSBString();
		TSBLong available = new TSBLong(), used = new TSBLong();

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[] { "" };
			ArrayHelper.appendStrings(msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
				"TElWebDAVServer", "InitProcessPutReq", msg[0]);
			String[] msg1 = new String[] { "" };
			ArrayHelper.appendStrings(msg1, "FCurrentRequest IfNoneMatch: ", FCurrentRequest.getIfNoneMatch());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
				"TElWebDAVServer", "InitProcessPutReq", msg1[0]);
		}
		FPutStarted = true;
		TElVFSOutputFileHandle fileHandle = new TElVFSOutputFileHandle();

		// Upload is allowed by default; the OnBeforeUpload handler can only veto it by clearing
		// the flag.
		TSBBoolean.assign(true).fpcDeepCopy(uploadAllowed);
		TSBString.assign(FCurrentRequest.getURL()).fpcDeepCopy(FPutURL);
		if (FOnBeforeUpload.method.handler != null)
		{
			FOnBeforeUpload.invoke(this, FPutURL, uploadAllowed);
		}
		if (TSBBoolean.not(uploadAllowed))
		{
			doStatusCode(403);
			return false;
		}

		// An existing resource the caller may not access is refused with 403 before any other
		// check reveals more about it.
		boolean resourceExists = resourceExists(TSBString.assign(FPutURL), accessDenied);
		if (TSBBoolean.and(resourceExists, accessDenied))
		{
			doStatusCode(403);
			return false;
		}
		// a collection cannot be overwritten by PUT
		if (resourceExists && (resourceType(TSBString.assign(FPutURL)).fpcOrdinal() == 2))
		{
			doStatusCode(405);
			return false;
		}

		// If-None-Match "*" means create-only, so an existing target fails the precondition.
		if (resourceExists && (SBStrUtils.stringEquals(FCurrentRequest.getIfNoneMatch(), "*")))
		{
			doStatusCode(412);
			return false;
		}

		// Quota is consulted only when a handler is set and the body length is known and positive.
		// For example, with used 900, available 1000 and a length of 200, 1100 exceeds 1000 and
		// the answer is 507.
		if (FOnQueryQuota.method.handler != null && (FCurrentRequest.getContentLength() > 0))
		{
			FOnQueryQuota.invoke(this, available, used);
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				String[] msg = new String[] { "" };
				ArrayHelper.appendStrings(msg, "OnQueryQuota Available: ", SBStrUtils.intToStr(TSBLong.assign(available)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "InitProcessPutReq", msg[0]);
				String[] msg1 = new String[] { "" };
				ArrayHelper.appendStrings(msg1, "OnQueryQuota Used: ", SBStrUtils.intToStr(TSBLong.assign(used)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "InitProcessPutReq", msg1[0]);
			}

			if (TSBLong.greater(
				TSBLong.plus(used,
				FCurrentRequest.getContentLength()), available))
			{
				doStatusCode(507);
				FRespXML = "<?xml version=\"1.0\"><error xmlns=\"DAV:\">" + "<quota-not-exceeded/></error>";

				return false;
			}
		}

		// check privileges
		if (doGetUserPrivileges(FCurrentRequest.getURL(), privil))
		{
			// Overwriting an existing resource needs write-content, while creating a new one needs
			// bind. Both checks are skipped when doGetUserPrivileges returns false.
			if (resourceExists
				&& TSBInteger.not_equal(
				TSBInteger.and(privil, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent))
			{
				reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteContent);
				return false;
			}
			else if (!resourceExists && TSBInteger.not_equal(
				TSBInteger.and(privil, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind))
			{
				reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpBind);
				return false;
			}
		}

		String ifString = "";

		if (FGlobalLockList != null)
		{
			ifString = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");

			// Every exit from the try, including the early returns, passes through finally, so the
			// list is always released and the lock array freed.
			FGlobalLockList.enter(false);
			ArrayList locks = null;
			try
			{
				boolean unlocked;
				int lockStatus;
				{
					ArrayList[] inout_locks0 = new ArrayList[] { locks };

					TElWebDAVLock[] inout_FCurrentLock0 = new TElWebDAVLock[] { FCurrentLock };

					int[] inout_statusCode0 = new int[] { 0 };

					String[] inout_FRespXML0 = new String[] { FRespXML };

					unlocked = unlockURL(TSBString.assign(FPutURL), ifString, inout_locks0, inout_FCurrentLock0, inout_statusCode0, inout_FRespXML0);

					locks = inout_locks0[0];

					FCurrentLock = inout_FCurrentLock0[0];

					lockStatus = inout_statusCode0[0];

					FRespXML = inout_FRespXML0[0];
				}
				if (!unlocked)
				{
					doStatusCode(lockStatus);
					return false;
				}
				if (FCurrentLock != null)
				{
					// A lock that is already in use by another operation makes the PUT fail with
					// 423.
					if (!FCurrentLock.beginUse())
					{
						doStatusCode(423);
						return false;
					}
				}
			}
			finally
			{
				FGlobalLockList.done();
				Object[] inout_locks1 = new Object[] { locks };
				SBUtils.freeAndNil(inout_locks1);
				locks = (ArrayList) inout_locks1[0];
			}
		}

		// check whether this is a vCard

		if (getCardDAVOptions().getUseCardDAV())
		{
			String parent = SBWebDAVCommon.urlExtractParent(TSBString.assign(FPutURL));
			// A target is a vCard if its parent is a configured address book URL, or if the
			// handler says so.
			TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(parent) >= 0).fpcDeepCopy(FPutVCard);
			if (TSBBoolean.not(FPutVCard) && (getCardDAVOptions().getOnCheckIfAddressBook().method.handler != null))
			{
				getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, parent, FPutVCard);
			}
			SBUtils.releaseString(new String[] { parent });
		}

		if (getCalDAVOptions().getUseCalDAV())
		{
			String parent = SBWebDAVCommon.urlExtractParent(TSBString.assign(FPutURL));
			// Calendar detection relies on the handler alone; without one, FPutCal stays false.
			TSBBoolean.assign(false).fpcDeepCopy(FPutCal);
			if ((getCalDAVOptions().getOnCheckIfCalendar().method.handler != null))
			{
				getCalDAVOptions().getOnCheckIfCalendar().invoke(this, parent, FPutCal);
			}
			SBUtils.releaseString(new String[] { parent });
		}

		// vCard and calendar bodies must arrive whole, so a Content-Range is rejected.
		if (TSBBoolean.or(FPutVCard, FPutCal) && SBWebDAVServer.contentRangePresent(FCurrentRequest))
		{
			doStatusCode(400);
			return false;
		}

		// determine MIME type
		String mimeType = FMIMETypesMap.value(SBWebDAVCommon.urlExtractExtension(TSBString.assign(FPutURL)));
		// The extension map takes precedence over the client's Content-Type.
		if ((mimeType == null ? 0 : mimeType.length()) == 0)
		{
			mimeType = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Content-Type");
		}
		// An empty type passes; only a known type that differs from text/vcard or text/calendar
		// gets 415.
		if ((mimeType == null ? 0 : mimeType.length()) > 0 && (TSBBoolean.and(FPutVCard, (!SBStrUtils.stringEquals(mimeType, "text/vcard")))
			|| TSBBoolean.and(FPutCal, (!SBStrUtils.stringEquals(mimeType, "text/calendar")))))
		{
			doStatusCode(415);
			return false;
		}

		// supports partial PUT if manually set up.

		int statusCode = 0;
		// Keeps the existing file for ranged or If-Match writes. Mode 4 is used only after any old
		// file is deleted.
		int openMode = 2;

		if (!SBWebDAVServer.contentRangePresent(FCurrentRequest))
		{
			if ((FCurrentRequest.getIfMatch() == null ? 0 : FCurrentRequest.getIfMatch().length()) > 0)
			{
				if (!resourceExists)
				{
					statusCode = 412;
				}
				else
				{
					TElWebDAVProperty getetag = getProperty("DAV:", "getetag");
					if ((getetag == null) || !getetag.read(TSBString.assign(FPutURL), etag))
					{
						statusCode = 412;
					}
					else
					{
						// A quoted entity tag is stripped of its quotes so it compares with the
						// stored etag.
						if (FCurrentRequest.getIfMatch().charAt(0) == '\"')
						{
							FCurrentRequest.setIfMatch(SBStrUtils.stringSubstring(FCurrentRequest.getIfMatch(), 2, (FCurrentRequest.getIfMatch() == null ? 0 : FCurrentRequest.getIfMatch().length()) - 2));
						}
						if (!SBStrUtils.stringEquals(FCurrentRequest.getIfMatch(), TSBString.assign(etag)))
						{
							statusCode = 412;
						}
					}
				}
			}
			else
			{
				if (FFSAdapter.fileExists(TSBString.assign(FPutURL)))
				{
					if (FFSAdapter.fileDelete(TSBString.assign(FPutURL)) != 0)
					{
						doStatusCode(500);
						return false;
					}
				}
				openMode = 4;
			}
		}

		// Precondition failures are reported before the file is opened, so nothing is touched.
		if (statusCode != 0)
		{
			doStatusCode(statusCode);
			return false;
		}
		else
		{
			if (FFSAdapter.fileOpen(
				TSBString.assign(FPutURL),
				openMode, TSBFileShareMode.ssmDenyWrite, fileHandle) == 0)
			{
				FCurrentFile = fileHandle.Handle;
			}
			else
			{
				doStatusCode(500);
				return false;
			}
		}

		// handle partial PUT
		if (SBWebDAVServer.contentRangePresent(FCurrentRequest))
		{
			FCurrentResponse.setContentRangeStart(FCurrentRequest.getContentRangeStart());
			FCurrentResponse.setContentRangeEnd(FCurrentRequest.getContentRangeEnd());
			// -1 leaves the full size unknown in the response.
			FCurrentResponse.setContentRangeFullSize(-1L);
			// An invalid range or a failed seek to its start both map to 416.
			if (!SBWebDAVServer.checkContentRange(FCurrentRequest)
				|| FFSAdapter.fileSeek(FCurrentFile, FCurrentRequest.getContentRangeStart(), TSBFileSeekOrigin.sfsoBegin) < 0)
			{
				doStatusCode(416);
				return false;
			}

			// The range is inclusive: bytes 100 to 199 give a limit of 100.
			FUploadLimit = FCurrentResponse.getContentRangeEnd() - FCurrentResponse.getContentRangeStart() + 1;
		}

		// add values to prop base
		getProperty("DAV:", "getcontenttype").write(TSBString.assign(FPutURL), mimeType);
		getProperty("DAV:", "getcontentlanguage").write(TSBString.assign(FPutURL),
			TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Content-Language"));
		getProperty("DAV:", "displayname").write(TSBString.assign(FPutURL), SBWebDAVCommon.urlExtractResourceName(TSBString.assign(FPutURL)));

		SBUtils.releaseString(new String[] { ifString });
		SBUtils.releaseString(new String[] { mimeType });

		return true;
	}

	// This method is called when full request body has been received
	public final void intBodyReceived()
		throws Exception
	{
		// Rewinds the buffered body so both the handler and processRequest read it from the start.
		FData.setPosition(0L);
		if (FOnRequest.method.handler != null)
		{
			FOnRequest.invoke(this, FCurrentRequest, FData);
		}
		// Nothing is processed when there was no body, the client is unauthorized or an earlier
		// part failed.
		if (((FCurrentRequest.getContentLength() > 0) || FCurrentRequest.getChunked()) && isAuthorized() && !FSkipData)
		{
			processRequest();
			sendResponse();
		}
	}

	// This method is called whenever a new part of the request body arrives
	public final void intProcessBodyPart(byte[] Buffer)
	{
		TSBInteger errorCode = new TSBInteger();

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer",
				"TElWebDAVServer", "IntProcessBodyPart", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
				"IntProcessBodyPart", Buffer, 0, Buffer != null ? Buffer.length : 0);
		}

		// Once an error has been reported, all later parts are dropped.
		if (FSkipData)
		{
			return;
		}
		// Plain PUT bodies stream straight to the file, while vCard and calendar PUTs fall through
		// to be buffered.
		if (FPutStarted && !(TSBBoolean.and(FPutStarted, FPutVCard) || TSBBoolean.and(FPutStarted, FPutCal)))
		{
			int n;
			// -1 means no range limit. With a limit of 100 and 64-byte parts, the writes are 64
			// then 36, and the part after that is dropped.
			if (FUploadLimit == -1)
			{
				n = (Buffer != null ? Buffer.length : 0);
			}
			else if (FUploadLimit == 0)
			{
				FSkipData = true;
				return;
			}
			else
			{
				n = (int)SBUtils.min(FUploadLimit, Buffer != null ? Buffer.length : 0);
				FUploadLimit -= n;
			}
			int written = FFSAdapter.fileWrite(FCurrentFile, Buffer, 0, n, errorCode);
			// the file system adapter ran out of space
			if (TSBInteger.equal(errorCode, 103456))
			{
				doStatusCode(507);
				FRespXML = "<?xml version=\"1.0\"><error xmlns=\"DAV:\">" + "<quota-not-exceeded/></error>";

				FSkipData = true;
				return;
			}
			// A short write is treated like an adapter error.
			if ((TSBInteger.not_equal(errorCode, 0)) || (n != written))
			{
				doStatusCode(500);
				FSkipData = true;
				return;
			}
			// The hash and counter cover only the bytes actually written, not the full buffer.
			FCurrentHash.update(Buffer, 0, n);
			FUploaded += n;
			return;
		}
		// Non-PUT requests and vCard or calendar bodies accumulate here until intBodyReceived.
		FData.write(Buffer, 0, Buffer != null ? Buffer.length : 0);
	}

}
