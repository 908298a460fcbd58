package obnorix.DAVServer;
import java.util.Collections;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.EElVCardCalError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElDirInfo;
import obnorix.DAVCommon.TElDirInfoPropertiesList;
import obnorix.DAVCommon.TElVCalendar;
import obnorix.DAVCommon.TElVCard;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVServer extends TElTransportControlBase
{
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElCustomFileSystemAdapter FFSAdapter;
	protected TElWebDAVCustomLockList FGlobalLockList;
	protected TElWebDAVPrincipal FPrincipal;
	protected String FRespXML;
	
	/**
	 * A node named free-busy-query gets a free-busy answer. Any other local name is handled by
	 * processPropfindReq with the flag set to true.
	 */
	public final void processCalendarQueryReport(TSBWebDAVDepth ADepth, TElXMLDOMElement AQryNode) {
		TElDumper dumper = SBDumper.Dumper;
		// Logging happens only when a dumper exists and its level ordinal is nonzero. The inner
		// XML is written at trace level and the rest at debug.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
			String[] depthLine = new String[1];
			ArrayHelper.initStrings(depthLine, 0);
			depthLine[0] = "";
			ArrayHelper.concatPair(depthLine, "Depth: ", SBStrUtils.intToStr(ADepth.fpcOrdinal()));
			SBDumper.Dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCalendarQueryReport", depthLine[0]);
			String[] nameLine = new String[1];
			ArrayHelper.initStrings(nameLine, 0);
			nameLine[0] = "";
			ArrayHelper.concatPair(nameLine, "Base LocalName: ", AQryNode.getLocalName());
			SBDumper.Dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCalendarQueryReport", nameLine[0]);
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			String[] xmlLine = new String[1];
			ArrayHelper.initStrings(xmlLine, 0);
			xmlLine[0] = "";
			ArrayHelper.concatPair(xmlLine, "Base: ", AQryNode.getInnerXML());
			SBDumper.Dumper.writeString(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCalendarQueryReport", xmlLine[0]);
		}
		if (!SBStrUtils.stringEquals(AQryNode.getLocalName(), "free-busy-query")) {
			processPropfindReq(AQryNode, true);
		} else {
			processFreeBusyReport(AQryNode);
		}
	}
	
	/** Handles COPY, and MOVE when ADeleteOnFinish is set. */
	public final void processCopyReq(boolean ADeleteOnFinish) throws Exception {
		try {
			CopyReqNestedVars nestedVars = new CopyReqNestedVars();
			TSBString propValue = new TSBString();
			TSBBoolean accessDenied = new TSBBoolean();
			TSBInteger srcPriv = new TSBInteger();
			TSBInteger destPriv = new TSBInteger();
			TSBInteger srcParentPriv = new TSBInteger();
			TSBInteger destParentPriv = new TSBInteger();
			TSBBoolean isAddressBook = new TSBBoolean();
			TSBBoolean isCalendar = new TSBBoolean();
			TSBString contentType = new TSBString();
			TSBBoolean propRead = new TSBBoolean();
			TSBBoolean uidUnique = new TSBBoolean();
			String[] needURLs = new String[0];
			ArrayHelper.initStrings(needURLs, 0);
			short[] needPrivs = new short[0];
			TSBWebDAVDepth depth = TSBWebDAVDepth.wddZero;
			TElDumper dumper = SBDumper.Dumper;
			String srcParent = "";
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] deleteLine = new String[1];
				ArrayHelper.initStrings(deleteLine, 0);
				deleteLine[0] = "";
				ArrayHelper.concatPair(deleteLine, "DeleteOnFinish: ", SBUtils.sbBoolToStr(ADeleteOnFinish));
				SBDumper.Dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCopyReq", deleteLine[0]);
				String[] urlLine = new String[1];
				ArrayHelper.initStrings(urlLine, 0);
				urlLine[0] = "";
				ArrayHelper.concatPair(urlLine, "FCurrentRequest URL: ", FCurrentRequest.getURL());
				SBDumper.Dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCopyReq", urlLine[0]);
			}
			int statusCode;
			// A missing source gives 404, and an existing one the user may not access gives 403
			// (set near the end). Both go through the single doStatusCode after this branch; every
			// other path sets its own status and returns.
			if (!resourceExists(FCurrentRequest.getURL(), accessDenied)) {
				statusCode = 404;
			} else {
				if (!TSBBoolean.assign(accessDenied)) {
					TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
					TElStringList copyURLs = new TElStringList();
					TElStringList toDeleteList = new TElStringList();
					String destParent = "";
					String destination = "";
					String ifHeader = "";
					String destURL = "";
					String curDest = "";
					try {
						try {
							// If reading or decoding Destination throws and
							// defaultExceptionHandler does not ask to rethrow, destURL stays empty
							// and the request ends in 400 below.
							destination = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Destination");
							destURL = prepareDestURL(nestedVars, SBEncoding.urlDecode(destination, false));
						} catch (Exception e) {
							destURL = "";
							if (SBBaseClasses.defaultExceptionHandler(e)) {
								throw e;
							}
						}
						if (destURL == null || destURL.length() == 0) {
							doStatusCode(400);
							return;
						}
						// Copying a resource onto itself, or copying a source of resource type 2
						// into its own subtree, is refused with 403.
						if (SBWebDAVCommon.urlComparePaths(FCurrentRequest.getURL(), destURL)
								|| (resourceType(FCurrentRequest.getURL()).fpcOrdinal() == 2
								&& SBWebDAVCommon.urlChild(FCurrentRequest.getURL(), destURL))) {
							doStatusCode(403);
							return;
						}
						// If reading or parsing Depth throws, depth becomes wddInfinity unless the
						// exception handler rethrows.
						try {
							depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Depth"));
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e)) {
								throw e;
							}
							depth = TSBWebDAVDepth.wddInfinity;
						}
						// A Depth with ordinal 1 is rejected with 400. Ordinal 2 on a type-2
						// source takes the recursive branch; any other case copies the single
						// resource.
						if (depth.fpcOrdinal() == 1) {
							doStatusCode(400);
							return;
						}
						boolean overwrite;
						try {
							// Only an Overwrite value equal to "F" turns overwriting off. Any
							// other value, or an exception while reading the header, means true.
							if (ArrayHelper.compareStrings(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Overwrite"), "F") == 0) {
								overwrite = false;
							} else {
								overwrite = true;
							}
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e)) {
								throw e;
							}
							overwrite = true;
						}
						// accessDenied is reused for the destination. A denied destination yields
						// 403 before the Overwrite rule is applied.
						boolean destExists = resourceExists(destURL, accessDenied);
						if (TSBBoolean.assign(accessDenied)) {
							doStatusCode(403);
							return;
						}
						if (!overwrite && destExists) {
							doStatusCode(412);
							return;
						}
						srcParent = SBWebDAVCommon.urlExtractParent(FCurrentRequest.getURL());
						ifHeader = "";
						destParent = SBWebDAVCommon.urlExtractParent(destURL);
						// CardDAV takes precedence: when it is enabled, isCalendar is not set here
						// even if CalDAV is enabled too. The address-book list is matched against
						// the exact parent string, and the callback is asked only when that lookup
						// misses.
						if (getCardDAVOptions().getUseCardDAV()) {
							TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(destParent) >= 0).fpcDeepCopy(isAddressBook);
							if (TSBBoolean.not(isAddressBook) && getCardDAVOptions().getOnCheckIfAddressBook().method.target != null) {
								getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, destParent, isAddressBook);
							}
						} else if (getCalDAVOptions().getUseCalDAV()) {
							// isCalendar starts false and becomes true only if the
							// OnCheckIfCalendar handler sets it.
							TSBBoolean.assign(false).fpcDeepCopy(isCalendar);
							if (getCalDAVOptions().getOnCheckIfCalendar().method.target != null) {
								getCalDAVOptions().getOnCheckIfCalendar().invoke(this, destParent, isCalendar);
							}
						}
						
						// Privilege checks: a move needs unbind/bind on the parents, a copy needs read and bind or write
						if (ADeleteOnFinish && doGetUserPrivileges(srcParent, srcParentPriv) && doGetUserPrivileges(destParent, destParentPriv)) {
							if (destExists) {
								// A move over an existing destination needs unbind on the source
								// parent and both bind and unbind on the destination parent. A
								// flag counts as held only when all its bits are set in the mask.
								if (!(!TSBInteger.not_equal(TSBInteger.and(srcParentPriv, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)
										&& (!TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)
										&& !TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)))) {
									// The arrays are sized for the most privileges that can be
									// missing, filled in order, then cut to count. For example,
									// with only bind missing on the destination parent, count is 1
									// and one URL/privilege pair is reported. count is at least 1
									// because the enclosing condition requires some flag to be
									// missing.
									String[] initURLs = new String[3];
									ArrayHelper.initStrings(initURLs, 0);
									String[] urls = (String[]) ArrayHelper.resizeArray(needURLs, initURLs, false, true);
									short[] privs = (short[]) ArrayHelper.resizeArray(needPrivs, new short[3], false, true);
									int count = 0;
									if (TSBInteger.not_equal(TSBInteger.and(srcParentPriv, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)) {
										urls[count] = srcParent;
										privs[count] = SBWebDAVServer.wdpUnbind;
										count++;
									}
									if (TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)) {
										urls[count] = destParent;
										privs[count] = SBWebDAVServer.wdpBind;
										count++;
									}
									if (TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)) {
										urls[count] = destParent;
										privs[count] = SBWebDAVServer.wdpUnbind;
										count++;
									}
									String[] initResult = new String[count];
									ArrayHelper.initStrings(initResult, 0);
									reportNeedPrivileges((String[]) ArrayHelper.resizeArray(urls, initResult, false, true),
											(short[]) ArrayHelper.resizeArray(privs, new short[count], false, true));
									return;
								}
							} else {
								// When no destination exists, a move needs only unbind on the
								// source parent and bind on the destination parent.
								if (!(!TSBInteger.not_equal(TSBInteger.and(srcParentPriv, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)
										&& !TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind))) {
									String[] initURLs = new String[2];
									ArrayHelper.initStrings(initURLs, 0);
									String[] urls = (String[]) ArrayHelper.resizeArray(needURLs, initURLs, false, true);
									short[] privs = (short[]) ArrayHelper.resizeArray(needPrivs, new short[2], false, true);
									int count = 0;
									if (TSBInteger.not_equal(TSBInteger.and(srcParentPriv, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)) {
										urls[count] = srcParent;
										privs[count] = SBWebDAVServer.wdpUnbind;
										count++;
									}
									if (TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)) {
										urls[count] = destParent;
										privs[count] = SBWebDAVServer.wdpBind;
										count++;
									}
									String[] initResult = new String[count];
									ArrayHelper.initStrings(initResult, 0);
									reportNeedPrivileges((String[]) ArrayHelper.resizeArray(urls, initResult, false, true),
											(short[]) ArrayHelper.resizeArray(privs, new short[count], false, true));
									return;
								}
							}
						} else if (doGetUserPrivileges(FCurrentRequest.getURL(), srcPriv)) {
							// This branch is also reached for a move when either parent privilege
							// lookup returned false, so such a move is checked like a copy.
							if (!destExists) {
								doGetUserPrivileges(destParent, destParentPriv);
								// A copy to a new location needs read on the source and bind on
								// the destination parent.
								if (!(!TSBInteger.not_equal(TSBInteger.and(srcPriv, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead)
										&& !TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind))) {
									String[] initURLs = new String[2];
									ArrayHelper.initStrings(initURLs, 0);
									String[] urls = (String[]) ArrayHelper.resizeArray(needURLs, initURLs, false, true);
									short[] privs = (short[]) ArrayHelper.resizeArray(needPrivs, new short[2], false, true);
									int count = 0;
									if (TSBInteger.not_equal(TSBInteger.and(srcPriv, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead)) {
										urls[count] = FCurrentRequest.getURL();
										privs[count] = SBWebDAVServer.wdpRead;
										count++;
									}
									if (TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)) {
										urls[count] = destParent;
										privs[count] = SBWebDAVServer.wdpBind;
										count++;
									}
									String[] initResult = new String[count];
									ArrayHelper.initStrings(initResult, 0);
									reportNeedPrivileges((String[]) ArrayHelper.resizeArray(urls, initResult, false, true),
											(short[]) ArrayHelper.resizeArray(privs, new short[count], false, true));
									return;
								}
							} else {
								doGetUserPrivileges(destURL, destPriv);
								// Overwriting needs read on the source plus both write-content and
								// write-properties on the existing destination.
								if (!(!TSBInteger.not_equal(TSBInteger.and(srcPriv, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead)
										&& (!TSBInteger.not_equal(TSBInteger.and(destPriv, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent)
										&& !TSBInteger.not_equal(TSBInteger.and(destPriv, SBWebDAVServer.wdpWriteProps), SBWebDAVServer.wdpWriteProps)))) {
									String[] initURLs = new String[3];
									ArrayHelper.initStrings(initURLs, 0);
									String[] urls = (String[]) ArrayHelper.resizeArray(needURLs, initURLs, false, true);
									short[] privs = (short[]) ArrayHelper.resizeArray(needPrivs, new short[3], false, true);
									int count = 0;
									if (TSBInteger.not_equal(TSBInteger.and(srcPriv, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead)) {
										urls[count] = FCurrentRequest.getURL();
										privs[count] = SBWebDAVServer.wdpRead;
										count++;
									}
									if (TSBInteger.not_equal(TSBInteger.and(destPriv, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent)) {
										urls[count] = destURL;
										privs[count] = SBWebDAVServer.wdpWriteContent;
										count++;
									}
									if (TSBInteger.not_equal(TSBInteger.and(destPriv, SBWebDAVServer.wdpWriteProps), SBWebDAVServer.wdpWriteProps)) {
										urls[count] = destURL;
										privs[count] = SBWebDAVServer.wdpWriteProps;
										count++;
									}
									String[] initResult = new String[count];
									ArrayHelper.initStrings(initResult, 0);
									reportNeedPrivileges((String[]) ArrayHelper.resizeArray(urls, initResult, false, true),
											(short[]) ArrayHelper.resizeArray(privs, new short[count], false, true));
									return;
								}
							}
						}
						
						// Lock evaluation runs between enter and done on the global lock list. The
						// status is set while still inside, but the early return waits until
						// done() has run in the finally block.
						if (FGlobalLockList != null) {
							ifHeader = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
							FGlobalLockList.enter(false);
							ArrayList locksToRemove = null;
							boolean unlocked;
							try {
								String url = FCurrentRequest.getURL();
								ArrayList[] locksOut = {null};
								TElWebDAVLock[] parentLock = {null};
								int[] lockStatus = new int[]{0};
								String[] respXML = new String[1];
								ArrayHelper.initStrings(respXML, 0);
								respXML[0] = FRespXML;
								// unlockURL may rewrite FRespXML through respXML. That text stays
								// in place and later counts toward the 207 decision in the
								// recursive branch.
								unlocked = unlockURL(url, ifHeader, locksOut, parentLock, lockStatus, respXML);
								locksToRemove = locksOut[0];
								FRespXML = respXML[0];
								if (!unlocked) {
									doStatusCode(lockStatus[0]);
								}
							} finally {
								FGlobalLockList.done();
								Object[] os = {locksToRemove};
								SBUtils.freeAndNil(os);
							}
							if (!unlocked) {
								return;
							}
						}
						
						if (resourceType(FCurrentRequest.getURL()).fpcOrdinal() == 2 && depth.fpcOrdinal() == 2) {
							// Collection copied with infinite depth: collect every entry below it
							copyURLs.add(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()));
							boolean enumFailed;
							try {
								// A nonzero result from the adapter ends the request with 500
								// before anything is copied. entries is freed either way.
								if (FFSAdapter.enumDirectoryEntries(FCurrentRequest.getURL(), "*", true, entries) != 0) {
									doStatusCode(500);
									enumFailed = true;
								} else {
									int last = entries.getCount() - 1;
									for (int i = 0; i <= last; i++) {
										String entryURL;
										// Entries of file type 2 get a trailing slash, matching
										// the form used for the root entry.
										if (entries.getItem(i).getFileType().fpcOrdinal() != 2) {
											String[] joined = new String[1];
											ArrayHelper.initStrings(joined, 0);
											joined[0] = "";
											ArrayHelper.concatPair(joined, SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()),
													SBWebDAVCommon.urlFixSlashes(entries.getItem(i).getFullName()));
											entryURL = joined[0];
										} else {
											String[] joined = new String[1];
											ArrayHelper.initStrings(joined, 0);
											joined[0] = "";
											String[] parts = new String[3];
											ArrayHelper.initStrings(parts, 0);
											parts[0] = SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL());
											parts[1] = SBWebDAVCommon.urlFixSlashes(entries.getItem(i).getFullName());
											parts[2] = "/";
											ArrayHelper.concatAll(joined, parts);
											entryURL = joined[0];
										}
										copyURLs.add(entryURL);
									}
									enumFailed = false;
								}
							} finally {
								Object[] os = {entries};
								SBUtils.freeAndNil(os);
							}
							if (enumFailed) {
								return;
							}
							// Copy order comes from TURLCopyCompare, not from enumeration order.
							Collections.sort(copyURLs, new TURLCopyCompare());
							int count = copyURLs.getCount();
							for (int i = 0; i <= count - 1; i++) {
								// Each source URL is mapped to its place under destURL. The UID
								// check and the lock check both use curDest.
								curDest = SBWebDAVCommon.urlCalculateDestPath(FCurrentRequest.getURL(), destURL, copyURLs.getString(i));
								String errorXML;
								if (getCardDAVOptions().getUseCardDAV()) {
									if (TSBBoolean.assign(isAddressBook)) {
										// A failed content-type read ends the whole request with
										// 500, even though earlier entries in this loop may
										// already have been copied.
										doReadProperty(this, copyURLs.getString(i), "DAV:", "", contentType, null, propRead);
										if (TSBBoolean.not(propRead)) {
											doStatusCode(500);
											return;
										}
										// Only an exact "text/vcard" is accepted. Anything else
										// ends the request with 423 and a supported-address-data
										// error.
										boolean supported = SBStrUtils.stringEquals(TSBString.assign(contentType), "text/vcard");
										errorXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:supported-address-data/></D:error>";
										if (!supported) {
											FRespXML = errorXML;
											doStatusCode(423);
											return;
										}
										TElDirInfo info = new TElVCard();
										boolean rejected = false;
										try {
											try {
												TElMemoryStream stream = new TElMemoryStream();
												try {
													readAllFile(copyURLs.getString(i), stream);
													stream.setPosition(0L);
													info.loadFromStream(stream);
												} finally {
													Object[] os = {stream};
													SBUtils.freeAndNil(os);
												}
											} catch (EElVCardCalError e) {
												TElDumper exceptionDumper = SBDumper.Dumper;
												if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
													SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCopyReq", e);
												}
												// A parse error with code 1 keeps the
												// supported-address-data body; any other code
												// reports valid-address-data instead.
												if (e.getErrorCode() != 1) {
													errorXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:valid-address-data/></D:error>";
												}
												FRespXML = errorXML;
												doStatusCode(423);
												rejected = true;
											}
											if (!rejected) {
												TElDirInfoPropertiesList property = info.getProperty("UID");
												if (property != null && getCardDAVOptions().getOnCheckUIDUniqueness().method.target != null) {
													// uidUnique is reset to false, so a handler that
													// leaves it untouched rejects the entry. The check
													// runs only when the card has a UID and a handler is
													// assigned.
													TSBBoolean.assign(false).fpcDeepCopy(uidUnique);
													getCardDAVOptions().getOnCheckUIDUniqueness().invoke(this, curDest, FPrincipal, property, uidUnique);
													if (TSBBoolean.not(uidUnique)) {
														FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:no-uid-conflict/></D:error>";
														doStatusCode(423);
														rejected = true;
													}
												}
											}
										} finally {
											Object[] os = {info};
											SBUtils.freeAndNil(os);
										}
										if (rejected) {
											return;
										}
									}
								} else if (getCalDAVOptions().getUseCalDAV() && TSBBoolean.assign(isCalendar)) {
									// These calendar checks mirror the CardDAV ones, using
									// "text/calendar" and the caldav namespace.
									doReadProperty(this, copyURLs.getString(i), "DAV:", "", contentType, null, propRead);
									if (TSBBoolean.not(propRead)) {
										doStatusCode(500);
										return;
									}
									boolean supported = SBStrUtils.stringEquals(TSBString.assign(contentType), "text/calendar");
									errorXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:supported-address-data/></D:error>";
									if (!supported) {
										FRespXML = errorXML;
										doStatusCode(423);
										return;
									}
									TElDirInfo info = new TElVCalendar();
									boolean rejected = false;
									try {
										try {
											TElMemoryStream stream = new TElMemoryStream();
											try {
												readAllFile(copyURLs.getString(i), stream);
												stream.setPosition(0L);
												info.loadFromStream(stream);
											} finally {
												Object[] os = {stream};
												SBUtils.freeAndNil(os);
											}
										} catch (EElVCardCalError e) {
											TElDumper exceptionDumper = SBDumper.Dumper;
											if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
												SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCopyReq", e);
											}
											if (e.getErrorCode() != 1) {
												errorXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:valid-address-data/></D:error>";
											}
											FRespXML = errorXML;
											doStatusCode(423);
											rejected = true;
										}
										if (!rejected) {
											TElDirInfoPropertiesList property = info.getProperty("UID");
											if (property != null && getCalDAVOptions().getOnCheckUIDUniqueness().method.target != null) {
												TSBBoolean.assign(false).fpcDeepCopy(uidUnique);
												getCalDAVOptions().getOnCheckUIDUniqueness().invoke(this, curDest, FPrincipal, property, uidUnique);
												if (TSBBoolean.not(uidUnique)) {
													FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:no-uid-conflict/></D:error>";
													doStatusCode(423);
													rejected = true;
												}
											}
										}
									} finally {
										Object[] os = {info};
										SBUtils.freeAndNil(os);
									}
									if (rejected) {
										return;
									}
								}
								
								// Per-entry failures are collected into the multistatus response
								TElWebDAVLock lock = urlLocked(curDest);
								if (lock == null) {
									if (resourceCopy(copyURLs.getString(i), curDest, ADeleteOnFinish, toDeleteList, overwrite) == 0) {
										// Every registered property is considered here, not only
										// those the source has. The single-resource branch uses
										// buildPropnameList on the source instead.
										int lastProperty = getPropertiesCount() - 1;
										for (int j = 0; j <= lastProperty; j++) {
											TElWebDAVProperty property = getPropertyByIndex(j);
											int nsCompare = ArrayHelper.compareStrings(property.getNS(), "DAV:");
											boolean copyProperty;
											// DAV:displayname is not copied but set to the
											// destination's resource name. DAV:getetag gets a
											// fresh 20-character random value, and other
											// properties are copied only when getCopy is true.
											if (nsCompare == 0 && ArrayHelper.compareStrings(property.getName(), "displayname") == 0) {
												String displayName = SBWebDAVCommon.urlExtractResourceName(curDest);
												TSBString.assign(displayName).fpcDeepCopy(propValue);
												copyProperty = true;
											} else if (ArrayHelper.compareStrings(property.getNS(), "DAV:") != 0
													|| ArrayHelper.compareStrings(property.getName(), "getetag") != 0) {
												copyProperty = property.getCopy();
												// A read or write failure adds one 500 entry and
												// stops property copying for this entry only. The
												// outer loop goes on with the next URL.
												if (property.getCopy() && !property.read(copyURLs.getString(i), propValue)) {
													String[] response = new String[1];
													ArrayHelper.initStrings(response, 0);
													response[0] = FRespXML;
													String[] parts = new String[5];
													ArrayHelper.initStrings(parts, 0);
													parts[0] = FRespXML;
													parts[1] = "<d:response><d:href>";
													parts[2] = copyURLs.getString(i);
													parts[3] = "</d:href>";
													parts[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
													ArrayHelper.concatAll(response, parts);
													FRespXML = response[0];
													break;
												}
											} else {
												String etag = SBWebDAVCommon.generateRandomStr(20);
												TSBString.assign(etag).fpcDeepCopy(propValue);
												copyProperty = true;
											}
											if (copyProperty && !property.write(curDest, TSBString.assign(propValue))) {
												String[] response = new String[1];
												ArrayHelper.initStrings(response, 0);
												response[0] = FRespXML;
												String[] parts = new String[5];
												ArrayHelper.initStrings(parts, 0);
												parts[0] = FRespXML;
												parts[1] = "<d:response><d:href>";
												parts[2] = copyURLs.getString(i);
												parts[3] = "</d:href>";
												parts[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
												ArrayHelper.concatAll(response, parts);
												FRespXML = response[0];
												break;
											}
											// On a move, properties are removed from the source
											// when the destination has resource type 1 and
											// DeleteWithProperties is set.
											if (resourceType(curDest).fpcOrdinal() == 1 && ADeleteOnFinish && getDeleteWithProperties()) {
												property.remove(copyURLs.getString(i));
											}
										}
									} else {
										// A failed resourceCopy is reported as a 500 entry, and
										// the remaining entries are still processed.
										String[] response = new String[1];
										ArrayHelper.initStrings(response, 0);
										response[0] = FRespXML;
										String[] parts = new String[5];
										ArrayHelper.initStrings(parts, 0);
										parts[0] = FRespXML;
										parts[1] = "<d:response><d:href>";
										parts[2] = copyURLs.getString(i);
										parts[3] = "</d:href>";
										parts[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
										ArrayHelper.concatAll(response, parts);
										FRespXML = response[0];
									}
								} else {
									String[] response = new String[1];
									ArrayHelper.initStrings(response, 0);
									response[0] = FRespXML;
									String[] parts = new String[6];
									ArrayHelper.initStrings(parts, 0);
									parts[0] = FRespXML;
									parts[1] = "<d:response><d:href>";
									// The href carries the lock's URL rather than curDest.
									parts[2] = lock.getURL();
									parts[3] = "</d:href>";
									parts[4] = "<d:status>HTTP/1.1 423 Locked</d:status>";
									parts[5] = "<d:error><d:lock-token-submitted/></d:error></d:response>";
									ArrayHelper.concatAll(response, parts);
									FRespXML = response[0];
								}
							}
							// Any text in FRespXML at this point turns the reply into a 207
							// multistatus, including text that unlockURL left there. Only an empty
							// FRespXML falls through to the 201/204 below.
							String respXML = FRespXML;
							int respLength;
							if (respXML == null) {
								respLength = 0;
							} else {
								respLength = respXML.length();
							}
							if (respLength > 0) {
								String[] wrapped = new String[1];
								ArrayHelper.initStrings(wrapped, 0);
								wrapped[0] = FRespXML;
								String[] parts = new String[3];
								ArrayHelper.initStrings(parts, 0);
								parts[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><d:multistatus xmlns:d=\"DAV:\">";
								parts[1] = FRespXML;
								parts[2] = "</d:multistatus>";
								ArrayHelper.concatAll(wrapped, parts);
								FRespXML = wrapped[0];
								doStatusCode(207);
								return;
							}
						} else {
							// In the single-resource path, a lock on the destination ends with 423
							// and a lock-token-submitted error naming the lock's URL.
							TElWebDAVLock lock = urlLocked(destURL);
							if (lock != null) {
								String[] response = new String[1];
								ArrayHelper.initStrings(response, 0);
								response[0] = FRespXML;
								String[] parts = new String[4];
								ArrayHelper.initStrings(parts, 0);
								parts[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:lock-token-submitted><D:href>";
								parts[1] = lock.getURL();
								parts[2] = "</D:href></D:lock-token-submitted>";
								parts[3] = "</D:error>";
								ArrayHelper.concatAll(response, parts);
								FRespXML = response[0];
								doStatusCode(423);
								return;
							}
							// A failed copy ends with 500 before any property is touched.
							if (resourceCopy(FCurrentRequest.getURL(), destURL, ADeleteOnFinish, toDeleteList, overwrite) != 0) {
								doStatusCode(500);
								return;
							}
							ArrayList propNames = new ArrayList();
							boolean failed = false;
							try {
								// Properties follow the same displayname/getetag rules as the
								// recursive branch. A failure gives 500 even though the resource
								// itself has already been copied.
								buildPropnameList(FCurrentRequest.getURL(), propNames);
								int last = propNames.getCount() - 1;
								for (int i = 0; i <= last; i++) {
									TElWebDAVProperty item = (TElWebDAVProperty) propNames.getItem(i);
									int nsCompare = ArrayHelper.compareStrings(item.getNS(), "DAV:");
									boolean copyProperty;
									if (nsCompare == 0 && ArrayHelper.compareStrings(item.getName(), "displayname") == 0) {
										String displayName = SBWebDAVCommon.urlExtractResourceName(destURL);
										TSBString.assign(displayName).fpcDeepCopy(propValue);
										copyProperty = true;
									} else if (ArrayHelper.compareStrings(item.getNS(), "DAV:") != 0
											|| ArrayHelper.compareStrings(item.getName(), "getetag") != 0) {
										copyProperty = item.getCopy();
										if (item.getCopy() && !item.read(FCurrentRequest.getURL(), propValue)) {
											failed = true;
											break;
										}
									} else {
										String etag = SBWebDAVCommon.generateRandomStr(20);
										TSBString.assign(etag).fpcDeepCopy(propValue);
										copyProperty = true;
									}
									if (copyProperty && !item.write(destURL, TSBString.assign(propValue))) {
										failed = true;
										break;
									}
									if (resourceType(destURL).fpcOrdinal() == 1 && ADeleteOnFinish && getDeleteWithProperties()) {
										item.remove(FCurrentRequest.getURL());
									}
								}
								if (failed) {
									doStatusCode(500);
								}
							} finally {
								Object[] os = {propNames};
								SBUtils.freeAndNil(os);
							}
							if (failed) {
								return;
							}
						}
						// A missing Overwrite with an existing destination already returned 412.
						// So this yields 201 for a newly created destination and 204 when one was
						// replaced.
						if (!overwrite || !destExists) {
							doStatusCode(201);
						} else {
							doStatusCode(204);
						}
					} finally {
						// Sources of a move are removed once the copy is done
						if (toDeleteList.getCount() > 0) {
							// This block runs on every exit, including early returns and
							// exceptions. Anything already queued in toDeleteList is deleted even
							// when a later entry ended the request, in the order set by
							// TURLDeleteCompare.
							Collections.sort(toDeleteList, new TURLDeleteCompare());
							int last = toDeleteList.getCount() - 1;
							for (int i = 0; i <= last; i++) {
								resourceDelete(toDeleteList.getString(i));
							}
							Object[] os = {toDeleteList};
							SBUtils.freeAndNil(os);
						}
						Object[] os = {copyURLs};
						SBUtils.freeAndNil(os);
						String[] srcParentRef = new String[1];
						ArrayHelper.initStrings(srcParentRef, 0);
						srcParentRef[0] = srcParent;
						SBUtils.releaseString(srcParentRef);
						String[] destParentRef = new String[1];
						ArrayHelper.initStrings(destParentRef, 0);
						destParentRef[0] = destParent;
						SBUtils.releaseString(destParentRef);
						String[] ifHeaderRef = new String[1];
						ArrayHelper.initStrings(ifHeaderRef, 0);
						ifHeaderRef[0] = ifHeader;
						SBUtils.releaseString(ifHeaderRef);
						SBUtils.releaseString(propValue);
						String[] destURLRef = new String[1];
						ArrayHelper.initStrings(destURLRef, 0);
						destURLRef[0] = destURL;
						SBUtils.releaseString(destURLRef);
						String[] curDestRef = new String[1];
						ArrayHelper.initStrings(curDestRef, 0);
						curDestRef[0] = curDest;
						SBUtils.releaseString(curDestRef);
						String[] destinationRef = new String[1];
						ArrayHelper.initStrings(destinationRef, 0);
						destinationRef[0] = destination;
						SBUtils.releaseString(destinationRef);
					}
					return;
				}
				statusCode = 403;
			}
			doStatusCode(statusCode);
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
	
}
