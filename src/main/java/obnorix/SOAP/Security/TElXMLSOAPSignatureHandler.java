/*
 * Signs and loads SOAP messages whose XML signature sits inside a SOAP-SEC:Signature element in
 * the envelope header. Each sign overload first builds that wrapper from the stored actor,
 * mustUnderstand and id values. It then hands the wrapper to the base handler to sign into, and
 * detaches it again if signing throws. The initiateAsyncSign overloads run the same sign calls
 * between beginAsyncOperation and endAsyncOperation. loadFromXML unwraps an incoming wrapper and
 * leaves FXMLElement pointing at the wrapper, so that after calculation the getters and setters
 * read and edit its attributes rather than the fields. Overloads that take a caller-chosen element
 * are rejected.
 */
package obnorix.SOAP.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.DC.TElDCParameters;
import obnorix.SOAP.EElXMLSOAPSecurityError;
import obnorix.SOAP.SBXMLSOAPCore;
import obnorix.SOAP.TElXMLSOAPBaseSignatureHandler;
import obnorix.SOAP.TElXMLSOAPMessage;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXMLC14NTransform;
import obnorix.XML.Security.TElXMLKeyInfoData;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPSignatureHandler extends TElXMLSOAPBaseSignatureHandler {
	/**
	 * Actor value written onto the wrapper when it is created; while FCalculated is false,
	 * getActor and setActor use this field instead of the DOM.
	 */
	protected String FActor;
	
	/**
	 * Value for the unqualified id attribute on the wrapper; an empty value means no id attribute
	 * is written.
	 */
	protected String FID;
	
	/**
	 * mustUnderstand value for the wrapper, in the envelope's namespace; an empty value means no
	 * such attribute is written.
	 */
	protected String FMustUnderstand;
	
	/**
	 * Empty actor and id mean neither attribute is emitted, while mustUnderstand defaults to "1"
	 * so it is emitted unless cleared.
	 */
	public TElXMLSOAPSignatureHandler() {
		super();
		FID = FActor = SBXMLDefs.EmptyXMLString;
		FMustUnderstand = "1";
	}
	
	public TElXMLSOAPSignatureHandler(TSBBaseObject owner) {
		super(owner);
		FID = FActor = SBXMLDefs.EmptyXMLString;
		FMustUnderstand = "1";
	}
	
	/**
	 * These defaults are null storage, compactContent false, reValidateChain false and
	 * keyUsageFlags 0, unlike the one-argument overloads, which end with true, true and 8.
	 */
	public final TElDCAsyncState initiateAsyncSign() {
		return initiateAsyncSign((TElCustomCertStorage)null, false, false, (short)0);
	}
	
	/**
	 * Fills in compactContent true, then chains on to reValidateChain true and keyUsageFlags 8.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage aCustomCertStorage) {
		return initiateAsyncSign(aCustomCertStorage, true);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage aCustomCertStorage,
						boolean compactContent) {
		return initiateAsyncSign(aCustomCertStorage, compactContent, true, (short)8);
	}
	
	/**
	 * endAsyncOperation runs on the failure path as well, so a throwing sign does not leave the
	 * handler inside an async operation; the original throwable is rethrown unchanged.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage aCustomCertStorage, boolean compactContent,
						boolean reValidateChain, short keyUsageFlags) {
		beginAsyncOperation(null, SBUtils.emptyArray());
		try {
			sign(aCustomCertStorage, compactContent, reValidateChain, keyUsageFlags);
		}
		catch (java.lang.Throwable e) {
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	/**
	 * Same bracket as the overload without a label, but the caller's labelID is passed to
	 * beginAsyncOperation instead of an empty array.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage aCustomCertStorage, boolean compactContent,
						boolean reValidateChain, short keyUsageFlags, byte[] labelID) {
		beginAsyncOperation(null, labelID);
		try {
			sign(aCustomCertStorage, compactContent, reValidateChain, keyUsageFlags);
		}
		catch (java.lang.Throwable e) {
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	/**
	 * Defaults match the parameterless overload: null storage, false, false, 0.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters) {
		return initiateAsyncSign(aParameters, (TElCustomCertStorage)null, false, false, (short)0);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElCustomCertStorage aCustomCertStorage) {
		return initiateAsyncSign(aParameters, aCustomCertStorage, true);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElCustomCertStorage aCustomCertStorage,
						boolean compactContent) {
		return initiateAsyncSign(aParameters, aCustomCertStorage, compactContent, true, (short)8);
	}
	
	/**
	 * Passes the caller's DC parameters to beginAsyncOperation; the signing itself still goes
	 * through the storage-based sign, which builds the SOAP-SEC wrapper.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElCustomCertStorage aCustomCertStorage,
						boolean compactContent, boolean reValidateChain, short keyUsageFlags) {
		beginAsyncOperation(aParameters, SBUtils.emptyArray());
		try {
			sign(aCustomCertStorage, compactContent, reValidateChain, keyUsageFlags);
		}
		catch (java.lang.Throwable e) {
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElCustomCertStorage aCustomCertStorage,
						boolean compactContent, boolean reValidateChain, short keyUsageFlags, byte[] labelID) {
		beginAsyncOperation(aParameters, labelID);
		try {
			sign(aCustomCertStorage, compactContent, reValidateChain, keyUsageFlags);
		}
		catch (java.lang.Throwable e) {
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	/**
	 * Chains to compactContent true, then to reValidateChain true and keyUsageFlags 8.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElX509Certificate aCertificate) {
		return initiateAsyncSign(aParameters, aCertificate, true);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElX509Certificate aCertificate,
						boolean compactContent) {
		return initiateAsyncSign(aParameters, aCertificate, compactContent, true, (short)8);
	}
	
	/**
	 * Certificate variant of the begin/sign/end bracket, ending with the same cleanup on failure.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElX509Certificate aCertificate,
						boolean compactContent, boolean reValidateChain, short keyUsageFlags) {
		beginAsyncOperation(aParameters, SBUtils.emptyArray());
		try {
			sign(aCertificate, compactContent, reValidateChain, keyUsageFlags);
		}
		catch (java.lang.Throwable e) {
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElX509Certificate aCertificate,
						boolean compactContent, boolean reValidateChain, short keyUsageFlags, byte[] labelID) {
		beginAsyncOperation(aParameters, labelID);
		try {
			sign(aCertificate, compactContent, reValidateChain, keyUsageFlags);
		}
		catch (java.lang.Throwable e) {
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	/**
	 * Key-info variant: the caller's generateObjectsMask and reValidateChain go straight to the
	 * key-info sign.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElXMLKeyInfoData aKeyInfoData,
						short generateObjectsMask, boolean reValidateChain) {
		beginAsyncOperation(aParameters, SBUtils.emptyArray());
		try {
			sign(aKeyInfoData, generateObjectsMask, reValidateChain);
		}
		catch (java.lang.Throwable e) {
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElXMLKeyInfoData aKeyInfoData,
						short generateObjectsMask, boolean reValidateChain, byte[] labelID) {
		beginAsyncOperation(aParameters, labelID);
		try {
			sign(aKeyInfoData, generateObjectsMask, reValidateChain);
		}
		catch (java.lang.Throwable e) {
			endAsyncOperation();
			throw e;
		}
		return endAsyncOperation();
	}
	
	/**
	 * This handler always creates its own wrapper element, so each overload that names a target
	 * element throws error 729612.
	 */
	@Override
	public TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElXMLDOMElement aElement,
						TElCustomCertStorage aCustomCertStorage, boolean compactContent, boolean reValidateChain, short keyUsageFlags) {
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	@Override
	public TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElXMLDOMElement aElement,
						TElX509Certificate aCertificate, boolean compactContent, boolean reValidateChain, short keyUsageFlags) {
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	/**
	 * Passes null DC parameters, so beginAsyncOperation gets no parameters.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate aCertificate, boolean compactContent) {
		return initiateAsyncSign((TElDCParameters)null, aCertificate, compactContent);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate aCertificate) {
		return initiateAsyncSign((TElDCParameters)null, aCertificate);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate aCertificate, boolean compactContent,
						boolean reValidateChain, short keyUsageFlags) {
		return initiateAsyncSign((TElDCParameters)null, aCertificate, compactContent, reValidateChain, keyUsageFlags);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate aCertificate, boolean compactContent,
						boolean reValidateChain, short keyUsageFlags, byte[] labelID) {
		return initiateAsyncSign((TElDCParameters)null, aCertificate, compactContent, reValidateChain, keyUsageFlags, labelID);
	}
	
	@Override
	public TElDCAsyncState initiateAsyncSign(TElDCParameters aParameters, TElXMLDOMElement aElement,
						TElXMLKeyInfoData aKeyInfoData, short generateObjectsMask, boolean reValidateChain) {
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	/**
	 * Null DC parameters with the caller's label; it reaches the labelled key-info bracket.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData aKeyInfoData, short generateObjectsMask, boolean reValidateChain, byte[] labelID) {
		return initiateAsyncSign((TElDCParameters)null, aKeyInfoData, generateObjectsMask, reValidateChain, labelID);
	}
	
	public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData aKeyInfoData, short generateObjectsMask, boolean reValidateChain) {
		return initiateAsyncSign((TElDCParameters)null, aKeyInfoData, generateObjectsMask, reValidateChain);
	}
	
	/**
	 * Element-taking async overloads are rejected with the same 729612 error as the synchronous
	 * ones.
	 */
	@Override
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement aElement, TElCustomCertStorage aCustomCertStorage,
						boolean compactContent, boolean reValidateChain, short keyUsageFlags) {
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	@Override
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement aElement, TElX509Certificate aCertificate,
						boolean compactContent, boolean reValidateChain, short keyUsageFlags) {
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	@Override
	public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement aElement, TElXMLKeyInfoData aKeyInfoData,
						short generateObjectsMask, boolean reValidateChain) {
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	/**
	 * Accepts either the SOAP-SEC wrapper or the signature element itself; a null element fails
	 * with error 725003 before anything is loaded.
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement aElement, TElXMLSOAPMessage aMessage) {
		if (aElement == null) {
			throw new EElXMLSOAPSecurityError(725003, "No XML element available.");
		}
		else {
			// A SOAP-SEC:Signature wrapper is given: step into it to reach the inner signature
			if (aElement.getLocalName().equals("Signature") && aElement.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/security/2000-12")) {
				// Scans the wrapper's children for the signature inside it.
				TElXMLDOMNode lChild;
				lChild = aElement.getFirstChild();
				// The scan stops at the first child that is an element node (type 1), has local
				// name Signature, or is in the XML-DSig namespace; if no child qualifies, lChild
				// ends as null.
				while (!((lChild == null) || (lChild.getNodeType() == 1) || (lChild.getLocalName().equals("Signature")) || (lChild.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#")))) {
					lChild = lChild.getNextSibling();
				}
				// With no matching child, aElement stays the wrapper and the base handler loads it
				// as given.
				if (lChild != null) {
					aElement = (TElXMLDOMElement)lChild;
				}
			}
		}
		super.loadFromXML(aElement, aMessage);
		// After the base load, FXMLElement moves up to its parent element whenever there is one,
		// so later attribute reads and writes act on the SOAP-SEC wrapper.
		if ((FXMLElement != null) && (FXMLElement.getParentNode() instanceof TElXMLDOMElement)) {
			FXMLElement = (TElXMLDOMElement)FXMLElement.getParentNode();
		}
	}
	
	public final void sign(TElCustomCertStorage aCustomCertStorage) {
		sign(aCustomCertStorage, true);
	}
	
	public final void sign(TElCustomCertStorage aCustomCertStorage, boolean compactContent) {
		sign(aCustomCertStorage, compactContent, true, (short)8);
	}
	
	/**
	 * The wrapper is appended to the header before the base handler signs into it; on any
	 * throwable it is removed from its parent so the header is not left holding an unsigned
	 * wrapper, then the error is rethrown.
	 */
	public final void sign(TElCustomCertStorage aCustomCertStorage, boolean compactContent,
						boolean reValidateChain, short keyUsageFlags) {
		TElXMLDOMElement lElement;
		lElement = createSOAPSignatureElement();
		try {
			super.sign(lElement, aCustomCertStorage, compactContent, reValidateChain, keyUsageFlags);
		}
		catch (java.lang.Throwable e) {
			lElement.getParentNode().removeChild(lElement);
			throw e;
		}
	}
	
	public final void sign(TElX509Certificate aCertificate) {
		sign(aCertificate, true);
	}
	
	public final void sign(TElX509Certificate aCertificate, boolean compactContent) {
		sign(aCertificate, compactContent, true, (short)8);
	}
	
	/**
	 * Certificate variant with the same create, sign and detach-on-failure steps.
	 */
	public final void sign(TElX509Certificate aCertificate, boolean compactContent, boolean reValidateChain,
						short keyUsageFlags) {
		TElXMLDOMElement lElement;
		lElement = createSOAPSignatureElement();
		try {
			super.sign(lElement, aCertificate, compactContent, reValidateChain, keyUsageFlags);
		}
		catch (java.lang.Throwable e) {
			lElement.getParentNode().removeChild(lElement);
			throw e;
		}
	}
	
	/**
	 * Key-info variant with the same create, sign and detach-on-failure steps.
	 */
	public final void sign(TElXMLKeyInfoData aKeyInfoData, short generateObjectsMask, boolean reValidateChain) {
		TElXMLDOMElement lElement;
		lElement = createSOAPSignatureElement();
		try {
			super.sign(lElement, aKeyInfoData, generateObjectsMask, reValidateChain);
		}
		catch (java.lang.Throwable e) {
			lElement.getParentNode().removeChild(lElement);
			throw e;
		}
	}
	
	/**
	 * Synchronous overloads naming a target element are refused with error 729612.
	 */
	@Override
	public void sign(TElXMLDOMElement aElement, TElCustomCertStorage aCustomCertStorage,
						boolean compactContent, boolean reValidateChain, short keyUsageFlags) {
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	@Override
	public void sign(TElXMLDOMElement aElement, TElX509Certificate aCertificate,
						boolean compactContent, boolean reValidateChain, short keyUsageFlags) {
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	@Override
	public void sign(TElXMLDOMElement aElement, TElXMLKeyInfoData aKeyInfoData,
						short generateObjectsMask, boolean reValidateChain) {
		throw new EElXMLSOAPSecurityError(729612, "This combination of parameters could not be used for this signature handler");
	}
	
	/**
	 * A ds:Signature whose parent element is SOAP-SEC:Signature returns true from the first test,
	 * and so does the SOAP-SEC:Signature element itself from the last line. A signature placed
	 * straight in the header, with no wrapper, returns false.
	 */
	static public boolean isSignatureSupported__fpcvirtualclassmethod__(Class dmClass, TElXMLDOMElement aElement) {
		// An element wrapped in SOAP-SEC:Signature is accepted by its parent
		if ((aElement != null) && (aElement.getParentNode() instanceof TElXMLDOMElement)) {
			if (aElement.getParentNode().getLocalName().equals("Signature") && aElement.getParentNode().getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/security/2000-12")) {
				return true;
			}
		}
		return (aElement.getLocalName().equals("Signature")) && (aElement.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/security/2000-12"));
	}
	
	/**
	 * Delegates to the base class's static method with the same class and element.
	 */
	static public boolean isSignatureSupported(Class dmClass, TElXMLDOMElement aElement) {
		return TElXMLSOAPBaseSignatureHandler.isSignatureSupported(dmClass, aElement);
	}
	
	@Override
	public void Destroy() {
		// Each string is passed through a one-slot array so releaseString can replace the
		// reference, and the slot is copied back into the field.
		String[] actorRef = new String[1];
		ArrayHelper.initArray(actorRef, 0);
		actorRef[0] = FActor;
		SBUtils.releaseString(actorRef);
		FActor = actorRef[0];
		String[] idRef = new String[1];
		ArrayHelper.initArray(idRef, 0);
		idRef[0] = FID;
		SBUtils.releaseString(idRef);
		FID = idRef[0];
		// The base Destroy runs only after both fields have been released.
		super.Destroy();
	}
	
	/**
	 * Needs a message whose envelope is set, or it throws 729602. A missing header is created
	 * first. The element is appended before any attributes are set. With the defaults the result
	 * carries only mustUnderstand="1", in the envelope's namespace.
	 */
	public final TElXMLDOMElement createSOAPSignatureElement() {
		TElXMLDOMElement result;
		TElXMLDOMElement lElement;
		if ((FSOAPMessage == null) || (FSOAPMessage.getEnvelope() == null)) {
			throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");
		}
		if (FSOAPMessage.getEnvelope().getHeader() == null) {
			FSOAPMessage.getEnvelope().createHeader();
		}
		lElement = FSOAPMessage.getEnvelope().getXMLElement().getOwnerDocument().createElementNS("http://schemas.xmlsoap.org/soap/security/2000-12", "SOAP-SEC:Signature");
		FSOAPMessage.getEnvelope().getHeader().getXMLElement().appendChild(lElement);
		if ((FActor != null) && (FActor.length() > 0)) {
			// actor and mustUnderstand take the envelope's own namespace URI, so they follow
			// whichever SOAP namespace the envelope uses.
			lElement.setAttributeNS(FSOAPMessage.getEnvelope().getNamespaceURI(), "actor", FActor);
		}
		if ((FMustUnderstand != null) && (FMustUnderstand.length() > 0)) {
			lElement.setAttributeNS(FSOAPMessage.getEnvelope().getNamespaceURI(), "mustUnderstand", FMustUnderstand);
		}
		if ((FID != null) && (FID.length() > 0)) {
			// id is set without a namespace, matching what getID and setID read and write after
			// calculation.
			lElement.setAttribute("id", FID);
		}
		result = lElement;
		return result;
	}
	
	@Override
	public TElXMLReference createStandardReference() {
		TElXMLReference result;
		result = super.createStandardReference();
		result.getTransformChain().add(new TElXMLC14NTransform((short)1));
		return result;
	}
	
	/**
	 * After calculation the value comes from the wrapper's actor attribute. That needs FXMLElement
	 * and an envelope, or error 729611 is thrown. Before calculation the stored field is returned.
	 */
	public final String getActor() {
		String result;
		if (FCalculated) {
			if ((FXMLElement != null) && (FSOAPMessage != null) && (FSOAPMessage.getEnvelope() != null)) {
				result = FXMLElement.getAttributeNS(FSOAPMessage.getEnvelope().getNamespaceURI(), "actor");
			}
			else {
				throw new EElXMLSOAPSecurityError(729611, "Failed to modify signature element");
			}
		}
		else {
			result = FActor;
		}
		return result;
	}
	
	/**
	 * After calculation the value is read from the unqualified id attribute of FXMLElement; before
	 * calculation the stored field is returned.
	 */
	public final String getID() {
		String result;
		if (!FCalculated) {
			result = FID;
		}
		else {
			if (FXMLElement != null) {
				result = FXMLElement.getAttribute("id");
			}
			else {
				throw new EElXMLSOAPSecurityError(729611, "Failed to modify signature element");
			}
		}
		return result;
	}
	
	/**
	 * Same two-state lookup as getActor, using the mustUnderstand attribute in the envelope's
	 * namespace.
	 */
	public final String getMustUnderstand() {
		String result;
		if (FCalculated) {
			if ((FXMLElement != null) && (FSOAPMessage != null) && (FSOAPMessage.getEnvelope() != null)) {
				result = FXMLElement.getAttributeNS(FSOAPMessage.getEnvelope().getNamespaceURI(), "mustUnderstand");
			}
			else {
				throw new EElXMLSOAPSecurityError(729611, "Failed to modify signature element");
			}
		}
		else {
			result = FMustUnderstand;
		}
		return result;
	}
	
	@Override
	public String getStandardElementId(TElXMLDOMElement aElement) {
		String result;
		result = SBXMLSOAPCore.soapSecGetElementId(aElement);
		return result;
	}
	
	@Override
	public void reset() {
		super.reset();
		FID = FActor = SBXMLDefs.EmptyXMLString;
		FMustUnderstand = "1";
	}
	
	@Override
	public void resolveReferences() {
		super.resolveReferences();
		TElXMLReferenceList lReferences;
		String lID = "";
		lReferences = getReferences();
		if (lReferences != null) {
			int last = lReferences.getCount() - 1;
			for (int i = 0; i <= last; i++) {
				TElXMLReference lReference;
				lReference = lReferences.getReference(i);
				if (!lReference.isURIResolved()) {
					String lURI;
					lURI = lReference.getURI();
					// An empty URI on a reference that has one points at the whole document, so
					// its node becomes the document element. A reference with no URI at all goes
					// to the id branch instead.
					if (((lURI == null) || (lURI.length() == 0)) && lReference.getHasURI()) {
						lReference.setURINode(FXMLElement.getOwnerDocument().getDocumentElement());
					}
					else {
						String[] idRef = new String[1];
						ArrayHelper.initArray(idRef, 0);
						// The id is looked up with the SOAP-SEC namespace, first under the
						// signature element and then, if nothing is found, across the whole
						// envelope.
						boolean extracted = SBXMLUtils.extractIdFromLocalURI(lReference.getURI(), idRef);
						lID = idRef[0];
						if (extracted && (lID != null) && (lID.length() > 0)) {
							lReference.setURINode(SBXMLUtils.findElementById(FXMLElement, lID, "http://schemas.xmlsoap.org/soap/security/2000-12"));
							if (lReference.getURINode() == null) {
								lReference.setURINode(SBXMLUtils.findElementById(FSOAPMessage.getEnvelope().getXMLElement(), lID, "http://schemas.xmlsoap.org/soap/security/2000-12"));
							}
						}
					}
				}
			}
			// Releases the id text held in lID, which is the one left by the last extraction in
			// the loop.
			String[] releaseRef = new String[1];
			ArrayHelper.initArray(releaseRef, 0);
			releaseRef[0] = lID;
			SBUtils.releaseString(releaseRef);
		}
	}
	
	/**
	 * Before calculation the value is only stored, for createSOAPSignatureElement to use.
	 * Afterwards it is written straight onto the wrapper's attribute, and error 729611 is thrown
	 * if the element or envelope is missing.
	 */
	public final void setActor(String Value) {
		if (FCalculated) {
			if ((FXMLElement != null) && (FSOAPMessage != null) && (FSOAPMessage.getEnvelope() != null)) {
				FXMLElement.setAttributeNS(FSOAPMessage.getEnvelope().getNamespaceURI(), "actor", Value);
			}
			else {
				throw new EElXMLSOAPSecurityError(729611, "Failed to modify signature element");
			}
		}
		else {
			FActor = Value;
		}
	}
	
	/**
	 * Before calculation the value is stored; afterwards it is written to the unqualified id
	 * attribute, or error 729611 is thrown when FXMLElement is null.
	 */
	public final void setID(String Value) {
		if (!FCalculated) {
			FID = Value;
		}
		else {
			if (FXMLElement != null) {
				FXMLElement.setAttribute("id", Value);
			}
			else {
				throw new EElXMLSOAPSecurityError(729611, "Failed to modify signature element");
			}
		}
	}
	
	/**
	 * Same two-state write as setActor, for the mustUnderstand attribute.
	 */
	public final void setMustUnderstand(String Value) {
		if (FCalculated) {
			if ((FXMLElement != null) && (FSOAPMessage != null) && (FSOAPMessage.getEnvelope() != null)) {
				FXMLElement.setAttributeNS(FSOAPMessage.getEnvelope().getNamespaceURI(), "mustUnderstand", Value);
			}
			else {
				throw new EElXMLSOAPSecurityError(729611, "Failed to modify signature element");
			}
		}
		else {
			FMustUnderstand = Value;
		}
	}
	
	@Override
	public void setStandardElementId(TElXMLDOMElement aElement, String Value) {
		SBXMLSOAPCore.soapSecSetElementId(aElement, Value);
	}
	
	/**
	 * Wraps a reflective static call so that create can build an instance through the class passed
	 * in, not always this one.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord record) {
			super(record);
		}

		public CreateInvoker(Object target, String methodName, Class[] argTypes) {
			super(target, methodName, argTypes);
		}

		public CreateInvoker() {}

		/**
		 * Calls the bound method with an empty argument array and casts whatever it returns to
		 * this handler type.
		 */
		public final TElXMLSOAPSignatureHandler invoke() {
			java.lang.Object result = invokeObjectFunc(new Object[]{  });
			return (TElXMLSOAPSignatureHandler)result;
		}
	}
	
	
	static {
		// Runs the typed-constant helper once when the class loads; its body here is empty.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Construct object of the specified virtual class.
	 * @param dmClass Virtual class from which to create instance.
	 */
	public static  TElXMLSOAPSignatureHandler create(Class dmClass) {
	    // An invoker bound to create__fpcvirtualclassmethod__ on dmClass is deep-copied into a
	    // fresh invoker, which then performs the call.
	    CreateInvoker invoker = new CreateInvoker();
	    new CreateInvoker(dmClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
	    return invoker.invoke();
	}
	
	/**
	 * Builds a plain handler with the default actor, id and mustUnderstand values.
	 */
	public static  TElXMLSOAPSignatureHandler create__fpcvirtualclassmethod__(Class dmClass) {
	    return new TElXMLSOAPSignatureHandler();
	}
	
	/**
	 * Delegates to the base class's static getName with the given class.
	 */
	static public String getName(Class dmClass) {
		return TElXMLSOAPBaseSignatureHandler.getName(dmClass);
	}
	
	/**
	 * Display name this handler class reports.
	 */
	static public String getName__fpcvirtualclassmethod__(Class dmClass) {
		return "SOAP Signature Handler";
	}
	
}
