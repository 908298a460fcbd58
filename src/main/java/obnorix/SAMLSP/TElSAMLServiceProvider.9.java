package obnorix.SAMLSP;
import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLElement;
import obnorix.SAMLCommon.TElSAMLEncryptedIDElement;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLLogoutRequestElement;
import obnorix.SAMLCommon.TElSAMLLogoutResponseElement;
import obnorix.SAMLCommon.TElSAMLNameIDElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLLogoutEvent;
import obnorix.SAMLCommon.TSBSAMLPOSTBindingMode;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.XML.TElXMLDOMDocument;

/**
 * SAML service provider that answers HTTP requests according to the current session's stage and
 * the endpoint requested.
 */
public class TElSAMLServiceProvider extends TElTransportControlBase
{
	/**
	 * Required for artifact resolution and for the artifact binding. Both throw EElSAMLSPError
	 * when it is not assigned.
	 */
	protected TElCustomArtifactStorage FArtifactStorage;
	protected TElCustomCertStorage FCertStorage;
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElSAMLSPSession FCurrentSession;
	protected String FIssuer;

	protected boolean FProtected;
	protected TElCustomSessionManager FSessionMgr;
	protected TElX509Certificate FSigningCertificate;

	protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
	protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
	protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPreparedEvent = new TSBSAMLBindingXMLPreparedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	/**
	 * Body written for the POST binding.
	 */
	protected TElMemoryStream FResponse = new TElMemoryStream();
	// endpoint paths, appended to FURL
	protected String FACS;
	protected String FSLS;
	protected String FARS;
	protected String FLogoutPage;
	protected String FMetadataURL;
	protected String FRedirectOnLogoutPage;
	protected String FArtifact;
	protected String FURL;
	/**
	 * Binding for messages sent to the identity provider: 8 is redirect, 16 is POST, 32 is
	 * artifact.
	 */
	protected short FSPToIDPBinding;
	protected boolean FSignLogoutRequests;

	// Dispatches the current HTTP request by session stage and by requested endpoint.
	public final void processRequest() throws Exception
	{
		TSBBoolean cancel = new TSBBoolean();
		TSBInteger fragLen = new TSBInteger();
		String res = "";
		byte[] buf = new byte[0];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
		}
		// Only protected mode or special resources go through SAML handling. Everything else is
		// served directly.
		if (FProtected || this.isResourceSpecial(FCurrentRequest.getURL()))
		{
			// Metadata is served before the session stage is read, so it is available at every
			// stage.
			if (SBStrUtils.stringEquals(FMetadataURL, FCurrentRequest.getURL()))
			{
				supplyMetadata();
				return;
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] msg = new String[]{""};
				ArrayHelper.concat(msg, "FProtected: ", SBUtils.sbBoolToStr(FProtected));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
				String[] msg2 = new String[]{""};
				ArrayHelper.concat(msg2, "FCurrentSession Stage: ", SBStrUtils.intToStr(FCurrentSession.getStage().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg2[0]);
			}
			// Stages 0, 1, 3 and 4 are handled. Any other stage, including 2, answers 400.
			switch (FCurrentSession.getStage().fpcOrdinal())
			{
				case 0:
					{
						// no exchange in progress: route by endpoint
						if (SBStrUtils.stringEquals(FACS, FCurrentRequest.getURL()))
							processResponse();
						else if (SBStrUtils.stringEquals(FARS, FCurrentRequest.getURL()))
						{
							if (FArtifactStorage == null)
								throw new EElSAMLSPError("ArtifactStorage property is not assigned");
							String[] location = new String[]{""};
							ArrayHelper.concat(location, FURL, this.FARS);
							int[] status = {0};
							// loadRequest reports an HTTP status through status[0]. When no
							// request is returned, a positive status is sent as is and anything
							// else becomes 400.
							TElSAMLElement request = this.loadRequest(location, status);
							int code = status[0];
							TElSAMLArtifactResolveElement artResolve = null;
							if (request != null)
							{
								try
								{
									if (!(request instanceof TElSAMLArtifactResolveElement))
										setResponseStatus(400);
									else
									{
										changeSessionStage(TSBSAMLSPStage.spsArtifactResolveRecv);
										artResolve = (TElSAMLArtifactResolveElement)request;
										// code is reset to 0 so that only the source ID check
										// below can stop the Success reply. It sets code to 2 on a
										// mismatch, and the stage then stays at
										// spsArtifactResolveRecv.
										code = 0;
										TElSAMLArtifact artifact = new TElSAMLArtifact();
										try
										{
											if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
											{
												String[] msg = new String[]{""};
												ArrayHelper.concat(msg, "ArtifactResolve Artifact: ", artResolve.getArtifact());
												SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
											}
											byte[] inBuf = SBUtils.bytesOfString(artResolve.getArtifact());
											artifact.loadFromBuffer(inBuf);
											SBUtils.releaseArray(new byte[][]{inBuf});
											// The artifact must name this provider's own source
											// ID. Artifacts issued by anyone else get a
											// Requester/UnknownPrincipal reply.
											if (!SBUtils.compareContent(artifact.getSourceID(), this.getSourceID()))
											{
												this.createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal");
												code = 2;
											}
											else
											{
												FArtifact = FArtifactStorage.get(artifact.getMessageHandle());
												if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
												{
													String[] msg = new String[]{""};
													ArrayHelper.concat(msg, "FArtifact: ", FArtifact);
													SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
												}
											}
										}
										finally
										{
											// The artifact is freed even when loading it throws.
											SBUtils.freeAndNil(new Object[]{artifact});
										}
										if (code == 0)
										{
											createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
											changeSessionStage(TSBSAMLSPStage.spsArtifactResponseSent);
										}
									}
								}
								finally
								{
									// The signature handler attached while loading is freed on
									// every path, including the 400 for a wrong element type.
									TElSAMLSignatureHandler handler = (TElSAMLSignatureHandler)request.getHandler();
									if (handler != null)
										SBUtils.freeAndNil(new Object[]{handler});
								}
							}
							else 
							{
								if (code > 0)
									setResponseStatus(code);
								else
									setResponseStatus(400);
							}
						}
						else if (SBStrUtils.stringEquals(FSLS, FCurrentRequest.getURL()))
						{
							String[] location = new String[]{""};
							ArrayHelper.concat(location, FURL, this.FSLS);
							int[] status = {0};
							TElSAMLElement request = this.loadRequest(location, status);
							int code = status[0];
							TElSAMLLogoutRequestElement req = null;
							if (request != null)
							{
								try
								{
									if (!(request instanceof TElSAMLLogoutRequestElement))
										setResponseStatus(400);
									else
									{
										changeSessionStage(TSBSAMLSPStage.spsLogoutRequestRecv);
										req = (TElSAMLLogoutRequestElement)request;
										int cnt = 0;
										// Each listed session index is removed from FSessionMgr,
										// and only indexes that were found count. With 3 indexes
										// of which 2 are found, cnt is 2 and the reply is
										// PartialLogout. An empty list gives 0 == 0 and Success.
										// cnt can never exceed the count, so one of the two
										// replies is always built. FSessionMgr must be assigned
										// here.
										for (int tempForVar = req.getSessionIndexes().getCount() - 1, i = 0; i <= tempForVar; i++)
										{
											TElSAMLSession sess = FSessionMgr.remove(req.getSessionIndexes().getString(i));
											if (sess != null)
											{
												SBUtils.freeAndNil(new Object[]{sess});
												cnt++;
											}
										}
										if (req.getSessionIndexes().getCount() == cnt)
										{
											this.createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
										}
										else if (req.getSessionIndexes().getCount() > cnt)
										{
											this.createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:PartialLogout");
										}
										// The stage advances even when only part of the sessions
										// were removed.
										changeSessionStage(TSBSAMLSPStage.spsLogoutResponseSent);
									}
								}
								finally
								{
									TElSAMLSignatureHandler handler = (TElSAMLSignatureHandler)request.getHandler();
									if (handler != null)
										SBUtils.freeAndNil(new Object[]{handler});
								}
							}
							else 
							{
								if (code > 0)
									setResponseStatus(code);
								else
									setResponseStatus(400);
							}
						}
						else
							sendAuthnRequest();
						break;
					}
				case 1:
					{
						// authentication request sent
						if (FProtected)
							sendAuthnRequest();
						else
							processResponse();
						break;
					}
				case 3:
					{
						// the logout page starts a logout at the identity provider
						if (SBStrUtils.stringEquals(FLogoutPage, FCurrentRequest.getURL()))
						{
							// With no logout endpoint for the configured binding, the reply is
							// 500.
							TElSAMLEndpoint endpoint = this.getIDPSLO(FSPToIDPBinding);
							if (endpoint != null)
							{
								TElSAMLLogoutRequestElement req = new TElSAMLLogoutRequestElement();
								TElSAMLSignatureHandler sigSettings = null;
								try
								{
									// The logout request ID is kept in the session because stage 4
									// passes it to loadResponse to match the identity provider's
									// reply.
									FCurrentSession.setLogoutRequestID(SBXMLSAMLCore.generateID());
									req.setVersion("2.0");
									req.setID(this.FCurrentSession.getLogoutRequestID());
									req.setIssueInstant(SBXMLSAMLCore.currentDateTime());
									req.setDestination(endpoint.getLocation());
									req.setIssuer(new TElSAMLIssuerElement());
									// A null or empty FIssuer falls back to FURL followed by
									// FMetadataURL as the issuer.
									if ((FIssuer == null ? 0 : FIssuer.length()) <= 0)
									{
										String[] issuerValue = new String[]{""};
										ArrayHelper.concat(issuerValue, this.FURL, this.FMetadataURL);
										req.getIssuer().setValue(issuerValue[0]);
									}
									else
										req.getIssuer().setValue(FIssuer);
									// The NameID is copied, so req owns its own instance and frees
									// it together with req.
									if (FCurrentSession.getNameID() instanceof TElSAMLNameIDElement)
									{
										TElSAMLNameIDElement clone = new TElSAMLNameIDElement();
										clone.assign(FCurrentSession.getNameID());
										req.setNameID(clone);
									}
									else if (FCurrentSession.getNameID() instanceof TElSAMLEncryptedIDElement)
									{
										// encrypted identifiers are not copied into the request
									}
									for (int tempForVar2 = this.FCurrentSession.getSessionIndexes().getCount() - 1, i = 0; i <= tempForVar2; i++)
										req.getSessionIndexes().add(this.FCurrentSession.getSessionIndexes().getString(i));
									if (FSignLogoutRequests)
									{
										sigSettings = new TElSAMLSignatureHandler();
										sigSettings.setCertificate(this.FSigningCertificate);
										sigSettings.setCertStorage(this.FCertStorage);
										req.setHandler(sigSettings);
										req.setSigned(true);
									}
									// The handler may change req, so it runs before req is
									// serialized into doc.
									if (FOnRequestPrepared.method.target != null)
										FOnRequestPrepared.invoke(this, req);
									TElXMLDOMDocument doc = new TElXMLDOMDocument();
									try
									{
										doc.appendChild(req.saveToXML(doc));
										if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
										{
											String[] msg = new String[]{""};
											ArrayHelper.concat(msg, "FSPToIDPBinding: ", SBStrUtils.intToStr(FSPToIDPBinding));
											SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
										}
										// Only 8, 16 and 32 produce a reply. Any other binding
										// value sets no status or body, yet the stage still moves
										// to spsLogoutRequestSent.
										switch (FSPToIDPBinding)
										{
											case 8:
												{
													// redirect binding
													TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
													try
													{
														binding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
														binding.setURL(endpoint.getLocation());
														if (FOnBeforeBindingUse.method.target != null)
															FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
														res = binding.saveRequest(doc);
														setResponseStatus(302);
														FCurrentResponse.setLocation(res);
													}
													finally
													{
														SBUtils.freeAndNil(new Object[]{binding});
													}
													break;
												}
											case 16:
												{
													// POST binding: the form is written into the response body
													TElSAMLPOSTBinding binding = new TElSAMLPOSTBinding();
													try
													{
														binding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
														binding.setURL(endpoint.getLocation());
														binding.setMode(TSBSAMLPOSTBindingMode.spmServer);
														if (FOnBeforeBindingUse.method.target != null)
															FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
														res = binding.saveRequest(doc);
														if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
														{
															String[] msg = new String[]{""};
															ArrayHelper.concat(msg, "Res: ", res);
															SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
														}
														// The POST form goes into FResponse as UTF-8,
														// labeled text/html.
														buf = SBStrUtils.strToUTF8(res);
														FResponse.write(buf, 0, buf != null ? buf.length : 0);
														FCurrentResponse.setContentType("text/html");
													}
													finally
													{
														SBUtils.freeAndNil(new Object[]{binding});
													}
													break;
												}
											case 32:
												{
													// artifact binding: the request is stored and only the artifact is sent
													if (FArtifactStorage == null)
														throw new EElSAMLSPError("ArtifactStorage property is not assigned");
													TElSAMLArtifact artifact = new TElSAMLArtifact();
													try
													{
														String[] source = new String[]{""};
														ArrayHelper.concat(source, this.FURL, this.FMetadataURL);
														artifact.initialize(source[0]);
														artifact.setEndPointIndex((short)1);
														// The artifact is saved in two passes. The first
														// call gets an empty buffer and only reports the
														// needed length in fragLen. The buffer is then
														// resized to that length and saved again.
														TSBInteger.assign(0).fpcDeepCopy(fragLen);
														byte[] buf2 = SBUtils.emptyArray();
														artifact.saveToBuffer(buf2, fragLen);
														buf2 = (byte[])ArrayHelper.resize(buf2, new byte[TSBInteger.assign(fragLen)], false, true);
														artifact.saveToBuffer(buf2, fragLen);
														if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
														{
															SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", "Artifact Value:");
															SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", buf2, 0, buf2 != null ? buf2.length : 0);
														}
														TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
														try
														{
															binding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
															binding.setURL(endpoint.getLocation());
															String[] relayState = new String[]{""};
															// The relay state is the full URL of the page that
															// started the logout.
															ArrayHelper.concat(relayState, FURL, FCurrentRequest.getURL());
															binding.setRelayState(relayState[0]);
															if (FOnBeforeBindingUse.method.target != null)
																FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
															res = binding.saveArtifact(buf2);
															SBUtils.releaseArray(new byte[][]{buf2});
															if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
															{
																String[] msg = new String[]{""};
																ArrayHelper.concat(msg, "Res: ", res);
																SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
															}
															// The serialized request is stored under the
															// artifact's message handle. A later ArtifactResolve
															// at FARS in stage 0 reads it back from
															// FArtifactStorage by that same handle.
															FArtifactStorage.add(artifact.getMessageHandle(), SBXMLSAMLCommon.xmlDocToStr(doc));
															setResponseStatus(302);
															FCurrentResponse.setLocation(res);
														}
														finally
														{
															SBUtils.freeAndNil(new Object[]{binding});
														}
													}
													finally
													{
														SBUtils.freeAndNil(new Object[]{artifact});
													}
													break;
												}
										}
										// res and buf are released after whichever binding ran.
										SBUtils.releaseString(new String[]{res});
										SBUtils.releaseArray(new byte[][]{buf});
									}
									finally
									{
										SBUtils.freeAndNil(new Object[]{doc});
									}
								}
								finally
								{
									// sigSettings is freed only while req still holds a handler,
									// and it was attached only when FSignLogoutRequests is set.
									if (req.getHandler() != null)
										SBUtils.freeAndNil(new Object[]{sigSettings});
									SBUtils.freeAndNil(new Object[]{req});
								}
								// This is reached only if building and sending the request threw
								// nothing. An exception leaves the session at stage 3.
								changeSessionStage(TSBSAMLSPStage.spsLogoutRequestSent);
							}
							else
								setResponseStatus(500);
						}
						else
							supplyResource();
						break;
					}
				case 4:
					{
						// waiting for the logout response of the identity provider
						String url = FCurrentRequest.getURL();
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							String[] msg = new String[]{""};
							ArrayHelper.concat(msg, "URL: ", url);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
						}
						// strip the query part
						int queryPos = SBStrUtils.stringIndexOf(url, '?');
						// The path is compared without its query, since a logout response may
						// carry its parameters there.
						String path = queryPos >= 1 ? SBStrUtils.stringSubstring(url, 1, queryPos - 1) : url;
						if (!SBStrUtils.stringEquals(FSLS, path))
						{
							setResponseStatus(400);
							break;
						}
						// The stage advances before the response is loaded, so a failed or
						// rejected load still leaves it at spsLogoutResponseReceived.
						changeSessionStage(TSBSAMLSPStage.spsLogoutResponseReceived);
						String logoutRequestID = FCurrentSession.getLogoutRequestID();
						String[] location = new String[]{""};
						ArrayHelper.concat(location, FURL, FSLS);
						int[] status = {0};
						TElSAMLStatusResponseType response = loadResponse(logoutRequestID, location[0], status);
						int code = status[0];
						if (response == null || !(response instanceof TElSAMLLogoutResponseElement))
						{
							if (code > 0)
								setResponseStatus(code);
							else
								setResponseStatus(400);
							break;
						}
						TElSAMLLogoutResponseElement logoutResponse = (TElSAMLLogoutResponseElement)response;
						boolean rejected;
						try
						{
							// The flag is inverted from its name: it starts true, and a true value
							// after the handler means the response is accepted. A handler sets it
							// false to reject the response with 400.
							TSBBoolean.assign(true).fpcDeepCopy(cancel);
							if (FOnResponseReceived.method.target != null)
								FOnResponseReceived.invoke(this, logoutResponse, cancel);
							if (!TSBBoolean.not(cancel))
								rejected = false;
							else
							{
								setResponseStatus(400);
								rejected = true;
							}
						}
						finally
						{
							// The logout response is not used after the event, so it is freed
							// before the session cleanup.
							SBUtils.freeAndNil(new Object[]{logoutResponse});
						}
						if (rejected)
							break;
						// A configured logout page turns the reply into a redirect. Otherwise it
						// is a plain 200.
						if ((FRedirectOnLogoutPage == null ? 0 : FRedirectOnLogoutPage.length()) != 0)
						{
							FCurrentResponse.setLocation(FRedirectOnLogoutPage);
							setResponseStatus(302);
						}
						else
							setResponseStatus(200);
						// These events run before the session is removed, so handlers still see
						// the live session. OnLogout also gets the response params and can change
						// the reply.
						if (FOnLogout.method.target != null)
							FOnLogout.invoke(this, FCurrentSession, FCurrentResponse);
						if (FOnSessionDestroy.method.target != null)
							FOnSessionDestroy.invoke(this, FCurrentSession);
						// The session is freed only if the manager still held it. Otherwise the
						// reply becomes 500, even though the logout and destroy events have
						// already fired.
						if (FSessionMgr.remove(FCurrentSession.getSession()) != null)
						{
							Object[] session = {FCurrentSession};
							SBUtils.freeAndNil(session);
							FCurrentSession = (TElSAMLSPSession)session[0];
						}
						else
							setResponseStatus(500);
						break;
					}
				default: 
					setResponseStatus(400);
					break;
			}
		}
		else
			supplyResource();
	}
}
