/*
 * Models a SAML status response: it reads one from an XML DOM element, writes it back out, and
 * picks the concrete response subclass for an element name or a request object. loadFromXML checks
 * the element's local name against FElementName, clears earlier state, reads the ID, InResponseTo,
 * Version, IssueInstant, Destination and Consent attributes, then looks up the Issuer, Signature,
 * Extensions and Status children, of which only Status is mandatory. saveToXML writes the same
 * attributes and children, except the signature, and doAfterSave then lets the signature handler
 * sign the saved root. cleanup releases the owned strings and children and is shared by clear and
 * Destroy, while the Issuer, Extensions and Status setters free the previous child before storing
 * the new one.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXMLSignature;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLStatusResponseType extends TElSAMLElement
{
	
    
	/**
	 * Optional child; it stays null unless loadFromXML finds an Extensions element or
	 * setExtensions stores one, and saveToXML skips it while null.
	 */
	protected TElSAMLExtensionsElement FExtensions;
	
	/**
	 * Has no default and may be null; saveToXML writes the attribute only when it is neither null
	 * nor empty.
	 */
	protected String FDestination;
	
	/**
	 * Expected local name of the root element. loadFromXML rejects any element whose name differs,
	 * and saveToXML uses it as the name of the element it creates.
	 */
	protected String FElementName;
	
	protected String FID;
	
	/**
	 * Defaults to empty; saveToXML omits the InResponseTo attribute while the value is empty.
	 */
	protected String FInResponseTo = SBStrUtils.EmptyString;
	
	/**
	 * Starts as the UTC time at construction; loadFromXML replaces it from the required
	 * IssueInstant attribute.
	 */
	protected java.util.Date FIssueInstant = SBDateUtils.dateTimeUtcNow();
	
	protected TElSAMLIssuerElement FIssuer;
	
	/**
	 * Defaults to "2.0". cleanup does not release it, so a SAML 1.x response loaded without a
	 * Version attribute keeps the value already held, for example "2.0" on a fresh object.
	 */
	protected String FVersion = "2.0";
	
	protected TElSAMLStatusElement FStatus;
	
	protected TElXMLSignature FSignature;
	
	/**
	 * Set by loadFromXML when a Signature child exists, or by setSigned; doAfterSave signs only
	 * while it is true.
	 */
	protected boolean FSigned = false;

	
	protected String FConsent = SBStrUtils.EmptyString;

	
	/**
	 * Filled by the constructor with the four child names in the order Issuer, Signature,
	 * Extensions, Status.
	 */
	protected String[] FBaseElementNames;

	static
	{
		fpc_init_typed_consts_helper();
	}


	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// Trace output is built only when a dumper exists at a non-zero level and the element is
		// not null, so a null element reaches the check below without being dumped.
		TElDumper 
		_dbg_Dumper_1 = SBDumper.Dumper ;
		String 
		attributeID = "";
		if (_dbg_Dumper_1 != null && 
		_dbg_Dumper_1.getLevel().fpcOrdinal() != 0 && element != null)
		{
			String[] _ArrayTmp_dbg_Dumper_1 = new String[1];

			ArrayHelper.initArray(_ArrayTmp_dbg_Dumper_1 ,(int) 0);

			_ArrayTmp_dbg_Dumper_1[0] = "";
			// concat writes its result into slot 0 of the one-element array, which serves as an
			// out parameter.
			ArrayHelper.concat("Element: " 
			, element.getInnerXML(),_ArrayTmp_dbg_Dumper_1);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusResponseType", "LoadFromXML",
			_ArrayTmp_dbg_Dumper_1[0]);

		}
		if (element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		
		// For example, if FElementName is "LogoutResponse" and the element is named "Response",
		// the error 725009 reads "Invalid XML element.: the element name is Response, expected:
		// LogoutResponse".
		if (!(element.getLocalName().equals(FElementName)))
		{
			String[] _ArrayTmp_Utils_1 = new String[1];

			ArrayHelper.initArray(_ArrayTmp_Utils_1 ,(int) 0);

			_ArrayTmp_Utils_1[0] = "";
			String[] messageParts = new String[4];

			ArrayHelper.initArray(messageParts ,(int) 0);

			messageParts[0] = "Invalid XML element.: the element name is ";
			messageParts[1] = element.getLocalName();
			messageParts[2] = ", expected: ";
			messageParts[3] = FElementName;
			ArrayHelper.concatAll(_ArrayTmp_Utils_1 , messageParts);

			String temp = _ArrayTmp_Utils_1[0];
			throw new EElSAMLError(725009, temp) ;

		}
		// clear runs before any field is read, so the children and strings of an earlier load are
		// released and not mixed with the new ones.
		clear();
		FXMLElement = element;
		TElXMLDOMAttr att = (TElXMLDOMAttr) ((element.getAttributes().getNamedItem("ID")));
		// ID is required except under the SAML 1.0 or 1.1 protocol namespace. There substituteID
		// supplies the ID and writes the name of the attribute it used into the array, and that
		// name is later passed to the signature handler. For SAML 2.0 elements attributeID stays
		// "".
		if (att == null)
		{
			if (element.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.1:protocol") || element.getNamespaceURI()
				.equals("urn:oasis:names:tc:SAML:1.0:protocol"))
			{
				String[] _ArrayTmp_SBXMLSAMLProtocol_1 = new String[1];

				ArrayHelper.initArray(_ArrayTmp_SBXMLSAMLProtocol_1 ,(int) 0);

				_ArrayTmp_SBXMLSAMLProtocol_1[0] = "";
				FID = SBXMLSAMLProtocol.substituteID(element,_ArrayTmp_SBXMLSAMLProtocol_1);
				attributeID = _ArrayTmp_SBXMLSAMLProtocol_1[0];
			}
			else
				throw new EElSAMLError("Missing required attribute: ID");
		}
		else
			FID = att.getValue();
		att = (TElXMLDOMAttr) ((element.getAttributes().getNamedItem("InResponseTo")));
		if (att != null)
			FInResponseTo = att.getValue();
		att = (TElXMLDOMAttr) ((element.getAttributes().getNamedItem("Version")));
		// Only SAML 1.0 and 1.1 responses may leave out Version; in that case FVersion keeps its
		// current value.
		if (att == null)
		{
			if (element.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.1:protocol") || element.getNamespaceURI()
				.equals("urn:oasis:names:tc:SAML:1.0:protocol"))
			{
				// SAML 1.x responses may omit the Version attribute
			}
			else
				throw new EElSAMLError("Missing required attribute: Version");
		}
		else
			FVersion = att.getValue();
		att = (TElXMLDOMAttr) ((element.getAttributes().getNamedItem("IssueInstant")));
		// IssueInstant is required in every namespace, SAML 1.x included.
		if (att == null)
			throw new EElSAMLError("Missing required attribute: IssueInstant");
		else
			FIssueInstant = SBXMLUtils.xmlStringToDateTime(att.getValue());
		
		att = (TElXMLDOMAttr) ((element.getAttributes().getNamedItem("Destination")));
		if (att != null)
			FDestination = att.getValue();
		att = (TElXMLDOMAttr) ((element.getAttributes().getNamedItem("Consent")));
		if (att != null)
			FConsent = att.getValue();
		TElXMLDOMElement oasisElement;
		// Issuer is looked up in the SAML 2.0 assertion namespace, not the protocol namespace.
		oasisElement = SBXMLSAMLCore.samlFindChildElement(element,
			"Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (oasisElement != null)
		{
			FIssuer = new TElSAMLIssuerElement();
			FIssuer.loadFromXML(oasisElement);
		}
		oasisElement = SBXMLSAMLCore.samlFindChildElement(element,
			"Signature", "http://www.w3.org/2000/09/xmldsig#");
		if (oasisElement != null)
		{
			FSigned = true;
			FSignature = new TElXMLSignature();
			FSignature.loadFromXML(oasisElement);
			// setIDAttrName must run before unprotect so the handler locates the signed element by
			// the attribute name found above. Other handler types are skipped, and then the
			// signature is loaded but not processed.
			if (FHandler != null && FHandler instanceof TElSAMLSignatureHandler)
			{
				((TElSAMLSignatureHandler) FHandler).setIDAttrName(attributeID);
				FHandler.unprotect(element.getOwnerDocument(), element, new TElXMLDOMElement[1]);
			}
		}
		oasisElement = SBXMLSAMLCore.samlFindChildElement(element,
			"Extensions", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (oasisElement != null)
		{
			FExtensions = new TElSAMLExtensionsElement();
			FExtensions.loadFromXML(oasisElement);
		}
		// Status is tried in the SAML 2.0, then 1.1, then 1.0 protocol namespace, and the first
		// match wins. If none matches, the load fails with 725009 after the earlier fields have
		// already been filled.
		oasisElement = SBXMLSAMLCore.samlFindChildElement(element,
			"Status", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (oasisElement == null)
			oasisElement = SBXMLSAMLCore.samlFindChildElement(element,
				"Status", "urn:oasis:names:tc:SAML:1.1:protocol");
		if (oasisElement == null)
			oasisElement = SBXMLSAMLCore.samlFindChildElement(element,
				"Status", "urn:oasis:names:tc:SAML:1.0:protocol");
		if (oasisElement != null)
		{
			FStatus = new TElSAMLStatusElement();
			FStatus.loadFromXML(oasisElement);
		}
		else
			throw new EElSAMLError(725009, "Invalid XML element.: Status element not found") ;

	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter custom)
	{
		TElXMLDOMElement rootNode;
		
		TElDumper 
		_dbg_Dumper_1 = SBDumper.Dumper ;
		// The document is dumped before the root is created, so the trace shows the document as it
		// was on entry.
		if (_dbg_Dumper_1 != null && 
		_dbg_Dumper_1.getLevel().fpcOrdinal() != 0 && doc != null)
		{
			String[] _ArrayTmp_dbg_Dumper_1 = new String[1];

			ArrayHelper.initArray(_ArrayTmp_dbg_Dumper_1 ,(int) 0);

			_ArrayTmp_dbg_Dumper_1[0] = "";
			ArrayHelper.concat("Document: " 
			, doc.getInnerXML(),_ArrayTmp_dbg_Dumper_1);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusResponseType", "SaveToXML",
			_ArrayTmp_dbg_Dumper_1[0]);

		}
		// The root is always created in the SAML 2.0 protocol namespace with FCustomPrefix, even
		// when the object was loaded from a SAML 1.x element.
		rootNode = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:protocol", FElementName, FCustomPrefix);
		
		// ID, Version and IssueInstant are always written; IssueInstant is formatted by
		// dateTimeToString.
		rootNode.setAttribute("ID", FID);
		rootNode.setAttribute("Version", FVersion);
		rootNode.setAttribute("IssueInstant", SBXMLSAMLCore.dateTimeToString(FIssueInstant));
		if (!FInResponseTo.equals(SBStrUtils.EmptyString))
			rootNode.setAttribute("InResponseTo", FInResponseTo);
		if (FDestination != null && !FDestination.equals(SBStrUtils.EmptyString))
			rootNode.setAttribute("Destination", FDestination);
		if (!FConsent.equals(SBStrUtils.EmptyString))
			rootNode.setAttribute("Consent", FConsent);
		// Children are appended in the order Issuer, Extensions, Status. The signature is not
		// written here; doAfterSave hands it to the handler after saving.
		if (FIssuer != null)
		{
			rootNode.appendChild(FIssuer.saveToXML(doc, custom));
		}
		if (FExtensions != null)
		{
			rootNode.appendChild(FExtensions.saveToXML(doc, custom));
		}
		// FStatus is dereferenced without a null check, so a Status must be loaded or set before
		// saving.
		rootNode.appendChild(FStatus.saveToXML(doc, custom));
		
		TElDumper 
		_dbg_Dumper_2 = SBDumper.Dumper ;
		if (_dbg_Dumper_2 != null && 
		_dbg_Dumper_2.getLevel().fpcOrdinal() != 0)
		{
			String[] _ArrayTmp_dbg_Dumper_2 = new String[1];

			ArrayHelper.initArray(_ArrayTmp_dbg_Dumper_2 ,(int) 0);

			_ArrayTmp_dbg_Dumper_2[0] = "";
			ArrayHelper.concat("Result: " , 
			rootNode.getInnerXML() ,_ArrayTmp_dbg_Dumper_2);


			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusResponseType", "SaveToXML",
			_ArrayTmp_dbg_Dumper_2[0]);

		}
		return rootNode;
	}

	
	public TElSAMLStatusResponseType()
	{
		String[] newNames = new String[4];
		ArrayHelper.initArray(newNames ,(int) 0);
		// resizeArray sizes the array to four slots before the names are filled in by index.
		FBaseElementNames = (String[]) ArrayHelper.resizeArray(FBaseElementNames , newNames , false , true);
		FBaseElementNames[0] = "Issuer";
		FBaseElementNames[1] = "Signature";
		FBaseElementNames[2] = "Extensions";
		FBaseElementNames[3] = "Status";
	}

	/**
	 * Each string is wrapped in a one-element array so releaseString can replace the reference,
	 * and the result is copied back. freeAndNil does the same for the owned children. FVersion is
	 * left alone, so clear keeps it and only Destroy releases it.
	 */
	private void cleanup()
	{

		String[] temp_FID = new String[] {FID}; 
		SBUtils.releaseString(temp_FID);
		FID = temp_FID[0];
		String[] temp_FInResponseTo = new String[] {FInResponseTo}; 
		SBUtils.releaseString(temp_FInResponseTo);
		FInResponseTo = temp_FInResponseTo[0];
		String[] temp_FDestination = new String[] {FDestination}; 
		SBUtils.releaseString(temp_FDestination);
		FDestination = temp_FDestination[0];
		String[] temp_FConsent = new String[] {FConsent}; 
		SBUtils.releaseString(temp_FConsent);
		FConsent = temp_FConsent[0];
		Object[] temp_FIssuer = new Object[] {FIssuer}; 
		SBUtils.freeAndNil(temp_FIssuer);
		FIssuer = (TElSAMLIssuerElement) temp_FIssuer[0];
		Object[] temp_FSignature = new Object[] {FSignature}; 
		SBUtils.freeAndNil(temp_FSignature);
		FSignature = (TElXMLSignature) temp_FSignature[0];
		Object[] temp_FExtensions = new Object[] {FExtensions}; 
		SBUtils.freeAndNil(temp_FExtensions);
		FExtensions = (TElSAMLExtensionsElement) temp_FExtensions[0];
		Object[] temp_FStatus = new Object[] {FStatus}; 
		SBUtils.freeAndNil(temp_FStatus);
		FStatus = (TElSAMLStatusElement) temp_FStatus[0];
		// Consent is set back to empty after being released, and the signed flag is reset so that
		// doAfterSave signs nothing until it is set again.
		FConsent = SBStrUtils.EmptyString;
		FSigned = false;

	}
	/**
	 * Maps a root element name to the subclass that parses it. For example, "ArtifactResponse"
	 * yields a TElSAMLArtifactResponseElement, and any name outside the five listed throws "Wrong
	 * response name".
	 */
	public static TElSAMLStatusResponseType createByName(Class rtResultClass, String ElementName)
	{
		TElSAMLStatusResponseType result;
		
		TElDumper 
		_dbg_Dumper_1 = SBDumper.Dumper ;
		if (_dbg_Dumper_1 != null && 
		_dbg_Dumper_1.getLevel().fpcOrdinal() != 0)
		{
			String[] _ArrayTmp_dbg_Dumper_1 = new String[1];

			ArrayHelper.initArray(_ArrayTmp_dbg_Dumper_1 ,(int) 0);

			_ArrayTmp_dbg_Dumper_1[0] = "";
			ArrayHelper.concat("Name: " , 
			ElementName ,_ArrayTmp_dbg_Dumper_1);


			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusResponseType", "CreateByName",
			_ArrayTmp_dbg_Dumper_1[0]);

		}
		if (SBStrUtils.stringEquals(ElementName, "Response"))
			result = new TElSAMLResponseElement();
		else
			if (SBStrUtils.stringEquals(ElementName, "LogoutResponse"))
				result = new TElSAMLLogoutResponseElement();
			else
				if (SBStrUtils.stringEquals(ElementName, "ArtifactResponse"))
					result = new TElSAMLArtifactResponseElement();
				else
					if (SBStrUtils.stringEquals(ElementName, "ManageNameIDResponse"))
						result = new TElSAMLManageNameIDResponseElement();
					else
						if (SBStrUtils.stringEquals(ElementName, "NameIDMappingResponse"))
							result = new TElSAMLNameIDMappingResponseElement();
						else
							throw new EElSAMLError("Wrong response name");
		return result;
	}

	
	/**
	 * Builds the response type that answers a request. The assertion-ID request, the subject,
	 * authentication, attribute and authorization-decision queries, and the authentication request
	 * all map to TElSAMLResponseElement; the logout, artifact-resolve, manage-name-ID and
	 * name-ID-mapping requests map to their matching responses. A null or unlisted request fails
	 * every instanceof test and throws "Wrong request type".
	 */
	public static TElSAMLStatusResponseType createByRequest(Class rtResultClass, 
	TElSAMLRequestAbstractType request)
	{
		TElSAMLStatusResponseType result;
		
		if (request instanceof TElSAMLAssertionIDRequestElement)
			result = new TElSAMLResponseElement();
		else
			if (request instanceof TElSAMLSubjectQueryElement)
				result = new TElSAMLResponseElement();
			else
				if (request instanceof TElSAMLAuthnQueryElement)
					result = new TElSAMLResponseElement();
				else
					if (request instanceof TElSAMLAttributeQueryElement)
						result = new TElSAMLResponseElement();
					else
						if (request instanceof TElSAMLAuthzDecisionQueryElement)
							result = new TElSAMLResponseElement();
						else
							if (request instanceof TElSAMLAuthnRequestElement)
								result = new TElSAMLResponseElement();
							else
								if (request instanceof TElSAMLLogoutRequestElement)
									result = new TElSAMLLogoutResponseElement();
								else
									if (request instanceof TElSAMLArtifactResolveElement)
										result = new TElSAMLArtifactResponseElement();
									else
										if (request instanceof TElSAMLManageNameIDRequestElement)
											result = new TElSAMLManageNameIDResponseElement();
										else
											if (request instanceof TElSAMLNameIDMappingRequestElement)
												result = new TElSAMLNameIDMappingResponseElement();
											else
												throw new EElSAMLError("Wrong request type");
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{

	}		

	/**
	 * cleanup runs first, then FVersion, the one string cleanup skips, is released before the base
	 * class tears down.
	 */
	@Override
	public void Destroy()
	{
		cleanup();
		String[] temp_FVersion = new String[] {FVersion}; 
		SBUtils.releaseString(temp_FVersion);
		FVersion = temp_FVersion[0];
		super.Destroy();
	}

	/**
	 * cleanup releases this class's own state before the base class clears its part; FVersion
	 * survives.
	 */
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}
	
	/**
	 * Meant to run after saveToXML with the document and the root it returned. Signing happens
	 * only when FSigned is true and the handler is a TElSAMLSignatureHandler; otherwise the call
	 * does nothing.
	 */
	public final void doAfterSave(TElXMLDOMDocument doc, TElXMLDOMElement root)
	{
		if (FSigned)
		{
			if (FHandler != null && FHandler instanceof TElSAMLSignatureHandler)
				FHandler.protect(doc, root);
		}
	}

	
	public String getConsent() {
		return FConsent;
	}

	public String getDestination() {
		return FDestination;
	}

	public String getElementName() {
		return FElementName;
	}

	public TElSAMLExtensionsElement getExtensions()
	{
		return FExtensions;
	}

	public String getID() {
		return FID;
	}

	public String getInResponseTo() {
		return FInResponseTo;
	}

	public java.util.Date getIssueInstant() {
		return FIssueInstant;
	}

	public TElSAMLIssuerElement getIssuer()
	{
		return FIssuer;
	}

	public TElXMLSignature getSignature()
	{
		return FSignature;
	}

	public boolean getSigned() {
		return FSigned;
	}

	public TElSAMLStatusElement getStatus()
	{
		return FStatus;
	}

	public String getVersion() {
		return FVersion;
	}

	public void setConsent(String newConsent)
	{
		FConsent = newConsent;
	}

	public void setDestination(String newDestination)
	{
		FDestination = newDestination;
	}

	public void setElementName(String newElementName)
	{
		FElementName = newElementName;
	}

	/**
	 * Frees the current extensions object before storing the new one, so the object takes
	 * ownership of newExtensions; null removes the child from later saves.
	 */
	public final void setExtensions(TElSAMLExtensionsElement newExtensions)
	{
		
		if (FExtensions != null)
        {
			Object[] temp_FExtensions = new Object[] {FExtensions}; 
			SBUtils.freeAndNil(temp_FExtensions);
			FExtensions = (TElSAMLExtensionsElement) temp_FExtensions[0];
        }
		FExtensions = newExtensions;
	}

	public void setID(String newID)
	{
		FID = newID;
	}

	public void setInResponseTo(String newInResponseTo)
	{
		FInResponseTo = newInResponseTo;
	}

	public void setIssueInstant(java.util.Date newIssueInstant) {
		FIssueInstant = newIssueInstant;
	}

	/**
	 * Frees the current issuer before storing the new one, so the object owns newIssuer; passing
	 * null makes saveToXML skip the Issuer element.
	 */
	public final void setIssuer(TElSAMLIssuerElement newIssuer)
	{
		
		if (FIssuer != null)
		{
			Object[] temp_FIssuer = new Object[] {FIssuer}; 
			SBUtils.freeAndNil(temp_FIssuer);
			FIssuer = (TElSAMLIssuerElement) temp_FIssuer[0];
        }
		FIssuer = newIssuer;
	}

	/**
	 * Only controls whether doAfterSave signs; it does not attach or remove FSignature.
	 */
	public void setSigned(boolean newSigned) {
		FSigned = newSigned;
	}

	/**
	 * Frees the current status before storing the new one. Setting null leaves saveToXML unable to
	 * append the required Status child.
	 */
	public final void setStatus(TElSAMLStatusElement newStatus)
	{
		
		if (FStatus != null)
		{
			Object[] temp_FStatus = new Object[] {FStatus}; 
			SBUtils.freeAndNil(temp_FStatus);
			FStatus = (TElSAMLStatusElement) temp_FStatus[0];
        }
		FStatus = newStatus;
	}

	public void setVersion(String newVersion)
	{
		FVersion = newVersion;
	}


}
