package obnorix.SAML.SP;

import support.ArrayHelper;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLAssertionConsumerServiceElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLEndpointType;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLIssuerElement;
import obnorix.SAML.TElSAMLKeyDescriptorElement;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLPOSTBinding;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLSPSSODescriptorElement;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLSingleLogoutServiceElement;
import obnorix.SAML.TSBSAMLDataType;
import obnorix.SAML.TSBSAMLSessionEvent;

/**
 * Service provider side of SAML. It keeps the assertion consumer service location and its
 * bindings, and flags for signing outgoing requests. Activity and incoming data are handed to
 * FHTTPSServer.
 */
public class TElSAMLServiceProvider extends TElSAMLBaseProvider {
	protected boolean FAllowWriting;
	protected TElCustomCertStorage FCertStorage;

	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElSAMLSPSession FCurrentSession;

	protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();

	protected TElMemoryStream FData = new TElMemoryStream();


	protected TElHTTPSServer FHTTPSServer;
	protected String FACS;
	protected short FPreferredIDPToSPBinding;
	protected short FACSBindings;
	protected boolean FSignAuthnRequests;
	protected boolean FSignArtifactResolveRequests;
	protected boolean FWantAssertionsSigned;

	public final void configureFromSPMetadata(TElSAMLMetadata metadata) {
		int i;
		TElSAMLSPSSODescriptorElement descriptor;
		// Everything is reset first, so a null metadata argument leaves the provider cleared
		// rather than unchanged.
		clear();
		if (metadata != null) {
			// Metadata is accepted only when the root is an entity descriptor holding exactly one
			// descriptor, and that descriptor is an SP SSO descriptor. Anything else raises
			// 749571.
			if ((metadata.getRootElement() instanceof TElSAMLEntityDescriptorElement) &&
				(((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getCount() == 1) &&
				(((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getItem(0) instanceof TElSAMLSPSSODescriptorElement)) {
				descriptor = (TElSAMLSPSSODescriptorElement) ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getItem(0);
			} else {
				descriptor = null;
			}

			if (descriptor == null) {
				reportError(749571, "The entity description was not found or is ambiguous", true, false);
				throw new EElSAMLSPError(749571, "The entity description was not found or is ambiguous");
			}

			// The flags are overwritten only when the attribute is present in the metadata.
			// Otherwise they keep the value left by clear().
			if (descriptor.getUseAuthnRequestsSigned()) {
				FSignAuthnRequests = descriptor.getAuthnRequestsSigned();
			}

			if (descriptor.getUseWantAssertionsSigned()) {
				FWantAssertionsSigned = descriptor.getWantAssertionsSigned();
			}

			// One storage is reused for every key. It is cleared before each extraction so
			// certificate 0 always comes from the current key. When several keys share a use, the
			// last one with a certificate wins.
			TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
			try {
				for (i = 0; i < descriptor.getKeyDescriptors().getCount(); i++) {
					if ((descriptor.getKeyDescriptors().getItem(i) instanceof TElSAMLKeyDescriptorElement)) {
						TElSAMLKeyDescriptorElement key = (TElSAMLKeyDescriptorElement) descriptor.getKeyDescriptors().getItem(i);
						// Keys whose use has ordinal 1 set the encryption certificate and ordinal
						// 2 the signing certificate. Keys with any other use are skipped.
						if (key.getUse().fpcOrdinal() == 1) {
							storage.clear();
							key.getKeyInfo().extractAllCertificates(storage);
							if (storage.getCount() > 0) {
								setEncryptionCertificate(storage.getCertificate(0));
							}
						} else if (key.getUse().fpcOrdinal() == 2) {
							storage.clear();
							key.getKeyInfo().extractAllCertificates(storage);
							if (storage.getCount() > 0) {
								setSigningCertificate(storage.getCertificate(0));
							}
						}
					}
				}
			} finally {
				// freeAndNil takes an array so it can nil the reference; storage is null after
				// this.
				Object[] tempVar = new Object[] {storage};
				SBUtils.freeAndNil(tempVar);
				storage = (TElMemoryCertStorage) tempVar[0];
			}

			FSLS = "";
			FSLSBindings = 0;
			for (i = 0; i < descriptor.getSingleLogoutServices().getCount(); i++) {
				if ((descriptor.getSingleLogoutServices().getItem(i) instanceof TElSAMLSingleLogoutServiceElement)) {
					TElSAMLEndpointType item = (TElSAMLSingleLogoutServiceElement) descriptor.getSingleLogoutServices().getItem(i);
					// The first endpoint fixes the location. Later endpoints count only when they
					// share it, and their bindings are added together. For example, two endpoints
					// at one location whose bindings convert to 8 and 16 give 24.
					if ((FSLS == null || FSLS.length() == 0) || (SBStrUtils.stringEquals(item.getLocation(), FSLS))) {
						FSLS = item.getLocation();
						short binding = TElSAMLBinding.strToBinding(item.getBinding());
						FSLSBindings += binding;
					}
				}
			}

			FACS = "";
			FACSBindings = 0;
			for (i = 0; i < descriptor.getAssertionConsumerServices().getCount(); i++) {
				if ((descriptor.getAssertionConsumerServices().getItem(i) instanceof TElSAMLAssertionConsumerServiceElement)) {
					TElSAMLAssertionConsumerServiceElement item = (TElSAMLAssertionConsumerServiceElement) descriptor.getAssertionConsumerServices().getItem(i);
					if ((FACS == null || FACS.length() == 0) || (SBStrUtils.stringEquals(item.getLocation(), FACS))) {
						FACS = item.getLocation();
						short binding = TElSAMLBinding.strToBinding(item.getBinding());
						FACSBindings += binding;
						// A default endpoint sets the preferred binding only if it shares the
						// first location. With no such endpoint, the value left by clear() stays.
						if (item.getIsDefault()) {
							FPreferredIDPToSPBinding = TElSAMLBinding.strToBinding(item.getBinding());
						}
					}
				}
			}

			FARS = "";
			for (i = 0; i < descriptor.getArtifactResolutionServices().getCount(); i++) {
				if ((descriptor.getArtifactResolutionServices().getItem(i) instanceof TElSAMLArtifactResolutionServiceElement)) {
					TElSAMLEndpointType item = (TElSAMLArtifactResolutionServiceElement) descriptor.getArtifactResolutionServices().getItem(i);
					if ((FARS == null || FARS.length() == 0) || (SBStrUtils.stringEquals(item.getLocation(), FARS))) {
						FARS = item.getLocation();
						short binding = TElSAMLBinding.strToBinding(item.getBinding());
						FARSBindings += binding;
					}
				}
			}

			// The cast holds because a non-null descriptor was only found under an entity
			// descriptor. The entity ID becomes the issuer base used by
			// createArtifactResolveRequest.
			FMetadataURL = ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getEntityID();
		}
	}

	public final TElSAMLArtifactResolveElement createArtifactResolveRequest(String artifact, String serviceLocation) {
		TElSAMLArtifactResolveElement result;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = getInternalObjectID();
			String[] line = new String[1];
			ArrayHelper.initStrings(line, 0);
			line[0] = "";
			ArrayHelper.concat("Artifact: ", artifact, line);
			dumper.writeString(level, objectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateArtifactResolveRequest", line[0]);
			dumper = SBDumper.Dumper;
			objectID = getInternalObjectID();
			line = new String[1];
			ArrayHelper.initStrings(line, 0);
			line[0] = "";
			ArrayHelper.concat("Location: ", serviceLocation, line);
			dumper.writeString(level, objectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateArtifactResolveRequest", line[0]);
		}

		result = new TElSAMLArtifactResolveElement();
		result.setVersion("2.0");
		result.setID(SBXMLSAMLCore.generateID());
		result.setIssueInstant(SBXMLSAMLCore.currentDateTime());
		result.setDestination(serviceLocation);
		result.setIssuer(new TElSAMLIssuerElement());
		// The issuer is built from FURL and the entity ID taken from metadata.
		result.getIssuer().setValue(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
		result.setArtifact(artifact);

		// The handler is given to doSignatureHandlerPrepared before it is attached, so it can
		// still be adjusted there.
		if (FSignArtifactResolveRequests) {
			TElSAMLSignatureHandler handler = new TElSAMLSignatureHandler();
			handler.setCertificate(FSigningCertificate);
			handler.setCertStorage(FCertStorage);
			handler.setCanonicalizationMethod((short) 3);
			doSignatureHandlerPrepared(handler, false);
			result.setHandler(handler);
			result.setSigned(true);
		}

		return result;
	}

	@Override
	public void dataAvailable() {
		FHTTPSServer.dataAvailable();
	}

	/**
	 * Returns 8 for redirect, 16 for POST, 2 for SOAP and 1 when none match. Only the redirect
	 * check looks at data or the request URL. POST and SOAP are detected from the body buffered in
	 * FData.
	 */
	public final short detectRequestBindingType(String data) {
		short result;
		TSBString protoName;

		protoName = new TSBString();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = getInternalObjectID();
			String[] line = new String[1];
			ArrayHelper.initStrings(line, 0);
			line[0] = "";
			ArrayHelper.concat("Data: ", data, line);
			dumper.writeString(level, objectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectRequestBindingType", line[0]);
		}
		// Empty data falls back to the current request URL, or to "" when there is no request.
		if ((data == null) || (data.length() <= 0)) {
			if (FCurrentRequest == null) {
				data = "";
			} else {
				data = FCurrentRequest.getURL();
			}
		}

		// 8 when the redirect detector accepts the data, 16 for POST, 2 for SOAP, 1 when none does
		if (TElSAMLRedirectBinding.detect(data, protoName).fpcOrdinal() == 1) {
			result = 8;
		} else {
			byte[] buf = SBXMLSAMLCore.streamToArray(FData);
			try {
				// The stream is rewound after copying so later readers of FData start at its
				// beginning.
				FData.setPosition(0L);
				if (TElSAMLPOSTBinding.detect(buf, protoName).fpcOrdinal() == 1) {
					result = 16;
				} else {
					// SOAP is detected on the body text, and data is overwritten with it here.
					data = SBUtils.stringOfBytes(buf);
					if (TElSAMLSOAPBinding.detect(data, protoName).fpcOrdinal() == 1) {
						result = 2;
					} else {
						result = 1;
					}
					String[] tempVar = new String[1];
					ArrayHelper.initStrings(tempVar, 0);
					tempVar[0] = data;
					SBUtils.releaseString(tempVar);
				}
			} finally {
				byte[][] tempVar2 = new byte[1][];
				ArrayHelper.initArrays(tempVar2, 0);
				tempVar2[0] = buf;
				SBUtils.releaseArray(tempVar2);
			}
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper2 = SBDumper.Dumper;
			TSBDumperDetailLevel level2 = TSBDumperDetailLevel.ddlDebug;
			String objectID2 = getInternalObjectID();
			String[] line2 = new String[1];
			ArrayHelper.initStrings(line2, 0);
			line2[0] = "";
			ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), line2);
			dumper2.writeString(level2, objectID2, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectRequestBindingType", line2[0]);
		}

		return result;
	}

	/**
	 * Returns 8 or 32 for the two redirect results, 16 for POST and 1 otherwise. SOAP is not
	 * checked here. A supplied data string is used both as the redirect source and, as UTF-8, as
	 * the POST body.
	 */
	public final short detectResponseBindingType(String data) {
		short result;
		TSBString protoName;
		TSBSAMLDataType dataType;
		byte[] message;
		String source;

		protoName = new TSBString();

		dataType = TSBSAMLDataType.sdtNone;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = getInternalObjectID();
			String[] line = new String[1];
			ArrayHelper.initStrings(line, 0);
			line[0] = "";
			ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), line);
			dumper.writeString(level, objectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectResponseBindingType", line[0]);
		}
		if ((data == null) || (data.length() <= 0)) {
			if (FCurrentRequest == null) {
				source = "";
			} else {
				source = FCurrentRequest.getURL();
			}
		} else {
			source = data;
		}

		dataType = TElSAMLRedirectBinding.detect(source, protoName);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper2 = SBDumper.Dumper;
			TSBDumperDetailLevel level2 = TSBDumperDetailLevel.ddlDebug;
			String objectID2 = getInternalObjectID();
			String[] line2 = new String[1];
			ArrayHelper.initStrings(line2, 0);
			line2[0] = "";
			ArrayHelper.concat("DataType: ", SBStrUtils.intToStr(dataType.fpcOrdinal()), line2);
			dumper2.writeString(level2, objectID2, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectResponseBindingType", line2[0]);
		}

		// These ordinals differ from the ones tested in detectRequestBindingType; the two checks
		// are not interchangeable.
		if (dataType.fpcOrdinal() == 2) {
			result = 8;
		} else if (dataType.fpcOrdinal() == 3) {
			result = 32;
		} else {
			if ((data == null) || (data.length() <= 0)) {
				message = SBXMLSAMLCore.streamToArray(FData);
			} else {
				message = SBStrUtils.strToUTF8(data);
			}
			try {
				// FData is rewound even when the body came from data instead of the stream.
				FData.setPosition(0L);
				dataType = TElSAMLPOSTBinding.detect(message, protoName);
			} finally {
				byte[][] tempVar2 = new byte[1][];
				ArrayHelper.initArrays(tempVar2, 0);
				tempVar2[0] = message;
				SBUtils.releaseArray(tempVar2);
			}

			if (dataType.fpcOrdinal() == 2) {
				result = 16;
			} else {
				result = 1;
				// Failure is reported but not thrown; callers get 1.
				reportError(749577, "Could not establish the binding type", true, false);

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					TElDumper dumper3 = SBDumper.Dumper;
					TSBDumperDetailLevel level3 = TSBDumperDetailLevel.ddlDebug;
					String objectID3 = getInternalObjectID();
					String[] line3 = new String[1];
					ArrayHelper.initStrings(line3, 0);
					line3[0] = "";
					ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), line3);
					dumper3.writeString(level3, objectID3, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectResponseBindingType", line3[0]);
				}
			}
		}

		return result;
	}

	/**
	 * Linear scan under the session manager lock. Returns the index of the first session whose
	 * SAML session equals s, or -1. Only a miss is logged.
	 */
	public final int findBySAMLSession(String s) {
		int result;
		int i;
		int c;
		TElSAMLSPSession session;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = getInternalObjectID();
			String[] line = new String[1];
			ArrayHelper.initStrings(line, 0);
			line[0] = "";
			ArrayHelper.concat("S: ", s, line);
			dumper.writeString(level, objectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "FindBySAMLSession", line[0]);
		}

		boolean found = false;
		result = -1;

		FSessionMgr.lock();
		try {
			c = FSessionMgr.getCount();
			i = 0;
			while (i < c) {
				session = (TElSAMLSPSession) FSessionMgr.getSession(i);
				if (SBStrUtils.stringEquals(s, session.getSAMLSession())) {
					result = i;
					found = true;
					break;
				}
				i++;
			}
		} finally {
			FSessionMgr.unlock();
		}

		if (!found) {
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper2 = SBDumper.Dumper;
				TSBDumperDetailLevel level2 = TSBDumperDetailLevel.ddlDebug;
				String objectID2 = getInternalObjectID();
				String[] line2 = new String[1];
				ArrayHelper.initStrings(line2, 0);
				line2[0] = "";
				ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), line2);
				dumper2.writeString(level2, objectID2, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "FindBySAMLSession", line2[0]);
			}
		}

		return result;
	}

	/**
	 * Returns null when nothing is found and autoCreate is false. An empty index skips lookup
	 * entirely. Only a newly created session becomes FCurrentSession.
	 */
	public final TElSAMLSession findSession(String index, boolean autoCreate) {
		TElSAMLSession result;
		TElSAMLSession session;
		TElSAMLSPSession sspSession = null;

		if ((index != null) && (index.length() > 0)) {
			session = FSessionMgr.find(index);

			if (session != null) {
				// A session stays valid up to and including its expiry instant. After that it is
				// destroyed and reloading from storage is tried.
				if (SBDateUtils.dateTimeCompare(SBDateUtils.utcNow(), session.getExpires()) <= 0) {
					sspSession = (TElSAMLSPSession) session;
				} else {
					destroySession(session);
				}
			}

			/* try to load the session from the main session storage */
			if (sspSession == null) {
				sspSession = retrieveSessionState(index);
				if (sspSession != null) {
					// A session restored from storage is registered so the next lookup finds it in
					// memory.
					FSessionMgr.add(sspSession);
				}
			}
		}

		/* no session found, create a new one */
		if ((sspSession == null) && autoCreate) {
			sspSession = new TElSAMLSPSession();
			sspSession.generate(FSessionTTL);
			if (FCurrentRequest != null) {
				sspSession.setURL(FCurrentRequest.getURL());
			}
			FSessionMgr.add(sspSession);
			// The session is made current before the stage change and the creation event.
			FCurrentSession = sspSession;
			changeSessionStage(TSBSAMLSPStage.spsStart);
			if (FOnSessionCreate.method.callback != null) {
				FOnSessionCreate.invoke(this, sspSession);
			}
			// The session is saved only after the creation event has run.
			saveSessionState(sspSession);
		}

		result = sspSession;

		return result;
	}

	@Override
	public boolean getActive() {
		return FHTTPSServer.getActive();
	}

	public boolean getAllowWriting() {
		return FAllowWriting;
	}

	public String getAssertionConsumerService() {
		return FACS;
	}

	public short getAssertionConsumerServiceBindings() {
		return FACSBindings;
	}

}
