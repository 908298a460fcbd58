package obnorix.SAMLSP;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLResponseElement;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLPOSTBindingMode;
import obnorix.SAMLCommon.TSBSAMLResponderErrorEvent;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLServiceProvider extends TElTransportControlBase { 
	
		protected String FRelayState;

		protected TSBString FErrorRedirectLocation = new TSBString();

		protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();

		protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPreparedEvent = new TSBSAMLBindingXMLPreparedEvent();

		protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();

		protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();

		protected TElMemoryStream FData = new TElMemoryStream();

		protected TElX509Certificate FIDPSigningCertificate;

		protected TElHTTPSServer FHTTPSServer;

		protected int FMaxIssueInstantTimeDiff;

		protected TElHTTPServerRequestParams FCurrentRequest;

		public final TElSAMLStatusResponseType loadResponse(String requestID, String destination, int[] status) {
			try {
				TSBInteger errorCode = new TSBInteger();
				TElSAMLStatusResponseType Result = null;
				long ts;
				short binding;
				String resultsXML;
				
				TElDumper dumper = SBDumper.Dumper;
				if ((dumper != null) && dumper.getLevel().fpcOrdinal() != 0) {
					String[] ss = new String[1];
					ArrayHelper.initStrings(ss, 0);
					ss[0] = "";
					ArrayHelper.concat(ss, "RequestID: ", requestID);
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss[0]);
					String[] ss1 = new String[1];
					ArrayHelper.initStrings(ss1, 0);
					ss1[0] = "";
					ArrayHelper.concat(ss1, "Destination: ", destination);
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss1[0]);
				}
				
				status[0] = 0;
				binding = detectResponseBindingType();
				if (binding == 32) {
					// artifact: the response is fetched from the IdP by resolving the artifact
					TElSAMLRedirectBinding redirectBinding = new TElSAMLRedirectBinding();
					byte[] ar;
					try {
						redirectBinding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
						if (FOnBeforeBindingUse.method.handler != null) {
							FOnBeforeBindingUse.invoke(this, redirectBinding, TSBSAMLBindingMode.sbmIncomingResponse);
						}
						ar = redirectBinding.loadArtifact(FCurrentRequest.getURL());
						FRelayState = redirectBinding.getRelayState();
					} finally {
						Object[] os = {redirectBinding};
						SBUtils.freeAndNil(os);
					}
					
					TElSAMLArtifact artifact = new TElSAMLArtifact();
					try {
						artifact.loadFromBuffer(ar);
						calculateIDPSourceID();
						if (!SBUtils.compareMem(artifact.getSourceID(), getIDPSourceID())) {
							status[0] = 500;
							return null;
						}
					} finally {
						Object[] os = {artifact};
						SBUtils.freeAndNil(os);
					}
					String ArtStr = SBUtils.stringOfBytes(ar);
					resultsXML = resolveArtifact(ArtStr);
					String[] ss = new String[1];
					ArrayHelper.initStrings(ss, 0);
					ss[0] = ArtStr;
					SBUtils.releaseString(ss);
					byte[][] bs = new byte[1][];
					ArrayHelper.initByteArrays(bs, 0);
					bs[0] = ar;
					SBUtils.releaseArray(bs);
				} else if (binding == 16) {
					// POST: the response is read from the request body
					TElSAMLPOSTBinding postBinding = new TElSAMLPOSTBinding();
					try {
						postBinding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
						postBinding.setMode(TSBSAMLPOSTBindingMode.spmServer);
						if (FOnBeforeBindingUse.method.handler != null) {
							FOnBeforeBindingUse.invoke(this, postBinding, TSBSAMLBindingMode.sbmIncomingResponse);
						}
						String ST = SBXMLSAMLCore.streamToStr(FData);
						resultsXML = postBinding.loadResponse(ST);
						String[] ss = new String[1];
						ArrayHelper.initStrings(ss, 0);
						ss[0] = ST;
						SBUtils.releaseString(ss);
						FRelayState = postBinding.getRelayState();
					} finally {
						Object[] os = {postBinding};
						SBUtils.freeAndNil(os);
					}
				} else if (binding == 8) {
					// redirect: the response is read from the request URL
					TElSAMLRedirectBinding redirectBinding = new TElSAMLRedirectBinding();
					try {
						redirectBinding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
						if (FOnBeforeBindingUse.method.handler != null) {
							FOnBeforeBindingUse.invoke(this, redirectBinding, TSBSAMLBindingMode.sbmIncomingResponse);
						}
						resultsXML = redirectBinding.loadResponse(FCurrentRequest.getURL());
						FRelayState = redirectBinding.getRelayState();
					} finally {
						Object[] os = {redirectBinding};
						SBUtils.freeAndNil(os);
					}
				} else {
					status[0] = 400;
					return null;
				}
				
				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
					String[] ss = new String[1];
					ArrayHelper.initStrings(ss, 0);
					ss[0] = "";
					ArrayHelper.concat(ss, "Res: ", resultsXML);
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss[0]);
				}

				TElXMLDOMDocument xmlNode = new TElXMLDOMDocument();
				try {
					TElMemoryStream ms = new TElMemoryStream();
					try {
						byte[] b = SBUtils.bytesOfString(resultsXML);
						ms.write(b, 0, b != null ? b.length : 0);
						ms.setPosition(0L);
						byte[][] bs = new byte[1][];
						ArrayHelper.initByteArrays(bs, 0);
						bs[0] = b;
						SBUtils.releaseArray(bs);
						xmlNode.loadFromStream(ms);
					} finally {
						Object[] os = {ms};
						SBUtils.freeAndNil(os);
					}

					Result = TElSAMLResponseElement.getInstance(xmlNode);
					if (Result != null) {
						boolean freeResult;
						try {
							Result.setTag(xmlNode);
							Result.setHandler(new TElSAMLSignatureHandler());
							((TElSAMLSignatureHandler) Result.getHandler()).setCertificate(FIDPSigningCertificate);
							((TElSAMLSignatureHandler) Result.getHandler()).setValidateReferences(true);
							
							Result.loadFromXML(xmlNode.getDocumentElement());
							
							dumper = SBDumper.Dumper;
							if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
								String[] ss = new String[1];
								ArrayHelper.initStrings(ss, 0);
								ss[0] = "";
								ArrayHelper.concat(ss, "Result Version: ", Result.getVersion());
								dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss[0]);
								String[] ss1 = new String[1];
								ArrayHelper.initStrings(ss1, 0);
								ss1[0] = "";
								ArrayHelper.concat(ss1, "Result IssueInstant: ", SBUtils.dateTimeToString(Result.getIssueInstant()));
								dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss1[0]);
								String[] ss2 = new String[1];
								ArrayHelper.initStrings(ss2, 0);
								ss2[0] = "";
								ArrayHelper.concat(ss2, "Result InResponseTo: ", Result.getInResponseTo());
								dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss2[0]);
								String[] ss3 = new String[1];
								ArrayHelper.initStrings(ss3, 0);
								ss3[0] = "";
								ArrayHelper.concat(ss3, "Result Status: ", Result.getStatus().getStatusCode().getValue());
								dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss3[0]);
							}
							
							// Validating
							if (!SBStrUtils.stringEquals(Result.getVersion(), "2.0")) {
								status[0] = 400;
								freeResult = true;
							} else {
								ts = SBUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
								if (FMaxIssueInstantTimeDiff < (Math.abs(SBUtils.dateTimeToUnixTime(Result.getIssueInstant()) - ts))) {
									status[0] = 400;
									freeResult = true;
								} else if (Result.getInResponseTo() != null && Result.getInResponseTo().length() > 0 && !SBStrUtils.stringEquals(Result.getInResponseTo(), requestID)) {
									status[0] = 400;
									freeResult = true;
								} else if (Result.getDestination() != null && Result.getDestination().length() > 0 && !SBStrUtils.stringEquals(Result.getDestination(), destination)) {
									status[0] = 400;
									freeResult = true;
								} else {
									if (!SBStrUtils.stringEquals(Result.getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success")) {
										if (FOnResponderError.method.handler != null) {
											TSBInteger.assign(400).fpcDeepCopy(errorCode);
											TSBString tempStr0 = new TSBString();
											TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(tempStr0);
											tempStr0.fpcDeepCopy(FErrorRedirectLocation);
											FOnResponderError.invoke(this, Result.getStatus(), errorCode, FErrorRedirectLocation);
										}
										status[0] = TSBInteger.assign(errorCode);
									}
									freeResult = false;
								}
							}
						} catch (Throwable e) {
							dumper = SBDumper.Dumper;
							if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
								String[] ss = new String[1];
								ArrayHelper.initStrings(ss, 0);
								ss[0] = "";
								ArrayHelper.concat(ss, "FreeResult: ", SBUtils.sbBoolToStr(true));
								dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss[0]);
							}
							Object[] os = {Result};
							SBUtils.freeAndNil(os);
							throw e;
						}
						dumper = SBDumper.Dumper;
						if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
							String[] ss = new String[1];
							ArrayHelper.initStrings(ss, 0);
							ss[0] = "";
							ArrayHelper.concat(ss, "FreeResult: ", SBUtils.sbBoolToStr(freeResult));
							dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss[0]);
						}
						if (freeResult) {
							Object[] os = {Result};
							SBUtils.freeAndNil(os);
							Result = (TElSAMLStatusResponseType) os[0];
						}
					} else {
						status[0] = 400;
						return null;
					}
				} catch (Throwable e) {
					Object[] os = {xmlNode};
					SBUtils.freeAndNil(os);
					throw e;
				}
				return Result;
			} catch (Throwable undeclared) {
				throw rethrow$(undeclared);
			}
		}
		
		@Override
		public void open() {
			if (FOnBeforeHTTPSServerUse.method.handler != null) {
				FOnBeforeHTTPSServerUse.invoke(this, FHTTPSServer);
			}
			FHTTPSServer.open();
		}
	
}
