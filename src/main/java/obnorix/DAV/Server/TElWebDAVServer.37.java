package obnorix.DAV.Server;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBString;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLUTF8Codec;

public class TElWebDAVServer extends TElTransportControlBase {
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElCustomFileSystemAdapter FFSAdapter;
	protected TElWebDAVCustomLockList FGlobalLockList;
	protected TElWebDAVPrincipal FPrincipal;
	protected TSBWebDAVBeforeCustomRequestEvent FOnBeforeCustomRequest =
		new TSBWebDAVBeforeCustomRequestEvent();
	protected TSBWebDAVCustomRequestEvent FOnCustomRequest =
		new TSBWebDAVCustomRequestEvent();
	protected TSBWebDAVAfterCustomRequestEvent FOnAfterCustomRequest =
		new TSBWebDAVAfterCustomRequestEvent();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected boolean FMSCompatible;

	/**
	 * Answers OPTIONS with Allow and DAV headers that reflect which features are configured. The
	 * before-hook can change Status: 2 routes the request to the custom handler below, and any
	 * other value except 3 keeps the built-in handling.
	 */
	public final void processOptionsReq() {
		TSBBoolean Res = new TSBBoolean();
		TSBInteger Privileges = new TSBInteger();
		TSBInteger Status = new TSBInteger();
		TSBInteger CustomStatus = new TSBInteger();
		TSBInteger ResCode = new TSBInteger();
		if ((((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer"
				, "SBWebDAVServer", "TElWebDAVServer", "ProcessOptionsReq",
				"" + "FCurrentRequest URL: " + FCurrentRequest.getURL());
		}
		TSBInteger.assign(1).fpcDeepCopy(Status);
		if (FOnBeforeCustomRequest.method.code != null) {
			FOnBeforeCustomRequest.invoke
				(this, "OPTIONS", FCurrentRequest.getURL(), Status);
			if (TSBInteger.equal(Status, 3)) {
				TSBInteger.assign(503).fpcDeepCopy(ResCode);
				return;
			}
		}
		try {
			TSBInteger.assign(200).fpcDeepCopy(ResCode);
			// A ResCode set anywhere in this block reaches the finally block, where the after-hook
			// sees it before it is sent.
			if (!TSBInteger.equal(Status, 2)) {
				if (resourceExists(FCurrentRequest.getURL(), Res)) {
					// The resource must grant read. Without it, the privilege report is produced
					// and header building stops.
					if (doGetUserPrivileges(FCurrentRequest.getURL(), Privileges) && (TSBInteger.not_equal(TSBInteger.and(Privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))) {
						reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
						return;
					}
					if (FMSCompatible) {
						FCurrentResponse.getCustomHeaders().add("MS-Author-Via: DAV");
					}
					// REPORT and ACL are added only when ACL is on and a principal backend is set.
					// The same condition gates "access-control" in the DAV header below.
					String Allow = "Allow: OPTIONS,PUT,POST,GET,HEAD,DELETE,PROPFIND,PROPPATCH,COPY,MOVE,LOCK,UNLOCK";
					if (getACLOptions() .getUseACL() && (getACLOptions() .getPrincipalBackend() != null)) {
						Allow = Allow + ",REPORT,ACL";
					}
					if (getCalDAVOptions() .getUseCalDAV()) {
						Allow = Allow + ",MKCALENDAR";
					}
					FCurrentResponse.getCustomHeaders().add(Allow);
					SBUtils.releaseString(new String[] { Allow });
					// Class 2 (locking) is advertised only when a global lock list exists.
					String DAV = "DAV: 1,3";
					if (FGlobalLockList != null) {
						DAV = "DAV: 1,2,3";
					}
					if (getACLOptions() .getUseACL() && (getACLOptions() .getPrincipalBackend() != null)) {
						DAV = DAV + ",access-control";
					}
					if (getCalDAVOptions() .getUseCalDAV()) {
						DAV = DAV + ",calendar-access";
					}
					if (getCardDAVOptions() .getUseCardDAV()) {
						// CardDAV adds a separate DAV header line for extended-mkcol, on top of
						// appending "addressbook" to the main one.
						FCurrentResponse.getCustomHeaders().add("DAV: extended-mkcol");
						DAV = DAV + ",addressbook";
					}
					FCurrentResponse.getCustomHeaders().add(DAV);
					SBUtils.releaseString(new String[] { DAV });
				} else {
					TSBInteger.assign(404).fpcDeepCopy(ResCode);
				}
			} else {
				if (FOnCustomRequest.method.code != null) {
					TSBInteger.assign(0).fpcDeepCopy(CustomStatus);
					FOnCustomRequest.invoke
						(this, "OPTIONS", FCurrentRequest.getURL(), CustomStatus);
					// A handler that leaves CustomStatus at 0 ends here with the 200 set above.
					// Any other value, or having no handler, gives 400.
					if (!TSBInteger.not_equal(CustomStatus, 0)) {
						return;
					}
				}
				TSBInteger.assign(400).fpcDeepCopy(ResCode);
			}
		} finally {
			if (FOnAfterCustomRequest.method.code != null) {
				FOnAfterCustomRequest.invoke
					(this, "OPTIONS", FCurrentRequest.getURL(), ResCode);
			}
			doStatusCode(TSBInteger.assign(ResCode));
		}
	}

	/**
	 * Builds a multistatus for a principal-match REPORT. It needs an authenticated principal
	 * (otherwise 401), Depth 0, and a body with principal-property or self (otherwise 400).
	 */
	public final void processPrincipalMatchReport(TSBWebDAVDepth depth,
			TElXMLDOMElement body, int privileges) {
		try {
			PrincipalMatchVars ctx = new PrincipalMatchVars();
			TSBBoolean Res = new TSBBoolean();
			TSBString principalHref = new TSBString();
			ctx.self = this;
			TElXMLDOMDocument doc;
			TElWebDAVProperty property;
			TElWebDAVProperty requestedProperty;
			TElStringList principalUrls;
			TElVFSEntryInformationList entries;
			TElXMLDOMElement el;
			TElXMLDOMNode el1;
			TElXMLCodec codec;
			ArrayList principals;
			TSBObjectList infoList;
			TElWebDAVPropertyInfo info;
			if ((((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, ctx.self.getInternalObjectID(),
					"DAVServer", "SBWebDAVServer", "TElWebDAVServer",
					"ProcessPrincipalMatchReport", "" + "Depth: " +
					SBStrUtils.intToStr(depth.fpcOrdinal()));
				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlTrace, ctx.self.getInternalObjectID(),
					"DAVServer", "SBWebDAVServer", "TElWebDAVServer",
					"ProcessPrincipalMatchReport", "" + "Base: " +
					body.getInnerXML());
				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, ctx.self.getInternalObjectID(),
					"DAVServer", "SBWebDAVServer", "TElWebDAVServer",
					"ProcessPrincipalMatchReport", "" + "Privileges: " +
					SBStrUtils.intToStr(privileges));
				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, ctx.self.getInternalObjectID(),
					"DAVServer", "SBWebDAVServer", "TElWebDAVServer",
					"ProcessPrincipalMatchReport", "" + "FCurrentRequest URL: " +
					ctx.self.FCurrentRequest.getURL());
			}
			TSBFileType entryType = TSBFileType.sftUnknown;
			if (ctx.self.FPrincipal != null) {
				if (depth.fpcOrdinal() == 0) {
					if ((SBXMLUtils.findChildElementByLocalName(body,
						"principal-property") != null || SBXMLUtils.findChildElementByLocalName
						(body, "self") != null)) {
						// If the backend owns this URL, entryType stays sftUnknown, so the
						// candidates come from enumPrincipals rather than the file system.
						if (!ctx.self.getACLOptions().getPrincipalBackend().collectionExists
							(ctx.self.FCurrentRequest .getURL())) {
							entryType = ctx.self.resourceType(ctx.self.FCurrentRequest.getURL(), Res);
							// only a plain directory can stand in for a principal collection
							if (entryType.fpcOrdinal() != 2) {
								ctx.self.doStatusCode(400);
								return;
							}
						}
						principalUrls = new TElStringList();
						try {
							if (entryType.fpcOrdinal() == 2) {
								entries =
									new TElVFSEntryInformationList();
								try {
									// Any non-zero result from the enumeration is answered with
									// 500, and no partial list is used.
									if (ctx.self.FFSAdapter.enumDirectoryEntries
										(ctx.self.FCurrentRequest.getURL(), "*", true, entries)
										== 0) {
										for (int i1 = 0, stop = entries.getCount(); i1 < stop; i1++) {
											principalUrls.add(SBWebDAVCommon.urlAddPostfixSlash(ctx.self .FCurrentRequest
												.getURL()) + SBWebDAVCommon.urlFixSlashes(entries
													.getItem(i1).getFullName()));
										}
									} else {
										ctx.self.doStatusCode(500);
										return;
									}
								} finally {
									SBUtils.freeAndNil(new Object[] { entries });
								}
							} else {
								ctx.self.getACLOptions().getPrincipalBackend()
									.enumPrincipals(ctx.self.FCurrentRequest.getURL(), principalUrls);
							}
							doc = new TElXMLDOMDocument();
							codec = new TElXMLUTF8Codec();
							// The multistatus is written as UTF-8 without a byte order mark.
							codec.setWriteBOM(false);
							try {
								principals = new ArrayList();
								infoList = new TSBObjectList();
								try {
									// Only DAV:principal-property is looked up here. A body that
									// passed the check above with only <self> has no such element,
									// leaves property null, and gets 400.
									el = SBXMLUtils.findChildElement(body, "principal-property",
										"DAV:", "");
									property = null;
									if (el != null && (el1 = SBWebDAVCommon.singleChildElement
										(el)) != null) {
										property = ctx.self.getProperty(el1
											.getNamespaceURI(), el1.getLocalName());
									}
									// The named property must be known and flagged for principal
									// matching.
									if (property == null || !property.getPrincipalMatch()) {
										ctx.self.doStatusCode(400);
										return;
									}
									el = SBXMLUtils.findChildElementByLocalName(body, "prop");
									if (el != null) {
										// Requested properties are split by whether they are
										// known: known ones go to principals, unknown ones go to
										// infoList by namespace and name. Non-element nodes such
										// as whitespace are ignored.
										for (el1 = el.getFirstChild(); !(el1 ==
											null); el1 = el1.getNextSibling()) {
											// element nodes only
											if (el1.getNodeType() == 1) {
												requestedProperty = ctx.self.getProperty
													(el1 .getNamespaceURI(),
														el1.getLocalName());
												if (requestedProperty == null) {
													info = new TElWebDAVPropertyInfo(el1 .getNamespaceURI(),
														el1.getLocalName(), "");
													infoList.add_2(info);
												} else {
													principals.add_2(requestedProperty);
												}
											}
										}
									}
									el1 = doc.createElementNS("DAV:", ctx.self .appendPrefix
										("DAV:", "multistatus"));
									doc.appendChild(el1);
									// A candidate URL is included only when the property value
									// read for it equals the current principal's URL. If none
									// match, the result is an empty multistatus.
									for (int i1 = 0, stop = principalUrls.getCount(); i1 < stop; i1++) {
										property.read(principalUrls.getString(i1), 1, principalHref);
										if (SBStrUtils.stringEquals(TSBString.assign(principalHref)
											, ctx.self.FPrincipal.getURL())) {
											el1.appendChild(buildResponseElement(ctx, doc,
												principalUrls .getString(i1), privileges, principals,
												infoList));
										}
									}
								} finally {
									SBUtils.freeAndNil(new Object[] { principals });
									SBUtils.freeAndNil(new Object[] { infoList });
								}
								// The body is written to FResponse before the 207 status is set.
								doc.saveToStream(ctx.self.FResponse, (short) 0, codec);
								ctx.self.doStatusCode(207);
							} finally {
								SBUtils.freeAndNil(new Object[] { codec });
								SBUtils.freeAndNil(new Object[] { doc });
							}
						} finally {
							SBUtils.freeAndNil(new Object[] { principalUrls });
						}
					} else {
						ctx.self.doStatusCode(400);
					}
				} else {
					ctx.self.doStatusCode(400);
				}
			} else {
				ctx.self.doStatusCode(401);
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
}
