package obnorix.SAMLSP;

import runtime.FormatUtils;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.SAMLCommon.TElSAMLAssertionElement;
import obnorix.SAMLCommon.TElSAMLAuthnStatementElement;
import obnorix.SAMLCommon.TElSAMLEncryptedAssertionElement;
import obnorix.SAMLCommon.TElSAMLEncryptedIDElement;
import obnorix.SAMLCommon.TElSAMLEncryptionHandler;
import obnorix.SAMLCommon.TElSAMLNameIDElement;
import obnorix.SAMLCommon.TElSAMLResponseElement;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TSBSAMLResponseReceivedEvent;

public class TElSAMLServiceProvider extends TElTransportControlBase {
	protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElSAMLSPSession FCurrentSession;
	protected TElX509Certificate FEncryptionCertificate;
	protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();

	protected ArrayList FIDPSingleSignOnServices;
	protected ArrayList FIDPSingleLogoutServices;
	protected ArrayList FIDPArtifactResolutionServices;
	protected ArrayList FIDPAttributeQueryServices;

	protected String FACS;
	protected String FURL;

	public final void processResponse() {
		TSBBoolean Cancel = new TSBBoolean();
		TElSAMLAssertionElement Assertion;
		TElSAMLResponseElement Response;
		TElSAMLStatusResponseType LoadedResponse;
		int Status;
		int k;
		int j;
		boolean Supply = false;
		TElSAMLNameIDElement NameID;
		TElSAMLEncryptedAssertionElement EncAssertion;
		TElSAMLEncryptionHandler EncHandler;
		TElSAMLAuthnStatementElement Statement;
		String URL;
		String[] Message;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			Message = new String[1];
			FormatUtils.reset(Message, 0);
			Message[0] = "";
			FormatUtils.concat(Message, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", Message[0]);
		}

		k = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), (char) '?');
		if (k < 1) {
			URL = FCurrentRequest.getURL();
		} else {
			URL = SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, k -1);
		}

		if (SBStrUtils.stringEquals(FACS, URL)) {
			changeSessionStage(TSBSAMLSPStage.spsResponseReceived);

			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				Message = new String[1];
				FormatUtils.reset(Message, 0);
				Message[0] = "";
				FormatUtils.concat(Message, "FCurrentSession AuthnRequestID: ", FCurrentSession.getAuthnRequestID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", Message[0]);
			}
			String AuthnRequestID = FCurrentSession.getAuthnRequestID();
			String[] FullACS = new String[1];
			FormatUtils.reset(FullACS, 0);
			FullACS[0] = "";
			FormatUtils.concat(FullACS, FURL, FACS);
			int[] StatusRef = {0};
			LoadedResponse = loadResponse(AuthnRequestID, FullACS[0], StatusRef);
			Status = StatusRef[0];
			if (LoadedResponse instanceof TElSAMLResponseElement) {
				Response = (TElSAMLResponseElement) LoadedResponse;
				try {
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
						Message = new String[1];
						FormatUtils.reset(Message, 0);
						Message[0] = "";
						FormatUtils.concat(Message, "Response AssertionCount: ", SBStrUtils.intToStr(Response.getAssertionCount()));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", Message[0]);
					}

					if (Response.getAssertionCount() != 0) {
						if (Response.getAssertionCount() == 1) {
							if (Response.getAssertion(0) instanceof TElSAMLEncryptedAssertionElement) {
								EncAssertion = (TElSAMLEncryptedAssertionElement) Response.getAssertion(0);
								Assertion = EncAssertion;
								EncHandler = new TElSAMLEncryptionHandler();
								try {
									EncHandler.setCertificate(FEncryptionCertificate);
									Assertion.setHandler(EncHandler);
									EncAssertion.decrypt();
									if (!EncAssertion.getDecrypted()) {
										throw new EElSAMLSPError("Decryption error %d");
									}
								}
								finally {
									Object[] EncHandlerRef = {EncHandler};
									SBUtils.freeAndNil(EncHandlerRef);
									EncHandler = (TElSAMLEncryptionHandler) EncHandlerRef[0];
									Assertion.setHandler(null);
								}
							} else {
								Assertion = (TElSAMLAssertionElement) Response.getAssertion(0);
							}

							// a replayed assertion is rejected
							if (FAssertionsOneTimeUseCache != null) {
								if (FAssertionsOneTimeUseCache.find(Assertion)) {
									setResponseStatus(400);
									return;
								} else {
									FAssertionsOneTimeUseCache.add(Assertion);
								}
							}

							if (Assertion.getSubject().getID() instanceof TElSAMLNameIDElement) {
								NameID = new TElSAMLNameIDElement();
								NameID.assign(Assertion.getSubject().getID());
								FCurrentSession.setNameID(NameID);
							} else {
								if (Assertion.getSubject().getID() instanceof TElSAMLEncryptedIDElement) {
									// encrypted subject identifiers are left unprocessed
								}
							}

							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
								Message = new String[1];
								FormatUtils.reset(Message, 0);
								Message[0] = "";
								FormatUtils.concat(Message, "FCurrentSession NameID: ", FCurrentSession.getNameID().getTextValue());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", Message[0]);
							}

							for (j = 0; j <= Assertion.getStatementCount() -1; j++) {
								if (Assertion.getStatement(j) instanceof TElSAMLAuthnStatementElement) {
									Statement = (TElSAMLAuthnStatementElement) Assertion.getStatement(j);
									FCurrentSession.getSessionIndexes().add(Statement.getSessionIndex());
									if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
										Message = new String[1];
										FormatUtils.reset(Message, 0);
										Message[0] = "";
										FormatUtils.concat(Message, "Added SessionIndex: ", Statement.getSessionIndex());
										SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", Message[0]);
									}
								}
							}
						}

						TSBBoolean.assign(true).fpcDeepCopy(Cancel);
						if(FOnResponseReceived.method.target != null)
								FOnResponseReceived.invoke(this, Response, Cancel);
						if (TSBBoolean.not(Cancel)) {
							setResponseStatus(400);
						} else {
							Supply = true;
						}
					} else {
						setResponseStatus(400);
					}
				} finally {
					if (Response.getTag() != null) {
						SBUtils.freeAndNil(new Object[]{Response.getTag()});
					}
					Object[] ResponseRef = {Response};
					SBUtils.freeAndNil(ResponseRef);
					Response = (TElSAMLResponseElement) ResponseRef[0];
				}
				if (Supply) {
					changeSessionStage(TSBSAMLSPStage.spsResourceSupplied);
					supplyResource();
				}
			} else {
				if (Status > 0) {
					setResponseStatus(Status);
				} else {
					setResponseStatus(400);
				}
			}
		} else {
			setResponseStatus(400);
		}
	}

	public final void removeIDPArtifactResolutionService(int Index) {
		if ((Index >= 0) && (FIDPArtifactResolutionServices.getCount() > Index)) {
			FIDPArtifactResolutionServices.removeAt(Index);
		}
	}

	public final void removeIDPAttributeQueryService(int Index) {
		if ((Index >= 0) && (FIDPAttributeQueryServices.getCount() > Index)) {
			FIDPAttributeQueryServices.removeAt(Index);
		}
	}

	public final void removeIDPSingleLogoutService(int Index) {
		if ((Index >= 0) && (FIDPSingleLogoutServices.getCount() > Index)) {
			FIDPSingleLogoutServices.removeAt(Index);
		}
	}

	public final void removeIDPSingleSignOnService(int Index) {
		if ((Index >= 0) && (FIDPSingleSignOnServices.getCount() > Index)) {
			FIDPSingleSignOnServices.removeAt(Index);
		}
	}


}
