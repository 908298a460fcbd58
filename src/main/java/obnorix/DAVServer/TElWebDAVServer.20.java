package obnorix.DAVServer;

import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.TElWebDAVACE;
import obnorix.DAVCommon.TElWebDAVACLRestrictions;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TSBWebDAVACLError;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * WebDAV server that keeps per-request state (current request, response, lock, body data and
 * response XML) in fields, so only one request at a time can be handled per instance.
 */
public class TElWebDAVServer extends TElTransportControlBase {
	protected TElWebDAVCustomLockList FGlobalLockList;
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElWebDAVLock FCurrentLock;
	protected String FRespXML;
	protected TSBString FPutURL = new TSBString();
	protected TElMemoryStream FData = new TElMemoryStream();
	protected int FSendBufferSize;
	protected TElWebDAVPrincipal FPrincipal;
	
	public final void processACLReq()  {
		try {
			NestedVars temp = new NestedVars();
			
			TSBInteger wdp = new TSBInteger();
			TSBBoolean res = new TSBBoolean();
			TSBInteger status = new TSBInteger();
			String ifh;
			Object chl = null;
			TElXMLDOMDocument doc;
			TElXMLDOMElement root;
			ArrayList aces;
			int i, i0_ubound;
			TElWebDAVACE toAdd;
			TSBWebDAVACLError result = TSBWebDAVACLError.waeNone;
			TElXMLNamespaceMap nsmap;
			Object aceNodes = null;
			TElWebDAVACLRestrictions restrictions;
			boolean ok;
			
			if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal()!=0) {
				String[] msg = new String[]{""};
				ArrayHelper.concat(msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessACLReq", msg[0]);
			}
			
			// ACL requests are refused with 403 unless ACL use is on, a principal backend is set
			// and a global lock list exists; the lock list is used below.
			if ((!getACLOptions().getUseACL()) || (getACLOptions().getPrincipalBackend()==null) || (FGlobalLockList==null)) {
				doStatusCode(403);
				return;
			}
			
			if (!resourceExists(FCurrentRequest.getURL(), res)) {
				doStatusCode(404);
				return;
			}
			
			// The WriteACL bit is checked only when privileges could be obtained; if
			// doGetUserPrivileges returns false the request goes on without this check.
			if (doGetUserPrivileges(FCurrentRequest.getURL(), wdp)) {
				if (TSBInteger.not_equal(TSBInteger.and(wdp, SBWebDAVServer.wdpWriteACL), SBWebDAVServer.wdpWriteACL)) {
					reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteACL);
					return;
				}
			}
			
			ifh = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
			// The global lock list is held from here until done() in the finally block, which also
			// frees the list returned through chl, on every exit path.
			FGlobalLockList.enter(false);
			try {
				ArrayList[] lists = new ArrayList[]{null};
				TElWebDAVLock[] l = new TElWebDAVLock[]{FCurrentLock};
				int[] unlockStatus = new int[]{0};
				String[] respXML = new String[]{FRespXML};
				boolean unlocked = unlockURL(TSBString.assign(FPutURL), ifh, lists, l, unlockStatus, respXML);
				chl = lists[0];
				FCurrentLock = l[0];
				FRespXML = respXML[0];
				if (unlocked) {
					// A lock that cannot begin use answers 423; on a false result the status
					// chosen by unlockURL is sent instead.
					if ((FCurrentLock!=null) && !FCurrentLock.beginUse()) {
						doStatusCode(423);
						return;
					}
				}
				else {
					doStatusCode(unlockStatus[0]);
					return;
				}
				
			} finally {
				FGlobalLockList.done();
				SBUtils.freeAndNil(new Object[]{chl});
			}
			
			// An empty body is a 400, as is a root that is not DAV:acl or a body that fails to
			// parse.
			if (FData.getLength()!=0L) {
				doc = new TElXMLDOMDocument();
				try {
					
					try {
						doc.loadFromStream(FData);
						root = doc.getDocumentElement();
					} catch (Exception E) {
						if (SBBaseClasses.defaultExceptionHandler(E)) {
							throw E;
						}
						// an unparsable body is answered with 400 below
						root = null;
					}
					if ((root!=null) && (SBStrUtils.stringEquals(root.getLocalName(), "acl")) && (SBStrUtils.stringEquals(root.getNamespaceURI(), "DAV:"))) {
						aces = new ArrayList(); 
						try {
							
							ok = true;
							nsmap = new TElXMLNamespaceMap();
							try {
								
								nsmap.addNamespace("D", "DAV:");
								TElXMLNodeSet nodes = root.selectNodes("D:ace", nsmap);
								aceNodes = nodes;
								i0_ubound = nodes.getCount()-1;
								// One malformed D:ace rejects the whole request with 400; no
								// partially loaded ACL is passed on.
								for (i=0; i<=i0_ubound; i++) {
									toAdd = new TElWebDAVACE();
									try {
										
										toAdd.loadFromXML((TElXMLDOMElement) nodes.getNode(i));
										aces.add_2(toAdd);
										
									} catch(Exception E) {
										if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal()!=0) {
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessACLReq", E);
										}
										doStatusCode(400);
										ok = false;
										break;
									}
								}
								
							} finally {
								SBUtils.freeAndNil(new Object[]{aceNodes});
								SBUtils.freeAndNil(new Object[]{nsmap});
							}
							if (!ok) {
								return;
							}
							
							restrictions = new TElWebDAVACLRestrictions();
							try {
								// Restrictions are checked only when an OnGetACLRestrictions
								// handler is assigned; each failed rule sends 403 with a matching
								// DAV error element.
								if (getACLOptions().getOnGetACLRestrictions().method.code!=null) {
									getACLOptions().getOnGetACLRestrictions().invoke(this, FCurrentRequest.getURL(), FPrincipal, restrictions);
									if (restrictions.getGrantOnly()) {
										i0_ubound = aces.getCount()-1;
										for (i=0; i<=i0_ubound; i++) {
											if (((TElWebDAVACE) aces.getItem(i)).getDeny()>0) {
												doStatusCode(403);
												FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:grant-only/></D:error>";
												return;
											}
										}
									}
									if (restrictions.getNoInvert()) {
										i0_ubound = aces.getCount()-1;
										for (i=0; i<=i0_ubound; i++) {
											if (((TElWebDAVACE) aces.getItem(i)).getInvert()) {
												doStatusCode(403);
												FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:no-invert/></D:error>";
												return;
											}
										}
									}
									// Once any ACE with a positive grant is seen, a later ACE with
									// a positive deny fails. For example, grant then deny is
									// rejected and deny then grant is accepted. An ACE with both
									// set takes the grant branch and is not tested for deny.
									if (restrictions.getDenyBeforeGrant()) {
										boolean granted = false;
										i0_ubound = aces.getCount()-1;
										for (i=0; i<=i0_ubound; i++) {
											if (((TElWebDAVACE) aces.getItem(i)).getGrant()>0) {
												granted = true;
											}
											else {
												if (granted && (((TElWebDAVACE) aces.getItem(i)).getDeny()>0)) {
													doStatusCode(403);
													FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:deny-before-grant/></D:error>";
													return;
												}
											}
										}
									}
									// At least one ACE must carry the required principal kind,
									// otherwise the request fails.
									if (restrictions.getRequiredPrincipal().fpcOrdinal()!=0) {
										ok = false;
										i0_ubound = aces.getCount()-1;
										// principal kinds are compared by ordinal; kind 5 also needs the first required href to match
										for (i=0; i<=i0_ubound; i++) {
											if (((restrictions.getRequiredPrincipal().fpcOrdinal()==1) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==1)) || 
												((restrictions.getRequiredPrincipal().fpcOrdinal()==2) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==2)) || 
												((restrictions.getRequiredPrincipal().fpcOrdinal()==3) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==3)) || 
												((restrictions.getRequiredPrincipal().fpcOrdinal()==4) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==4)) || 
												((restrictions.getRequiredPrincipal().fpcOrdinal()==7) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==7)) || 
												((restrictions.getRequiredPrincipal().fpcOrdinal()==8) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==8)) || 
												((restrictions.getRequiredPrincipal().fpcOrdinal()==5) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==5) && SBStrUtils.stringEquals(((TElWebDAVACE) aces.getItem(i)).getValue(), restrictions.getHrefs().getString(0)))
											) {
												ok = true;
												break;
											}
										}
										if (!ok) {
											doStatusCode(403);
											FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:missing-required-principal/></D:error>";
											return;
										}
									}
								}
							} finally {
								SBUtils.freeAndNil(new Object[]{restrictions});
							}
							
							// Status starts at 200 and the handler may change it; an error element
							// is added to the response only for a non-200 status with a nonzero
							// error. Without a handler the answer is 200 and nothing is stored.
							if (getACLOptions().getOnSetACL().method.code!=null) {
								TSBInteger.assign(200).fpcDeepCopy(status);
								TElWebDAVACLErrorParam tempx3 = new TElWebDAVACLErrorParam();
								getACLOptions().getOnSetACL().invoke(this, FCurrentRequest.getURL(), FPrincipal, aces, tempx3, status);
								result = tempx3.getValue();
								if (TSBInteger.not_equal(status, 200)) {
									doStatusCode(TSBInteger.assign(status));
									if (result.fpcOrdinal()!=0) {
										String[] respXML = new String[]{FRespXML};
										ArrayHelper.concat(respXML, new String[]{"<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:", aclErrorToStr(temp, result), "/></D:error>"});
										FRespXML = respXML[0];
									}
								
								}
								else {
									doStatusCode(200);
								}
							}
							else {
								doStatusCode(200);
							}
							
						} finally {
							// The list does not free its items, so each ACE is freed before the
							// list itself.
							i0_ubound = aces.getCount()-1;
							for (i=0; i<=i0_ubound; i++) {
								((TElWebDAVACE) aces.getItem(i)).Free();
							}
							SBUtils.freeAndNil(new Object[]{aces});
						}
					}
					else {
						doStatusCode(400);
					}
				} finally {
					SBUtils.freeAndNil(new Object[]{doc});
				}
			}
			else {
				doStatusCode(400);
			}
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}
	
	/**
	 * Both arguments are ignored; the request is answered as a PROPFIND.
	 */
	public final void processAddressBookQueryReport(TSBWebDAVDepth d, TElXMLDOMElement q)  {
		processPropfindReq();
	}
	
	public final void processBody(TElHTTPServerResponseParams[] AResponse, TElStream ADestination) throws Exception {
		byte[] body = new byte[0];
		
		// The caller always receives a copy of the current response, even when there is no body to
		// pass on.
		AResponse[0] = (TElHTTPServerResponseParams) FCurrentResponse.clone_2();
		if (ADestination.getLength()>0L) {
			body = (byte[]) ArrayHelper.resize(body, new byte[FSendBufferSize], false, true);
			try {
				// Reading starts at the current position, not at zero, in chunks of
				// FSendBufferSize. For example, 10000 bytes with a 4096 buffer give chunks of
				// 4096, 4096 and 1808.
				while (ADestination.getLength()>ADestination.getPosition()) {
					int read = ADestination.read(body, 0, body != null ? body.length : 0);
					// the last chunk may be shorter than the buffer
					if ((body != null ? body.length : 0) > read) {
						body = (byte[]) ArrayHelper.resize(body, new byte[read], false, true);
					}
					intProcessBodyPart(body);
				}
			} finally {
				SBUtils.releaseArray(new byte[][]{body});
			}
			// The body-received step runs only when the destination is non-empty.
			intBodyReceived();
		}
		
	}
}
