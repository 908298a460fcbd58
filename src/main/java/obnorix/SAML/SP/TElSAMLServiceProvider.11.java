package obnorix.SAML.SP;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.TElSAMLAssertionElement;
import obnorix.SAML.TElSAMLAuthnStatementElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLEncryptedAssertionElement;
import obnorix.SAML.TElSAMLEncryptedIDElement;
import obnorix.SAML.TElSAMLEncryptionHandler;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLResponseElement;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLResponseReceivedEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;

public class TElSAMLServiceProvider extends TElSAMLBaseProvider {
	protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;
	
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElSAMLSPSession FCurrentSession;
	protected String FRelayState;
	
	protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
	protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
	protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();
	protected TSBSAMLSPAssertionReceivedEvent FOnAssertionReceived = new TSBSAMLSPAssertionReceivedEvent();
	protected TSBSAMLMessageReceivedEvent FOnSAMLMessageReceived = new TSBSAMLMessageReceivedEvent();
	
	protected TElHTTPSServer FHTTPSServer;
	protected String FACS;
	protected boolean FWantAssertionsSigned;

	protected String FCurrentRequestBody;
	
	@Override
	public void open() {
		if (FOnBeforeHTTPSServerUse.method.code != null)
			FOnBeforeHTTPSServerUse.invoke(this, FHTTPSServer);

		FHTTPSServer.open();
	}
	
	public final TSBSAMLRequestProcessingResult processAssertion(TSBString sessionRef, byte[] responseBytes, byte[][] resultBytes,
		TSBBoolean accepted) throws ClassNotFoundException
	{
		TSBSAMLRequestProcessingResult result;
		TSBString sessionId = new TSBString();

		result = TSBSAMLRequestProcessingResult.srprUnknown;

		TSBString.assign("").fpcDeepCopy(sessionId);

		if (sessionRef.value != null && sessionRef.value.length() > 0)
			sessionRef.fpcDeepCopy(sessionId);
		else
			if (FOnSessionInfoNeeded.method.code != null)
				FOnSessionInfoNeeded.invoke(this, sessionId);
			else
				TSBString.assign("").fpcDeepCopy(sessionId);

		FCurrentSession = (TElSAMLSPSession) findSession(TSBString.assign(sessionId), true);
		
		TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(sessionRef);

		FCurrentResponse = new TElHTTPServerResponseParams();
		try
		{	
			TElSAMLStatusResponseType[] t = new TElSAMLStatusResponseType[1];
			int[] status =  new int[1];
			
			result = loadResponse(FCurrentSession.getAuthnRequestID(), FACS, responseBytes, t, status);

			if (t[0] != null && t[0] instanceof TElSAMLResponseElement)
			{
				TElSAMLResponseElement response = (TElSAMLResponseElement) t[0];
				try
				{
					result = processAssertions(response);
				}
				finally
				{
					if (response.getTag() != null)
					{
						Object[] tagRef = {response.getTag()};
						SBUtils.freeAndNil(tagRef);
					}

					Object[] responseRef = {response};
					SBUtils.freeAndNil(responseRef);
				}

				if (result.fpcOrdinal() == 1)
					changeSessionStage(TSBSAMLSPStage.spsResourceSupplied);

				TSBBoolean.assign(false).fpcDeepCopy(accepted);

				// no response body is returned
				resultBytes[0] = SBUtils.emptyArray();
			}
			else
				if (status[0] <= 0)
					setResponseStatus(400);
				else
				{
					int statusCode = status[0];
					setResponseStatus(statusCode);
				}
		}
		finally
		{
			Object[] responseParamsRef = {FCurrentResponse};
			SBUtils.freeAndNil(responseParamsRef);
			FCurrentResponse = (TElHTTPServerResponseParams) responseParamsRef[0];
		}

		return result;
	}

	public final TSBSAMLRequestProcessingResult processAssertions(TElSAMLResponseElement response)
	{
		TSBSAMLRequestProcessingResult result;
		TSBBoolean handled = new TSBBoolean();
		TSBInteger userRes = new TSBInteger();

		result = TSBSAMLRequestProcessingResult.srprUnknown;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
				"ProcessResponse", "Response AssertionCount: " +
				SBStrUtils.intToStr(response.getAssertionCount()));

		TSBInteger.assign(1).fpcDeepCopy(userRes);

		if (FOnSAMLMessageReceived.method.code != null)
			FOnSAMLMessageReceived.invoke(this, null, response, FCurrentRequestBody, userRes);

		if (TSBInteger.equal(userRes, 3))
		{
			reportError(749582, "SAML message rejected by user", true, false);
			result = createResponse(
				"urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");

			return result;
		}

		if (TSBInteger.equal(userRes, 2))
		{
			result = createResponse(
				"urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied", true);

			return result;
		}

		if (response.getAssertionCount() == 0)
		{
			reportError(749594, "The response contains no assertions", true, false);
			result = TSBSAMLRequestProcessingResult.srprTransportError;
			setResponseStatus(400);

			return result;
		}
		else
			if (response.getAssertionCount() == 1)
			{
				TElSAMLAssertionElement assertion;
				boolean decrypted = false;
				if (response.getAssertion(0) instanceof TElSAMLEncryptedAssertionElement)
				{
					try
					{
						decrypted = true;
						TElSAMLEncryptedAssertionElement assertionE =
							(TElSAMLEncryptedAssertionElement) response.getAssertion(0);

						TElSAMLEncryptionHandler handler = new TElSAMLEncryptionHandler();
						try
						{
							handler.setThrowExceptionOnFailure(false);
							handler.setCertificate(FEncryptionCertificate);

							assertionE.setHandler(handler);
							if (assertionE.getEncryptedElement() != null)
								assertionE.getEncryptedElement().setHandler(handler);

							assertionE.decrypt();
							if (!assertionE.getDecrypted())
								throw new EElSAMLSPError(749572, "Decryption error %d", handler.getDecryptionResult());
						}
						finally
						{
							Object[] handlerRef = {handler};
							SBUtils.freeAndNil(handlerRef);
							assertionE.setHandler(null);
						}

						assertion = (TElSAMLAssertionElement) assertionE;
					}
					catch (Exception exception)
					{
						reportError(749572, "Failed to decrypt the assertion: " + exception.getMessage(), true, false);
						result = TSBSAMLRequestProcessingResult.srprTransportError;
						setResponseStatus(400);

						return result;
					}
				}
				else
					assertion = (TElSAMLAssertionElement) response.getAssertion(0);

				if (FAssertionsOneTimeUseCache != null)
					if (FAssertionsOneTimeUseCache.find(assertion))
					{
						reportError(749594, "Duplicate response: rejecting", true, false);
						result = TSBSAMLRequestProcessingResult.srprTransportError;
						setResponseStatus(400);

						return result;
					}
					else
						FAssertionsOneTimeUseCache.add(assertion);

				if (FWantAssertionsSigned && assertion.getSignature() == null)
				{
					reportError(749579, "The configured policy requires assertions to be signed", true, false);
					result = TSBSAMLRequestProcessingResult.srprTransportError;
					setResponseStatus(401);

					return result;
				}

				TSBInteger.assign(1).fpcDeepCopy(userRes);

				if (FOnAssertionReceived.method.code != null)
					FOnAssertionReceived.invoke(
						this, decrypted, assertion.getSignature() != null, assertion, FRelayState, userRes);

				if (TSBInteger.equal(userRes, 3))
				{
					reportError(749582, "The user has rejected the assertion", true, false);
					result = TSBSAMLRequestProcessingResult.srprTransportError;
					setResponseStatus(400);

					return result;
				}

				if (assertion.getSubject() != null)
				{
					{
						int idKind = 1;
						int step = 0;
						while (idKind != step)
							switch (step)
							{
								default:
									if (assertion.getSubject().getID() instanceof TElSAMLNameIDElement)
									{
										idKind = 2;
										step = 2;
									}
									else
										step = 1;

									break;
							}

						if (idKind == 1)
						{
							if (assertion.getSubject().getID() instanceof TElSAMLEncryptedIDElement)
							{
								idKind = 3;
								step = 3;
							}

						}

						if (idKind == 2)
						{
							{
								TElSAMLNameIDElement nameID = new TElSAMLNameIDElement();
								nameID.assign(assertion.getSubject().getID());
								nameID.setXMLElement(null);
								FCurrentSession.setNameID(nameID);
							}
						}

					}
				}

				TElDumper nameIDDumper = SBDumper.Dumper;
				if (nameIDDumper != null && nameIDDumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
						"ProcessResponse", "FCurrentSession NameID: " + FCurrentSession.getNameID().getTextValue());
				int first = 0;
				int last = -1 + assertion.getStatementCount();
				if (first <= last)
				{
					{
						int i = first;
						do
						{
							if (assertion.getStatement(i) instanceof TElSAMLAuthnStatementElement)
							{
								TElSAMLAuthnStatementElement authnStatement = (TElSAMLAuthnStatementElement) assertion.getStatement(i);
								FCurrentSession.getSessionIndexes().add(authnStatement.getSessionIndex());
								TElDumper statementDumper = SBDumper.Dumper;
								if (statementDumper != null && statementDumper.getLevel().fpcOrdinal() != 0)
									SBDumper.Dumper.writeString(
										TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
										"TElSAMLServiceProvider", "ProcessResponse", "Added SessionIndex: " + authnStatement.getSessionIndex());
							}

						}
						while ((i++) != last);
					}
				}

				saveSessionState(FCurrentSession);
			}

		TSBBoolean.assign(true).fpcDeepCopy(handled);
		if (FOnResponseReceived.method.code != null)
			FOnResponseReceived.invoke(this, response, handled);

		if (TSBBoolean.not(handled))
		{
			reportError(749582, "The user has rejected the response", true, false);
			result = TSBSAMLRequestProcessingResult.srprTransportError;
			setResponseStatus(400);

			return result;
		}

		result = TSBSAMLRequestProcessingResult.srprSuccess;

		return result;
	}
}
