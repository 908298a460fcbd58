/*
 * Keeps an identity provider's per-user SAML session state and converts it to and from an XML
 * document in its own namespace. That state covers the login, certificate, name identifier,
 * pending request IDs, stage and the service providers the user has dealt with. internalSave
 * writes an IdPSession root with one child per field, embedding certificate and provider metadata
 * bytes as base64, and internalLoad reads the same element names back, so a field added to one
 * method must be added to the other under the same name. Two dictionaries are kept:
 * FServiceProviders maps a key to provider metadata, and FSPData maps a provider's unique ID to
 * its session index. getSessionIndex and setSessionIndex reach FSPData through FLastSP, so FLastSP
 * must be set before either is called.
 */
package obnorix.SAML.IDP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLID;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLSession;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Adds IdP fields to the base session; the inherited FSession, FURL, FCookieSet, FRelayState,
 * FExpires, FUserData and FRequest are also saved and restored by this class.
 */
public class TElSAMLIDPSession extends TElSAMLSession {
	/**
	 * Binding kept as a short code; it is stored as text through TElSAMLBinding.bindingToStr and
	 * strToBinding.
	 */
	short FBinding;
	/**
	 * Owned by the session: it is released in Destroy, discardLoggedInStatus and setCertificate,
	 * and its presence alone makes getLoggedIn return true.
	 */
	TElX509Certificate FCertificate;
	/**
	 * Its getUniqueID value is the key that getSessionIndex and setSessionIndex use in FSPData.
	 */
	TElSAMLServiceProviderInfo FLastSP;
	TElSAMLID FNameID;
	String FLogin;
	String FResponseLocation;
	String FAuthnContextClassRef;
	String FNameIDPolicyFormat;
	String FNameIDPolicyIdentifier;
	/**
	 * Starts at idpsStart and is stored as text through the SBSAMLIdentityProvider stage
	 * conversions.
	 */
	TSBSAMLIDPStage FStage;
	boolean FSAMLCookieSet;
	/**
	 * Saved as decimal text; on load, empty or unparseable text becomes 0.
	 */
	int FLoginAttempts;
	boolean FIdPSSO;
	String FAuthnRequestID;
	String FLogoutRequestID;
	boolean FCustomAuthFlow;
	/**
	 * Maps a string key to a TElSAMLServiceProviderInfo, which may be null; internalSave writes
	 * the key into a SessionIndex child.
	 */
	TElDictionary FServiceProviders;
	/**
	 * Maps a provider unique ID to a TElSAMLSPData holding that provider's session index.
	 */
	TElDictionary FSPData;

	/**
	 * Restores the fields from text made by internalSave; null or empty input returns at once and
	 * leaves every field unchanged. The text is encoded to UTF-8 and parsed from a memory stream.
	 * A child missing from the XML gets the default passed to getChild, so absent strings become
	 * empty and absent flags false. Entries are added to the existing dictionaries rather than
	 * replacing them.
	 */
	@Override
	public void internalLoad(String data) {
		if ((data == null) || (data.length() == 0)) {
			return;
		}
		byte[] arr = SBStrUtils.strToUTF8(data);
		TElMemoryStream sm = new TElMemoryStream();
		try {
			sm.write(arr, 0, arr != null ? arr.length : 0);
			// Rewinds after writing so loadFromStream parses from the first byte instead of the
			// end.
			sm.setPosition(0L);
			TElXMLDOMDocument doc = new TElXMLDOMDocument();
			try {
				doc.loadFromStream(sm);
				// Only the root's local name is compared, so a root in another namespace with the
				// same name is accepted.
				if ((doc.getDocumentElement() == null) || (!doc.getDocumentElement().getLocalName().equals("IdPSession"))) {
					throw new EElSAMLIDPError(749569, "Bad session state");
				}
				FSession = getChild(doc.getDocumentElement(), "Session", "http://saml.obnorix.com/v24/idpsession", "");
				FURL = getChild(doc.getDocumentElement(), "URL", "http://saml.obnorix.com/v24/idpsession", "");
				FCookieSet = getBooleanChild(doc.getDocumentElement(), "CookieSet", "http://saml.obnorix.com/v24/idpsession", false);
				FRelayState = getChild(doc.getDocumentElement(), "RelayState", "http://saml.obnorix.com/v24/idpsession", "");
				FExpires = SBXMLUtils.xmlStringToDateTime(getChild(doc.getDocumentElement(), "Expires", "http://saml.obnorix.com/v24/idpsession", ""));
				FUserData = getChild(doc.getDocumentElement(), "Data", "http://saml.obnorix.com/v24/idpsession", "");
				// getObjectChild returns null when no Request child exists, and then FRequest and
				// FRequestDoc keep their current values.
				TElXMLDOMDocument dom = getObjectChild(doc.getDocumentElement(), "Request", "http://saml.obnorix.com/v24/idpsession");
				if (dom != null) {
					try {
						// getInstance picks the concrete request type from the document and
						// loadFromXML fills it; any failure in either becomes one "Bad request
						// document" error.
						FRequest = TElSAMLRequestAbstractType.getInstance(dom);
						FRequest.loadFromXML(dom.getDocumentElement());
					} catch (Throwable e) {
						throw new EElSAMLIDPError(749569, "Bad request document");
					}
					// The parsed document is kept rather than released, as the saved request doc
					// of the session.
					FRequestDoc = dom;
				}
				FSAMLCookieSet = getBooleanChild(doc.getDocumentElement(), "SamlCookieSet", "http://saml.obnorix.com/v24/idpsession", false);
				FAuthnRequestID = getChild(doc.getDocumentElement(), "AuthnRequestID", "http://saml.obnorix.com/v24/idpsession", "");
				FLogoutRequestID = getChild(doc.getDocumentElement(), "LogoutRequestID", "http://saml.obnorix.com/v24/idpsession", "");
				FLogin = getChild(doc.getDocumentElement(), "Login", "http://saml.obnorix.com/v24/idpsession", "");
				FResponseLocation = getChild(doc.getDocumentElement(), "ResponseLocation", "http://saml.obnorix.com/v24/idpsession", "");
				FBinding = TElSAMLBinding.strToBinding(getChild(doc.getDocumentElement(), "Binding", "http://saml.obnorix.com/v24/idpsession", ""));
				FAuthnContextClassRef = getChild(doc.getDocumentElement(), "AuthnContextClassRef", "http://saml.obnorix.com/v24/idpsession", "");
				FNameIDPolicyFormat = getChild(doc.getDocumentElement(), "NameIDPolicyFormat", "http://saml.obnorix.com/v24/idpsession", "");
				FNameIDPolicyIdentifier = getChild(doc.getDocumentElement(), "NameIDPolicyIdentifier", "http://saml.obnorix.com/v24/idpsession", "");
				// For example, "3" gives 3, while "" or "x" falls back to 0.
				FLoginAttempts = SBStrUtils.strToIntDef(getChild(doc.getDocumentElement(), "LoginAttempts", "http://saml.obnorix.com/v24/idpsession", ""), 0);
				FIdPSSO = getBooleanChild(doc.getDocumentElement(), "IdPSSO", "http://saml.obnorix.com/v24/idpsession", false);
				FStage = SBSAMLIdentityProvider.idPSessionStageStrToEnum(getChild(doc.getDocumentElement(), "Stage", "http://saml.obnorix.com/v24/idpsession", ""));
				FCustomAuthFlow = getBooleanChild(doc.getDocumentElement(), "CustomAuthFlow", "http://saml.obnorix.com/v24/idpsession", false);
				// The dom variable is reused for the name identifier; FNameID is assigned before
				// loading, so a failed loadFromXML still leaves the new object in the field.
				dom = getObjectChild(doc.getDocumentElement(), "NameID", "http://saml.obnorix.com/v24/idpsession");
				if (dom != null) {
					TElSAMLNameIDElement nameID = new TElSAMLNameIDElement();
					FNameID = nameID;
					try {
						nameID.loadFromXML(dom.getDocumentElement());
					} finally {
						// The temporary document is released in finally whether or not loading
						// succeeded.
						SBUtils.freeAndNil(new Object[] {dom});
					}
				}
				String certstr = getChild(doc.getDocumentElement(), "Certificate", "http://saml.obnorix.com/v24/idpsession", "");
				// The certificate is stored as base64 of the bytes saveToBuffer produced, and is
				// absent when no certificate was held.
				if ((certstr != null) && (certstr.length() > 0)) {
					byte[] buf = SBEncoding.base64DecodeArray(certstr);
					FCertificate = new TElX509Certificate(null);
					try {
						FCertificate.loadFromBuffer(buf, 0, buf != null ? buf.length : 0);
					} catch (Throwable e) {
						// The half-built certificate is released and the field reset from the
						// array slot before raising, so the session does not keep it.
						Object[] os = {FCertificate};
						SBUtils.freeAndNil(os);
						FCertificate = (TElX509Certificate) os[0];
						throw new EElSAMLIDPError(749569, "Bad certificate");
					}
				}
				TElXMLDOMElement list = (TElXMLDOMElement)(SBXMLSAMLCore.samlFindChildElement(doc.getDocumentElement(), "ServiceProviders", "http://saml.obnorix.com/v24/idpsession"));
				if (list != null) {
					// Walks every child node, skipping nodes that are not elements and elements
					// not named ServiceProvider.
					for (int i = 0, stop = list.getChildNodes().getLength() - 1; i <= stop; i++) {
						if (list.getChildNodes().getItem(i) instanceof TElXMLDOMElement) {
							if (!(((TElXMLDOMElement)list.getChildNodes().getItem(i)).getLocalName().equals("ServiceProvider"))) {
								continue;
							}
						}
						else {
							continue;
						}
						// The dictionary key is read from the SessionIndex child, matching where
						// internalSave writes the key.
						String providerID = getChild((TElXMLDOMElement)list.getChildNodes().getItem(i), "SessionIndex", "http://saml.obnorix.com/v24/idpsession", "");
						String providerData = getChild((TElXMLDOMElement)list.getChildNodes().getItem(i), "ServiceProvider", "http://saml.obnorix.com/v24/idpsession", "");
						TElSAMLServiceProviderInfo provider = null;
						if ((providerData != null) && (providerData.length() > 0)) {
							byte[] buf = SBEncoding.base64DecodeArray(providerData);
							provider = new TElSAMLServiceProviderInfo();
							TElMemoryStream ms = new TElMemoryStream();
							try {
								ms.write(buf, 0, buf != null ? buf.length : 0);
								ms.setPosition(0L);
								try {
									provider.loadMetadata(ms);
								} catch (Throwable e) {
									// A metadata parse failure is not raised. The provider is
									// reset from the released slot and the key is still added
									// below. An empty ServiceProvider child likewise adds the key
									// with a null value.
									Object[] os = {provider};
									SBUtils.freeAndNil(os);
									provider = (TElSAMLServiceProviderInfo) os[0];
								}
							} finally {
								SBUtils.freeAndNil(new Object[] {ms});
							}
						}
						FServiceProviders.add(providerID, provider);
					}
				}
				list = (TElXMLDOMElement)(SBXMLSAMLCore.samlFindChildElement(doc.getDocumentElement(), "SPData", "http://saml.obnorix.com/v24/idpsession"));
				if (list != null) {
					for (int i = 0, stop = list.getChildNodes().getLength() - 1; i <= stop; i++) {
						if (list.getChildNodes().getItem(i) instanceof TElXMLDOMElement) {
							if (!(((TElXMLDOMElement)list.getChildNodes().getItem(i)).getLocalName().equals("SPData"))) {
								continue;
							}
						}
						else {
							continue;
						}
						// Each SPData element becomes an FSPData entry keyed by EntityID; only the
						// session index is restored into the new TElSAMLSPData.
						String entityID = getChild((TElXMLDOMElement)list.getChildNodes().getItem(i), "EntityID", "http://saml.obnorix.com/v24/idpsession", "");
						String sessionIdx = getChild((TElXMLDOMElement)list.getChildNodes().getItem(i), "SessionIndex", "http://saml.obnorix.com/v24/idpsession", "");
						TElSAMLSPData info = new TElSAMLSPData();
						info.setSessionIndex(sessionIdx);
						FSPData.add(entityID, info);
					}
				}
				// certstr is reused to hold the base64 LastSP metadata; unlike list entries, a
				// failure here raises "Bad service provider record".
				certstr = getChild(doc.getDocumentElement(), "LastSP", "http://saml.obnorix.com/v24/idpsession", "");
				if ((certstr != null) && (certstr.length() > 0)) {
					byte[] buf = SBEncoding.base64DecodeArray(certstr);
					FLastSP = new TElSAMLServiceProviderInfo();
					try {
						TElMemoryStream ms = new TElMemoryStream();
						try {
							ms.write(buf, 0, buf != null ? buf.length : 0);
							ms.setPosition(0L);
							FLastSP.loadMetadata(ms);
						} finally {
							SBUtils.freeAndNil(new Object[] {ms});
						}
					} catch (Throwable e) {
						Object[] os = {FLastSP};
						SBUtils.freeAndNil(os);
						FLastSP = (TElSAMLServiceProviderInfo) os[0];
						throw new EElSAMLIDPError(749569, "Bad service provider record");
					}
				}
			} finally {
				// The document and then the stream are released in finally blocks, in reverse
				// order of creation, even when a parse error is thrown.
				SBUtils.freeAndNil(new Object[] {doc});
			}
		} finally {
			SBUtils.freeAndNil(new Object[] {sm});
		}
	}

	/**
	 * Gives the strings empty values and the stage idpsStart, and creates both dictionaries, which
	 * internalLoad adds to and Destroy releases.
	 */
	public TElSAMLIDPSession() {
		super();
		FLogin = SBStrUtils.EmptyString;
		FResponseLocation = SBStrUtils.EmptyString;
		FAuthnContextClassRef = SBStrUtils.EmptyString;
		FNameIDPolicyFormat = SBStrUtils.EmptyString;
		FNameIDPolicyIdentifier = SBStrUtils.EmptyString;
		FStage = TSBSAMLIDPStage.idpsStart;
		FSAMLCookieSet = false;
		FLoginAttempts = 0;
		FIdPSSO = false;
		FAuthnRequestID = "";
		FLogoutRequestID = "";
		FCustomAuthFlow = false;
		FServiceProviders = new TElDictionary();
		FSPData = new TElDictionary();
	}

	/**
	 * Releases the five string fields, the certificate, the name identifier and both dictionaries.
	 * Each freed field is reassigned from its array slot. super.Destroy runs last so the base
	 * class cleans up after this class.
	 */
	@Override
	public void Destroy() {
		{ String[] str = new String[1]; ArrayHelper.initStringAt(str, 0); str[0] = FLogin; SBUtils.releaseString(str); FLogin = str[0]; }
		{ String[] str = new String[1]; ArrayHelper.initStringAt(str, 0); str[0] = FResponseLocation; SBUtils.releaseString(str); FResponseLocation = str[0]; }
		{ String[] str = new String[1]; ArrayHelper.initStringAt(str, 0); str[0] = FAuthnContextClassRef; SBUtils.releaseString(str); FAuthnContextClassRef = str[0]; }
		{ String[] str = new String[1]; ArrayHelper.initStringAt(str, 0); str[0] = FNameIDPolicyFormat; SBUtils.releaseString(str); FNameIDPolicyFormat = str[0]; }
		{ String[] str = new String[1]; ArrayHelper.initStringAt(str, 0); str[0] = FNameIDPolicyIdentifier; SBUtils.releaseString(str); FNameIDPolicyIdentifier = str[0]; }
		if (FCertificate != null) {
			Object[] os = {FCertificate};
			SBUtils.freeAndNil(os);
			FCertificate = (TElX509Certificate) os[0];
		}
		if (FNameID != null) {
			Object[] os = {FNameID};
			SBUtils.freeAndNil(os);
			FNameID = (TElSAMLID) os[0];
		}
		Object[] os = {FServiceProviders};
		SBUtils.freeAndNil(os);
		FServiceProviders = (TElDictionary) os[0];
		Object[] os1 = {FSPData};
		SBUtils.freeAndNil(os1);
		FSPData = (TElDictionary) os1[0];
		super.Destroy();
	}

	/**
	 * The value may be null; internalSave then writes only the key for that entry.
	 */
	public final void addServiceProvider(String entityID, TElSAMLServiceProviderInfo info) {
		FServiceProviders.add(entityID, info);
	}

	/**
	 * Clears the login and releases the certificate, which are the two things getLoggedIn checks.
	 */
	public final void discardLoggedInStatus() {
		setLogin("");
		if (FCertificate != null) {
			Object[] os = {FCertificate};
			SBUtils.freeAndNil(os);
			FCertificate = (TElX509Certificate) os[0];
		}
	}

	public String getAuthnContextClassRef() {
		return FAuthnContextClassRef;
	}

	public String getAuthnRequestID() {
		return FAuthnRequestID;
	}

	public short getBinding() {
		return FBinding;
	}

	public TElX509Certificate getCertificate() {
		return FCertificate;
	}

	public boolean getCustomAuthFlow() {
		return FCustomAuthFlow;
	}

	public boolean getIdPSSO() {
		return FIdPSSO;
	}

	public TElSAMLServiceProviderInfo getLastSP() {
		return FLastSP;
	}

	/**
	 * True when the login is non-empty or a certificate is held; for example, an empty login with
	 * a certificate still counts as logged in.
	 */
	public final boolean getLoggedIn() {
		String login = getLogin();
		return ((login != null) && (login.length() > 0)) || (FCertificate != null);
	}

	public String getLogin() {
		return FLogin;
	}

	public int getLoginAttempts() {
		return FLoginAttempts;
	}

	public String getLogoutRequestID() {
		return FLogoutRequestID;
	}

	public TElSAMLID getNameID() {
		return FNameID;
	}

	public String getNameIDPolicyFormat() {
		return FNameIDPolicyFormat;
	}

	public String getNameIDPolicyIdentifier() {
		return FNameIDPolicyIdentifier;
	}

	public String getResponseLocation() {
		return FResponseLocation;
	}

	public boolean getSAMLCookieSet() {
		return FSAMLCookieSet;
	}

	public TElDictionary getServiceProviders() {
		return FServiceProviders;
	}

	/**
	 * Needs FLastSP set and an FSPData entry under its unique ID, otherwise it throws "Internal
	 * error"; setSessionIndex creates that entry.
	 */
	public final String getSessionIndex() {
		if (FLastSP == null) {
			throw new EElSAMLIDPError("Internal error");
		}
		String id = FLastSP.getUniqueID();
		TElSAMLSPData info = (TElSAMLSPData)(FSPData.getItem(id));
		if (info == null) {
			throw new EElSAMLIDPError("Internal error");
		}
		return info.getSessionIndex();
	}

	public TSBSAMLIDPStage getStage() {
		if (TSBSAMLIDPStage.idpsStart == TSBSAMLIDPStage.idpsStart) return FStage;
		else return FStage;
	}

	/**
	 * Serializes every field into a new document with BOM output turned off and returns the UTF-8
	 * text. One buffer is reused for the certificate bytes, each provider's metadata and the final
	 * document.
	 */
	@Override
	public String internalSave() {
		String result;
		byte[] buf = new byte[0];
		int size = 0;
		TElXMLDOMDocument doc = new TElXMLDOMDocument();
		try {
			doc.setWriteBOM(false);
			TElXMLDOMElement el = SBXMLSAMLCore.createElementNS(doc, "http://saml.obnorix.com/v24/idpsession", "IdPSession", "idps");
			doc.appendChild(el);
			addChild(el, "Session", "http://saml.obnorix.com/v24/idpsession", FSession);
			addChild(el, "URL", "http://saml.obnorix.com/v24/idpsession", FURL);
			addBooleanChild(el, "CookieSet", "http://saml.obnorix.com/v24/idpsession", FCookieSet);
			addChild(el, "RelayState", "http://saml.obnorix.com/v24/idpsession", FRelayState);
			addChild(el, "Expires", "http://saml.obnorix.com/v24/idpsession", SBXMLUtils.dateTimeToXMLString(FExpires));
			addObject(el, "Request", "http://saml.obnorix.com/v24/idpsession", FRequest);
			addChild(el, "Data", "http://saml.obnorix.com/v24/idpsession", FUserData);
			addChild(el, "Login", "http://saml.obnorix.com/v24/idpsession", FLogin);
			addChild(el, "ResponseLocation", "http://saml.obnorix.com/v24/idpsession", FResponseLocation);
			addChild(el, "Binding", "http://saml.obnorix.com/v24/idpsession", TElSAMLBinding.bindingToStr(FBinding));
			addBooleanChild(el, "SamlCookieSet", "http://saml.obnorix.com/v24/idpsession", FSAMLCookieSet);
			addObject(el, "NameID", "http://saml.obnorix.com/v24/idpsession", FNameID);
			addChild(el, "AuthnRequestID", "http://saml.obnorix.com/v24/idpsession", FAuthnRequestID);
			addChild(el, "LogoutRequestID", "http://saml.obnorix.com/v24/idpsession", FLogoutRequestID);
			addChild(el, "AuthnContextClassRef", "http://saml.obnorix.com/v24/idpsession", FAuthnContextClassRef);
			addChild(el, "NameIDPolicyFormat", "http://saml.obnorix.com/v24/idpsession", FNameIDPolicyFormat);
			addChild(el, "NameIDPolicyIdentifier", "http://saml.obnorix.com/v24/idpsession", FNameIDPolicyIdentifier);
			addChild(el, "LoginAttempts", "http://saml.obnorix.com/v24/idpsession", SBStrUtils.intToStr(FLoginAttempts));
			addBooleanChild(el, "IdPSSO", "http://saml.obnorix.com/v24/idpsession", FIdPSSO);
			addBooleanChild(el, "CustomAuthFlow", "http://saml.obnorix.com/v24/idpsession", FCustomAuthFlow);
			addChild(el, "Stage", "http://saml.obnorix.com/v24/idpsession", SBSAMLIdentityProvider.idPSessionStageEnumToStr(FStage));
			if (FCertificate != null) {
				// the first call reports the required size, the second one fills the buffer
				byte[][] certbuf = new byte[1][];
				ArrayHelper.initBytesAt(certbuf, 0);
				certbuf[0] = buf;
				int[] sz = new int[] {size};
				FCertificate.saveToBuffer(certbuf, sz);
				size = sz[0];
				// Grows the buffer to the size the first call reported so that the second call can
				// fill it.
				buf = (byte[]) ArrayHelper.resizeArray(certbuf[0], new byte[size], false, true);
				certbuf = new byte[1][];
				ArrayHelper.initBytesAt(certbuf, 0);
				certbuf[0] = buf;
				FCertificate.saveToBuffer(certbuf, sz);
				// Trims the buffer to the byte count the second call wrote before base64 encoding.
				buf = (byte[]) ArrayHelper.resizeArray(certbuf[0], new byte[sz[0]], false, true);
				addChild(el, "Certificate", "http://saml.obnorix.com/v24/idpsession", SBStrUtils.utf8ToStr(SBEncoding.base64EncodeBinary(buf, false)));
			}
			// The list element is written only when the dictionary has entries, and internalLoad
			// treats a missing list as empty.
			if (FServiceProviders.getCount() > 0) {
				TElXMLDOMElement list = addChild(el, "ServiceProviders", "http://saml.obnorix.com/v24/idpsession", "");
				for (int i = 0, stop = FServiceProviders.getCount() - 1; i <= stop; i++) {
					TElXMLDOMElement si = addChild(list, "ServiceProvider", "http://saml.obnorix.com/v24/idpsession", "");
					addChild(si, "SessionIndex", "http://saml.obnorix.com/v24/idpsession", FServiceProviders.getStringKeys(i));
					TElSAMLServiceProviderInfo info = (TElSAMLServiceProviderInfo)(FServiceProviders.getValues(i));
					// A null value leaves only the SessionIndex child, which internalLoad turns
					// back into a null entry.
					if (info == null) {
						continue;
					}
					TElMemoryStream sm = new TElMemoryStream();
					try {
						info.saveMetadata(sm);
						sm.setPosition(0L);
						// Sizes the buffer to the stream length so the read copies exactly the
						// metadata bytes and nothing left from earlier use.
						buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[(int)(sm.getSize())], false, true);
						sm.read(buf, 0, buf != null ? buf.length : 0);
						String spmetadata = SBStrUtils.utf8ToStr(SBEncoding.base64EncodeBinary(buf, false));
						addChild(si, "ServiceProvider", "http://saml.obnorix.com/v24/idpsession", spmetadata);
					} finally {
						SBUtils.freeAndNil(new Object[] {sm});
					}
				}
			}
			if (FSPData.getCount() > 0) {
				TElXMLDOMElement list = addChild(el, "SPData", "http://saml.obnorix.com/v24/idpsession", "");
				for (int i = 0, stop = FSPData.getCount() - 1; i <= stop; i++) {
					TElXMLDOMElement si = addChild(list, "SPData", "http://saml.obnorix.com/v24/idpsession", "");
					addChild(si, "EntityID", "http://saml.obnorix.com/v24/idpsession", FSPData.getStringKeys(i));
					// Each FSPData value is cast to TElSAMLSPData, and only its session index is
					// written.
					addChild(si, "SessionIndex", "http://saml.obnorix.com/v24/idpsession", ((TElSAMLSPData)(FSPData.getValues(i))).getSessionIndex());
				}
			}
			if (FLastSP != null) {
				TElMemoryStream sm = new TElMemoryStream();
				try {
					FLastSP.saveMetadata(sm);
					sm.setPosition(0L);
					buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[(int)(sm.getSize())], false, true);
					sm.read(buf, 0, buf != null ? buf.length : 0);
					String spmetadata = SBStrUtils.utf8ToStr(SBEncoding.base64EncodeBinary(buf, false));
					addChild(el, "LastSP", "http://saml.obnorix.com/v24/idpsession", spmetadata);
				} finally {
					SBUtils.freeAndNil(new Object[] {sm});
				}
			}
			// The whole document is written to a stream, and those bytes are decoded as UTF-8 into
			// the result that internalLoad re-encodes with strToUTF8.
			String str = "";
			TElMemoryStream sm = new TElMemoryStream();
			try {
				doc.saveToStream(sm);
				sm.setPosition(0L);
				buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[(int)(sm.getSize())], false, true);
				sm.read(buf, 0, buf != null ? buf.length : 0);
				str = SBStrUtils.utf8ToStr(buf);
			} finally {
				SBUtils.freeAndNil(new Object[] {sm});
			}
			result = str;
		} finally {
			SBUtils.freeAndNil(new Object[] {doc});
		}
		return result;
	}

	public final void removeServiceProvider(String entityID) {
		FServiceProviders.remove(entityID);
	}

	public void setAuthnContextClassRef(String value) {
		FAuthnContextClassRef = value;
	}

	public void setAuthnRequestID(String value) {
		FAuthnRequestID = value;
	}

	public void setBinding(short value) {
		FBinding = value;
	}

	/**
	 * Releases any certificate already held before storing the new one, which the session then
	 * owns until Destroy, discardLoggedInStatus or the next call.
	 */
	public final void setCertificate(TElX509Certificate value) {
		if (FCertificate != null) {
			Object[] os = {FCertificate};
			SBUtils.freeAndNil(os);
			FCertificate = (TElX509Certificate) os[0];
		}
		FCertificate = value;
	}

	public void setCustomAuthFlow(boolean value) {
		FCustomAuthFlow = value;
	}

	public void setIdPSSO(boolean value) {
		FIdPSSO = value;
	}

	/**
	 * Unlike setCertificate, the previous value is not released here.
	 */
	public void setLastSP(TElSAMLServiceProviderInfo value) {
		FLastSP = value;
	}

	public void setLogin(String value) {
		FLogin = value;
	}

	public void setLoginAttempts(int value) {
		FLoginAttempts = value;
	}

	public void setLogoutRequestID(String value) {
		FLogoutRequestID = value;
	}

	/**
	 * Replaces the reference without releasing the earlier name identifier.
	 */
	public void setNameID(TElSAMLID value) {
		FNameID = value;
	}

	public void setNameIDPolicyFormat(String value) {
		FNameIDPolicyFormat = value;
	}

	public void setNameIDPolicyIdentifier(String value) {
		FNameIDPolicyIdentifier = value;
	}

	public void setResponseLocation(String value) {
		FResponseLocation = value;
	}

	public void setSAMLCookieSet(boolean value) {
		FSAMLCookieSet = value;
	}

	/**
	 * Needs FLastSP, otherwise it throws "Internal error". It creates or updates the FSPData entry
	 * under FLastSP's unique ID. For example, the first call adds an entry with the value, and a
	 * later call overwrites that entry's index.
	 */
	public final void setSessionIndex(String value) {
		if (FLastSP == null) {
			throw new EElSAMLIDPError("Internal error");
		}
		String id = FLastSP.getUniqueID();
		TElSAMLSPData info = (TElSAMLSPData)(FSPData.getItem(id));
		if (info == null) {
			info = new TElSAMLSPData();
			info.setSessionIndex(value);
			FSPData.add(id, info);
		} else {
			info.setSessionIndex(value);
		}
		{ String[] str = new String[1]; ArrayHelper.initStringAt(str, 0); str[0] = id; SBUtils.releaseString(str); }
	}

	public void setStage(TSBSAMLIDPStage value) {
		FStage = value;
	}


	static {
		// Runs the typed-constant helper once when the class loads; the helper's body is empty.
		fpc_init_typed_consts_helper();
	}

	// initialization of typed constants
	public static void fpc_init_typed_consts_helper() {
	}

}
