package obnorix.DAVServer;
import java.util.Date;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElDirInfo;
import obnorix.DAVCommon.TElDirInfoPropertiesList;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTPServer.TSBVerifyUserAuthInfoEvent;
import obnorix.SSLCommon.TElCustomSSLExtensions;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

//
//WebDAV Server class
//
public class TElWebDAVServer extends TElTransportControlBase 
{
	protected TElCustomFileSystemAdapter FFSAdapter;
	protected TElWebDAVCustomLockList FGlobalLockList;

	/**
	 * Every event field starts as an empty event object, so the getters below never copy from
	 * null.
	 */
	protected TSBWebDAVBeforeRequestEvent FOnBeforeRequest = new TSBWebDAVBeforeRequestEvent();
	protected TSBWebDAVRequestEvent FOnRequest = new TSBWebDAVRequestEvent();
	protected TSBWebDAVResponseEvent FOnResponse = new TSBWebDAVResponseEvent();
	protected TSBWebDAVStatusCodeEvent FOnStatusCode = new TSBWebDAVStatusCodeEvent();
	protected TSBWebDAVBeforeUploadEvent FOnBeforeUpload = new TSBWebDAVBeforeUploadEvent();
	protected TSBWebDAVBeforeDownloadEvent FOnBeforeDownload = new TSBWebDAVBeforeDownloadEvent();
	protected TSBWebDAVTransferFinishedEvent FOnTransferFinished = new TSBWebDAVTransferFinishedEvent();

	protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
	protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
	protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();
	protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();

	protected TSBSendEvent FOnSend = new TSBSendEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
	protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
	protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
	protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
	protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();

	protected ArrayList FPropList = new ArrayList();
	/**
	 * SSL settings, certificate storages, extensions and the active state are read from
	 * FHTTPSServer rather than kept here. Those getters therefore need it to be assigned.
	 */
	protected TElHTTPSServer FHTTPSServer;
	protected TElStringList FMIMETypesMap;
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

	/**
	 * Reports whether any sub-property value of timeRange, parsed as a CalDAV time, falls inside
	 * range. With no sub-properties the loop is skipped and the result stays false. The first hit
	 * ends the scan.
	 */
	public final boolean evaluateTimeRange(TElDirInfoPropertiesList timeRange, TElWebDAVTimeRangeBase range)
	{
		boolean result;
		result = false;

		TElDumper dumper = SBDumper.Dumper;
		// Debug output is written only when a dumper is installed and its level ordinal is not
		// zero. The null check on range guards only this logging.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			if (range != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", "TimeRange Start: " + SBUtils.dateTimeToString(range.getStart()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", "TimeRange End: " + SBUtils.dateTimeToString(range.getEnd_()));
			}

		}

		int i_;
		// The loop runs i from 0 to count - 1. The i_ >= 0 guard keeps an empty list out of the
		// do-while, which would otherwise read index 0 once.
		i_ = timeRange.getSubPropertyCount() - 1;
		if (i_ >= 0) {
			int i = -1;
			do {
				i++;
				String attrValue;
				attrValue = timeRange.getSubProperty(i).getValue();

				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", "SubProperties Value: " + attrValue);

				}

				Date dt;
				dt = SBWebDAVCommon.calDAVTimeToDateTime(attrValue);
				// the value matches when Start <= dt < End
				if ((SBUtils.dateTimeCompare(range.getStart(), dt) <= 0 && SBUtils.dateTimeCompare(range.getEnd_(), dt) > 0)) {
					result = true;
					break;
				}

			} while (!(i_ <= i));
		}

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", "Result: " + SBUtils.sbBoolToStr(result));

		}

		return result;
	}

	/**
	 * Builds a lock token from 16 random bytes. All 32 hex digits come from the random data, with
	 * no bits held fixed.
	 */
	public final String generateLockToken()
	{
		String result;
		result = "";
		byte[] randomBytes;
		// 16 - 1 + 1 is the inclusive bound 0..15, so the buffer holds 16 bytes.
		randomBytes = new byte[16 - 1 + 1];
		SBRandom.sbRndGenerate(randomBytes, 0, 16);
		int data1;
		// Bytes are packed big-endian, and each is masked with 0xFF so a negative byte doesn't
		// sign-extend. For bytes 12 34 AB CD, data1 is 0x1234ABCD and prints as "1234abcd".
		// Unmasked, 0xAB would OR ones over bits 8 to 31.
		data1=((randomBytes[0] & 0xFF) << 24)| ((randomBytes[1] & 0xFF) << 16)| ((randomBytes[2] & 0xFF) << 8)| ((randomBytes[3] & 0xFF));
		int data2;
		// data2, data3 and data4 take two bytes each, giving the three 4-digit groups.
		data2=((randomBytes[4] & 0xFF) << 8)| ((randomBytes[5] & 0xFF));
		int data3;
		data3=((randomBytes[6] & 0xFF) << 8)| ((randomBytes[7] & 0xFF));
		int data4;
		data4=((randomBytes[8] & 0xFF) << 8)| ((randomBytes[9] & 0xFF));
		int data5;
		// Each of the last six bytes becomes two hex digits, forming the 12-digit final group.
		data5 = (randomBytes[10] & 0xFF);
		int data6;
		data6 = (randomBytes[11] & 0xFF);
		int data7;
		data7 = (randomBytes[12] & 0xFF);
		int data8;
		data8 = (randomBytes[13] & 0xFF);
		int data9;
		data9 = (randomBytes[14] & 0xFF);
		int data10;
		data10 = (randomBytes[15] & 0xFF);

		// GUID-like layout: 8-4-4-4-12 lowercase hex digits
		result = SBStrUtils.lowerCase(SBUtils.intToHex(data1, 8) + "-" + SBUtils.intToHex(data2, 4) + "-" + SBUtils.intToHex(data3, 4) + "-" + SBUtils.intToHex(data4, 4) + "-" + SBUtils.intToHex(data5, 2) + SBUtils.intToHex(data6, 2) + SBUtils.intToHex(data7, 2) + SBUtils.intToHex(data8, 2) + SBUtils.intToHex(data9, 2) + SBUtils.intToHex(data10, 2));

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "GenerateLockToken", "Result: " + result);

		}

		return result;
	}

	public TElWebDAVACLOptions getACLOptions() {
		return FACLOptions;
	}


	/**
	 * Active state belongs to the HTTPS server. This class keeps no flag of its own.
	 */
	@Override
	public boolean getActive() {
		return FHTTPSServer.getActive();
	}


	public boolean getAllowInfinity() {
		return FAllowInfinity;
	}

	/**
	 * Adds the number of ATTENDEE sub-properties in dirInfo and in all nested sections, depth
	 * first, to count[0]. count is a one-element in/out array, and the caller sets its starting
	 * value.
	 */
	public final void getAttendeeCount(TElDirInfo dirInfo, int[] count)
	{

		TElDirInfoPropertiesList prop;
		prop = dirInfo.getProperty("ATTENDEE");
		if (prop != null) {
			count[0] += prop.getSubPropertyCount();
		}

		int i_;
		i_ = dirInfo.getSectionCount() - 1;
		if (i_ >= 0) {
			int i = -1;
			do {
				i++;
				// The running total goes into a fresh array and is written back after the call, so
				// each recursive call starts from the sum so far.
				int[] count2 = new int[1];
				count2[0] = count[0];
				getAttendeeCount(dirInfo.getSection(i), count2);
				count[0] = count2[0];

			} while (!(i_ <= i));
		}
	}

	/**
	 * The level is read from the HTTPS server on every call; nothing is cached here.
	 */
	public final TSBAuthenticationLevel getAuthenticationLevel() {
		TSBAuthenticationLevel result = TSBAuthenticationLevel.alRequestCert;
		result = FHTTPSServer.getSSLAuthenticationLevel();
		return result;
	}

	public TElCalDAVOptions getCalDAVOptions() {
		return FCalDAVOptions;
	}

	public TElCardDAVOptions getCardDAVOptions() {
		return FCardDAVOptions;
	}

	public final TElCustomCertStorage getCertStorage() {
		return FHTTPSServer.getCertStorage();
	}

	public final TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType ct) {
		return FHTTPSServer.getCertTypeHandler(ct);
	}

	public final boolean getClientAuthentication() {
		return FHTTPSServer.getSSLClientAuthentication();
	}

	public final TElCustomCertStorage getClientCertStorage() {
		return FHTTPSServer.getClientCertStorage();
	}


	public TElHTTPSServer getControl() {
		return FHTTPSServer;
	}


	public long getDefaultLockTimeout() {
		return FDefaultLockTimeout;
	}

	public boolean getDeleteWithProperties() {
		return FDeleteWithProperties;
	}

	public TElCustomFileSystemAdapter getFileSystemAdapter() {
		return FFSAdapter;
	}

	public final boolean getForceCertificateChain() {
		return FHTTPSServer.getSSLForceCertificateChain();
	}

	public TElWebDAVCustomLockList getGlobalLockList() {
		return FGlobalLockList;
	}

	public TElStringList getMIMETypesMap() {
		return FMIMETypesMap;
	}

	public boolean getMicrosoftCompatible() {
		return FMSCompatible;
	}

	/**
	 * Event getters return a new object filled by fpcDeepCopy from the field, never the field
	 * itself. Reassigning the returned object leaves the stored handler as it was.
	 */
	public TSBWebDAVBeforeDownloadEvent getOnBeforeDownload() {
		TSBWebDAVBeforeDownloadEvent result = new TSBWebDAVBeforeDownloadEvent();
		FOnBeforeDownload.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVBeforeRequestEvent getOnBeforeRequest() {
		TSBWebDAVBeforeRequestEvent result = new TSBWebDAVBeforeRequestEvent();
		FOnBeforeRequest.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVBeforeUploadEvent getOnBeforeUpload() {
		TSBWebDAVBeforeUploadEvent result = new TSBWebDAVBeforeUploadEvent();
		FOnBeforeUpload.fpcDeepCopy(result);
		return result;
	}

	public TSBCertificateURLsEvent getOnCertificateURLs() {
		TSBCertificateURLsEvent result = new TSBCertificateURLsEvent();
		FOnCertificateURLs.fpcDeepCopy(result);
		return result;
	}

	public TSBCertificateValidateEvent getOnCertificateValidate() {
		TSBCertificateValidateEvent result = new TSBCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(result);
		return result;
	}

	public TNotifyEvent getOnCiphersNegotiated() {
		TNotifyEvent result = new TNotifyEvent();
		FOnCiphersNegotiated.fpcDeepCopy(result);
		return result;
	}

	public TSBCloseConnectionEvent getOnCloseConnection() {
		TSBCloseConnectionEvent result = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}

	public TSBExtensionsPreparedEvent getOnExtensionsPrepared() {
		TSBExtensionsPreparedEvent result = new TSBExtensionsPreparedEvent();
		FOnExtensionsPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBExtensionsReceivedEvent getOnExtensionsReceived() {
		TSBExtensionsReceivedEvent result = new TSBExtensionsReceivedEvent();
		FOnExtensionsReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBServerSrpDbNeededEvent getOnGetSrpDb() {
		TSBServerSrpDbNeededEvent result = new TSBServerSrpDbNeededEvent();
		FSRPDbNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBGetUserDigestAuthInfoEvent getOnGetUserDigestAuthInfo() {
		TSBGetUserDigestAuthInfoEvent result = new TSBGetUserDigestAuthInfoEvent();
		FOnGetUserDigestAuthInfo.fpcDeepCopy(result);
		return result;
	}

	public TSBServerKeyNeededEvent getOnKeyNeeded() {
		TSBServerKeyNeededEvent result = new TSBServerKeyNeededEvent();
		FOnKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBOpenConnectionEvent getOnOpenConnection() {
		TSBOpenConnectionEvent result = new TSBOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVQueryQuotaEvent getOnQueryQuota() {
		TSBWebDAVQueryQuotaEvent result = new TSBWebDAVQueryQuotaEvent();
		FOnQueryQuota.fpcDeepCopy(result);
		return result;
	}

	public TSBReceiveEvent getOnReceive() {
		TSBReceiveEvent result = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(result);
		return result;
	}

	public TSBRenegotiationStartEvent getOnRenegotiationStart() {
		TSBRenegotiationStartEvent result = new TSBRenegotiationStartEvent();
		FOnRenegotiationStart.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVRequestEvent getOnRequest() {
		TSBWebDAVRequestEvent result = new TSBWebDAVRequestEvent();
		FOnRequest.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVResponseEvent getOnResponse() {
		TSBWebDAVResponseEvent result = new TSBWebDAVResponseEvent();
		FOnResponse.fpcDeepCopy(result);
		return result;
	}

	public TSBErrorEvent getOnSSLError() {
		TSBErrorEvent result = new TSBErrorEvent();
		FOnSSLError.fpcDeepCopy(result);
		return result;
	}

	public TSBSendEvent getOnSend() {
		TSBSendEvent result = new TSBSendEvent();
		FOnSend.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVStatusCodeEvent getOnStatusCode() {
		TSBWebDAVStatusCodeEvent result = new TSBWebDAVStatusCodeEvent();
		FOnStatusCode.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVTransferFinishedEvent getOnTransferFinished() {
		TSBWebDAVTransferFinishedEvent result = new TSBWebDAVTransferFinishedEvent();
		FOnTransferFinished.fpcDeepCopy(result);
		return result;
	}

	public TSBVerifyUserAuthInfoEvent getOnVerifyUserAuthInfo() {
		TSBVerifyUserAuthInfoEvent result = new TSBVerifyUserAuthInfoEvent();
		FOnVerifyUserAuthInfo.fpcDeepCopy(result);
		return result;
	}

	public final int getPropertiesCount()
	{
		return FPropList.getCount();
	}

	/**
	 * Linear search that returns the first property whose NS and name both compare equal. It
	 * returns null when none matches or the list is empty.
	 */
	public final TElWebDAVProperty getProperty(String nsname, String name)
	{
		TElWebDAVProperty result;
		result = null;

		int i_;
		i_ = FPropList.getCount() - 1;
		if (i_ >= 0) {
			int i = -1;
			do {
				i++;
				if (ArrayHelper.compareStrings(((TElWebDAVProperty) (FPropList.getItem(i))).getNS(), nsname) == 0 && ArrayHelper.compareStrings(((TElWebDAVProperty) (FPropList.getItem(i))).getName(), name) == 0) {
					result = (TElWebDAVProperty) (FPropList.getItem(i));
					break;
				}

			} while (!(i_ <= i));
		}

		return result;
	}

	/**
	 * index runs from 0 to getPropertiesCount() - 1. The item is cast to TElWebDAVProperty.
	 */
	public final TElWebDAVProperty getPropertyByIndex(int index)
	{
		return ((TElWebDAVProperty) (FPropList.getItem(index)));
	}

	public boolean getPublishExclusiveLocks() {
		return FPublishExclusiveLocks;
	}

	public boolean getPublishSharedLocks() {
		return FPublishSharedLocks;
	}

	public String getResponseContentType() {
		return FResponseContentType;
	}

	/**
	 * The SSL-prefixed getters are aliases of the plain ones and return the same values.
	 */
	public final TSBAuthenticationLevel getSSLAuthenticationLevel() {
		TSBAuthenticationLevel result = TSBAuthenticationLevel.alRequestCert;
		return getAuthenticationLevel();
	}

	public final boolean getSSLClientAuthentication() {
		return getClientAuthentication();
	}

	public final TElServerSSLExtensions getSSLExtensions() {
		return FHTTPSServer.getSSLExtensions();
	}

	public final boolean getSSLForceCertificateChain() {
		return getForceCertificateChain();
	}

	public final boolean getSSLMode() {
		return FHTTPSServer.getSSLMode();
	}

	public final TElCustomSSLExtensions getSSLPeerExtensions() {
		return FHTTPSServer.getSSLPeerExtensions();
	}

	public final TElSRPCredentialStore getSSLSRPCredentialStore() {
		return FHTTPSServer.getSRPCredentialStore();
	}

	public final TElSessionPool getSSLSessionPool() {
		return FHTTPSServer.getSSLSessionPool();
	}

	public final short getSSLVersions() {
		return FHTTPSServer.getSSLVersions();
	}

	public int getSendBufferSize() {
		return FSendBufferSize;
	}

	public String getServerName() {
		return FServerName;
	}

	@Override
	public Object getTag() {
		return super.getTag();
	}

	public boolean getUseWellKnownURIs() {
		return FUseWellKnownURIs;
	}

}
