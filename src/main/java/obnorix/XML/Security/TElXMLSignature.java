/*
 * Represents an XML digital signature element, either a standard xmldsig Signature or an EBICS
 * AuthSignature, and converts it between the DOM and an object model. loadFromXML detects the
 * element kind from its local name and namespace, then fills SignedInfo, SignatureValue, KeyInfo
 * and the Object list, and lifts any XAdES QualifyingProperties or QualifyingPropertiesReference
 * elements out of their Object into dedicated fields. saveToXML writes the parts back in reverse
 * dependency order: the qualifying properties are written before SignedInfo, so that the
 * SignedProperties reference built by setSignaturePropertiesReference can point at the element
 * just written. Ownership flags decide whether clear and Destroy free the qualifying properties
 * objects or only drop them.
 */
package obnorix.XML.Security;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * The XML Signature. (ds:Signature element).
 *  Includes signature data, information about the signing key, and, optionally, other objects.
 */
public class TElXMLSignature extends TElXMLCustomElement {
	/**
	 * Never null after construction; clear empties it rather than replacing it, and Destroy frees
	 * whatever instance is held, including one passed to setSignedInfo.
	 */
	protected TElXMLSignedInfo FSignedInfo;
	protected TElXMLSignatureValue FSignatureValue;
	/**
	 * Set either by loading a detached QualifyingProperties element, by the lazy getter, or by the
	 * setter; FOwnQualifyingProperties records whether this object created it and must free it.
	 */
	protected TElXMLQualifyingProperties FQualifyingProperties;
	protected boolean FOwnQualifyingProperties;
	/**
	 * Holds references lifted out of Objects during loading; created in the constructor and marked
	 * as owned until a different list is passed to the setter.
	 */
	protected TElXMLQualifyingPropertiesReferenceList FQualifyingPropertiesReferences;
	protected boolean FOwnQualifyingPropertiesReferences;
	/**
	 * Id of the Object element that held the QualifyingProperties on load, reused as the Id of the
	 * Object written by saveToXML.
	 */
	protected String FQualifyingPropertiesObjectID;
	protected String FSignaturePrefix;
	/**
	 * Selects the root element written by saveToXML: 0 writes xmldsig Signature, 2, 3 and 4 write
	 * AuthSignature in the H003, H004 and H005 namespaces, and 1 takes the namespace from the
	 * document element.
	 */
	protected short FSignatureCompliance;
	
	protected String FID;
	protected TElXMLKeyInfo FKeyInfo;
	protected TElXMLObjectList FObjects;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	
	@Override
	public void loadFromXML(TElXMLDOMElement el) {
		// Clearing first discards any earlier state, so one instance can be reloaded; owned
		// qualifying properties are freed here before new ones are read.
		clear();
		
		if (el == null) {
			throw new EElXMLSecurityError(725006, "No XML element available.");
		}
		
		FSignatureCompliance = 0;
		// A Signature element passes when either its namespace is xmldsig or its prefix is "ds",
		// so a ds-prefixed element in another namespace is accepted too.
		if (el.getLocalName().equals("Signature")) {
			// The following signature schema namespaces are supported:
			// http://www.w3.org/2000/09/xmldsig# (or the "ds" prefix)
			// http://www.ebics.org/H003
			// urn:org:ebics:H004
			// urn:org:ebics:H005
			// urn:org:ebics:*
			if (!el.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") && !el.getPrefix().equals("ds")) {
				throw new EElXMLSecurityError(725009, "Invalid XML element.");
			}
		}
		else if (el.getLocalName().equals("AuthSignature")) {
			if (el.getNamespaceURI().equals("http://www.ebics.org/H003")) {
				FSignatureCompliance = 2;
			} else if (el.getNamespaceURI().equals("urn:org:ebics:H004")) {
				FSignatureCompliance = 3;
			} else if (el.getNamespaceURI().equals("urn:org:ebics:H005")) {
				FSignatureCompliance = 4;
			} else if (SBStrUtils.stringStartsWith(el.getNamespaceURI(), "urn:org:ebics:")) {
				FSignatureCompliance = 1;
			} else throw new EElXMLSecurityError(725009, "Invalid XML element.");
		}
		else {
			throw new EElXMLSecurityError(725009, "Invalid XML element.");
		}
		
		FXMLElement = el;

		// The Id attribute is read directly from the root; if the attribute is absent, whatever
		// getAttribStrings returns becomes the Id.
		FID = el.getAttribStrings("Id");
		
		TElXMLDOMElement tmpEl;
		
		// load SignedInfo
		tmpEl = SBXMLSec.findChildElementSig(el, "SignedInfo");
		// A missing child leaves the part as clear() left it rather than failing; the same holds
		// for SignatureValue and KeyInfo below.
		if (tmpEl != null) getSignedInfo().loadFromXML(tmpEl);

		// load SignatureValue
		tmpEl = SBXMLSec.findChildElementSig(el, "SignatureValue");
		if (tmpEl != null) getSignatureValue().loadFromXML(tmpEl);
		
		// load KeyInfo
		tmpEl = SBXMLSec.findChildElementSig(el, "KeyInfo");
		if (tmpEl != null) {
			getKeyInfo().loadFromXML(tmpEl);
		}
		TElXMLObject o;
		// load all objects
		{TElXMLDOMNode node1 = el.getFirstChild();
		while (node1 != null) {
			// Only element nodes named Object in the xmldsig namespace or with the "ds" prefix are
			// read; text, comments and other children are skipped.
			if ((node1.getNodeType() == 1) && node1.getLocalName().equals("Object") &&
				(node1.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || node1.getPrefix().equals("ds"))) {
				// free the Object if loading fails
				o = new TElXMLObject();
				try {
					o.loadFromXML((TElXMLDOMElement)node1);
					
					// verify the detached Qualifying Properties
					if ((FQualifyingProperties == null) && (FQualifyingPropertiesReferences.getCount() == 0)) {
						{TElXMLDOMNode node2 = node1.getFirstChild();
						while (node2 != null) {
							if (node2.getNodeType() == 1) {
								TElXMLDOMElement xmlEl = (TElXMLDOMElement)node2;

								// for XAdES 1.1.1, 1.2.2 and 1.3.2 compliance
								if ((xmlEl.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.1.1#") ||
									xmlEl.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.2.2#") ||
									xmlEl.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.3.2#")) &&
									xmlEl.getLocalName().equals("QualifyingProperties")) {
									// Within one Object a second QualifyingProperties element
									// fails only when the first one loaded as non-empty; otherwise
									// the later one replaces it.
									if ((FQualifyingProperties != null) && !FQualifyingProperties.isEmpty()) {
										throw new EElXMLSecurityError(725787, "Too many QualifyingProperties elements.");
									}
									FQualifyingPropertiesObjectID = o.getID();
									// The XAdES version is derived from the element's namespace,
									// so a v1.3.2 element yields properties of that version.
									FQualifyingProperties = new TElXMLQualifyingProperties(SBXMLAdES.getXAdESVersion(xmlEl.getNamespaceURI()));
									FOwnQualifyingProperties = true;
									FQualifyingProperties.loadFromXML(xmlEl);
								}
								else if ((xmlEl.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.1.1#") ||
									xmlEl.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.2.2#") ||
									xmlEl.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.3.2#")) &&
									xmlEl.getLocalName().equals("QualifyingPropertiesReference")) {
									TElXMLQualifyingPropertiesReference tmpR = new TElXMLQualifyingPropertiesReference(SBXMLAdES.getXAdESVersion(xmlEl.getNamespaceURI()));
									// The reference is freed if loading or adding fails, so a
									// half-built reference never stays in the list.
									try {
										tmpR.loadFromXML(xmlEl);
										FQualifyingPropertiesReferences.add(tmpR);
									} catch (Throwable e) {
										Object[] ref = {tmpR};
										SBUtils.freeAndNil(ref);
										throw e;
									}
								}
							}
							node2 = node2.getNextSibling();
						}}

						// Removes from the Object's data any element whose matching child in the
						// DOM is a QualifyingProperties or QualifyingPropertiesReference, so that
						// the same content is not written twice by saveToXML.
						for (int i = 0; i < o.getDataList().getCount(); i++) {
							if (o.getDataList().getItem(i) instanceof TElXMLDOMElement) {
								TElXMLDOMElement xmlEl = (TElXMLDOMElement)o.getDataList().getItem(i);

								// now check if the signature contains the object data
								TElXMLDOMNode node2 = node1.getFirstChild();
								// Finds the first child of the Object with the same node name and
								// namespace as the data item; if none matches, node2 ends as null
								// and the item is kept.
								while (node2 != null) {
									if ((node2.getNodeName().equals(xmlEl.getNodeName())) &&
										(node2.getNamespaceURI().equals(xmlEl.getNamespaceURI()))) break;
									node2 = node2.getNextSibling();
								}

								if (node2 instanceof TElXMLDOMElement) {
									xmlEl = (TElXMLDOMElement)node2;

									if ((xmlEl.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.1.1#") ||
										xmlEl.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.2.2#") ||
										xmlEl.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.3.2#")) &&
										(xmlEl.getLocalName().equals("QualifyingProperties") ||
										xmlEl.getLocalName().equals("QualifyingPropertiesReference"))) {
										((TElXMLDOMElement)o.getDataList().getItem(i)).Free();
										o.getDataList().setItem(i, null);
										o.getDataList().removeAt(i);
										i--;
									}
								}
							}
						}
					}
					
					// add the Object to the list, or release it if empty
					if (!o.isEmpty()) {
						getObjects().add(o);
					} else {
						Object[] ref = {o};
						SBUtils.freeAndNil(ref);
						o = (TElXMLObject)ref[0];
					}
				} catch (Throwable e) {
					Object[] ref = {o};
					SBUtils.freeAndNil(ref);
					throw e;
				}
			}
			node1 = node1.getNextSibling();
		}}
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
		
		TElXMLDOMElement result = null;
		
		if (doc == null) {
			throw new EElXMLSecurityError(725002, "No XML document available.");
		}

		// The root element follows FSignatureCompliance; unknown values fall to the default and
		// write a standard Signature.
		switch (FSignatureCompliance) {
			case 2:
			{
				result = doc.createElementNS("http://www.ebics.org/H003", "AuthSignature");
				break;
			}
			case 3:
			{
				result = doc.createElementNS("urn:org:ebics:H004", "AuthSignature");
				break;
			}
			case 4:
			{
				result = doc.createElementNS("urn:org:ebics:H005", "AuthSignature");
				break;
			}
			case 1:
			{
				// For value 1 the document element's namespace is reused when it is an EBICS
				// namespace, for example "urn:org:ebics:H006" would be used as is; with no
				// document element or a non-EBICS namespace the H003 namespace is used.
				TElXMLDOMElement documentElement = doc.getDocumentElement();
				if (documentElement != null) {
					String namespace = documentElement.getNamespaceURI();
					// Look for the namespace in the list of supported EBICS namespaces
					if (
							(namespace.equals("http://www.ebics.org/H003")) ||
							(namespace.equals("urn:org:ebics:H004")) ||
							(namespace.equals("urn:org:ebics:H005")) ||
							
							SBStrUtils.stringStartsWith(namespace, "urn:org:ebics:")) {
						result = doc.createElementNS(namespace, "AuthSignature");
					}
				}
				if (result == null) {
					result = doc.createElementNS("http://www.ebics.org/H003", "AuthSignature");
				}
				break;
			}
			default : {
				result = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
				break;
			}
		}

		FXMLElement = result;
		
		// The xmldsig namespace is declared on the root with FSignaturePrefix, so child elements
		// in that namespace can use the prefix even when the root is an EBICS AuthSignature.
		SBXMLUtils.addPrefixes(result, FSignaturePrefix, "http://www.w3.org/2000/09/xmldsig#");

		if (FID != null && FID.length() > 0)
			result.setAttribStrings("Id", FID);

		try {
			// write SignatureValue			
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSignatureValue, doc);
			
			// write KeyInfo
			if (FKeyInfo != null && !FKeyInfo.isEmpty()) {
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FKeyInfo, doc);
			}
			
			// write QualifyingProperties
			if ((FQualifyingProperties != null) || ((FQualifyingPropertiesReferences != null) && (FQualifyingPropertiesReferences.getCount() > 0))) {
				// update SignedInfo-SignaturePropertiesReference element, if it was not set explicitly before
				if (getSignedInfo().FSigPropRef == null) {
					setSignaturePropertiesReference();
				}

				// write the qualifying properties within an Object element
				TElXMLDOMElement objNode = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Object");

				if (FQualifyingPropertiesObjectID != null && FQualifyingPropertiesObjectID.length() > 0)
					objNode.setAttribStrings("Id", FQualifyingPropertiesObjectID);

				// The formatter push here and the pop below bracket writing the children of
				// objNode, before objNode itself is appended to result.
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);

				// write the QualifyingProperties element
				if (FQualifyingProperties != null && !FQualifyingProperties.isEmpty()) {
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, objNode, FQualifyingProperties, doc);
				}
				
				// write the QualifyingPropertiesReference elements
				if (FQualifyingPropertiesReferences != null) {
					for (int i = 0, last = FQualifyingPropertiesReferences.getCount() - 1; i <= last; i++) {
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, objNode, FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i), doc);
					}
				}
				
				TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
				
				// append to the signature
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, objNode);
				
				// the reference should point to our new SignedProperties element
				if ((FQualifyingProperties != null) && !FQualifyingProperties.isEmpty() && 
					(FQualifyingProperties.getSignedProperties().getXMLElement() != null)) {
					
					// Clears stored URI data and binds the reference to the SignedProperties
					// element just created, so the SignedInfo written later refers to this node.
					FSignedInfo.FSigPropRef.setURIData( SBUtils.emptyArray());
					FSignedInfo.FSigPropRef.setURINode(FQualifyingProperties.getSignedProperties().getXMLElement());
				}
			}
			
			// add the objects
			if (FObjects != null) {
				for (int i = 0, last = FObjects.getCount() - 1; i <= last; i++) {
					// Null and empty Objects in the list are skipped rather than written as empty
					// elements.
					if ((FObjects.getObject(i) != null) && !FObjects.getObject(i).isEmpty())
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FObjects.getObject(i), doc);
				}
			}
			
			// write SignedInfo (inserted last, as the first child)
			TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, result, result.getFirstChild(), FSignedInfo, doc);

		} catch (Throwable e) {
			// On any failure the partly built root element is freed and the error rethrown, so no
			// partial element is returned.
			Object[] ref = {result};
			SBUtils.freeAndNil(ref);
			throw e;
		}
		
		return result;
	}

	public TElXMLSignature() {
		super();
		
		FSignedInfo = new TElXMLSignedInfo();
		FSignatureValue = new TElXMLSignatureValue();
	
		FQualifyingProperties = null;
		FOwnQualifyingProperties = false;
		// The reference list exists from construction on, so loadFromXML can call getCount on it
		// without creating it first.
		FQualifyingPropertiesReferences = new TElXMLQualifyingPropertiesReferenceList();
		FOwnQualifyingPropertiesReferences = true;
		// Both the prefix and the compliance start at the standard xmldsig form, so a fresh
		// instance saves as a ds-prefixed Signature.
		FQualifyingPropertiesObjectID = SBXMLDefs.EmptyXMLString;
		
		FSignaturePrefix = "ds";
		FSignatureCompliance = 0;
		
		FID = SBXMLDefs.EmptyXMLString;
		FKeyInfo = null;
		FObjects = null;
		FCryptoProviderManager = null;
	}

	@Override
	public void Destroy() {
		Object[] ref;
		// KeyInfo, Objects, SignatureValue and SignedInfo are always freed, even when supplied
		// through setters; the qualifying properties and reference list are freed only when owned.
		ref = new Object[] {FKeyInfo};
		SBUtils.freeAndNil(ref);
		FKeyInfo = (TElXMLKeyInfo)ref[0];
		ref = new Object[] {FObjects};
		SBUtils.freeAndNil(ref);
		FObjects = (TElXMLObjectList)ref[0];
		ref = new Object[] {FSignatureValue};
		SBUtils.freeAndNil(ref);
		FSignatureValue = (TElXMLSignatureValue)ref[0];
		ref = new Object[] {FSignedInfo};
		SBUtils.freeAndNil(ref);
		FSignedInfo = (TElXMLSignedInfo)ref[0];
		
		if (!FOwnQualifyingProperties)
			FQualifyingProperties = null;
		else {
			ref = new Object[] {FQualifyingProperties};
			SBUtils.freeAndNil(ref);
			FQualifyingProperties = (TElXMLQualifyingProperties)ref[0];
		}
		
		if (!FOwnQualifyingPropertiesReferences)
			FQualifyingPropertiesReferences = null;
		else {
			ref = new Object[] {FQualifyingPropertiesReferences};
			SBUtils.freeAndNil(ref);
			FQualifyingPropertiesReferences = (TElXMLQualifyingPropertiesReferenceList)ref[0];
		}
 
		String[] str = {FID};
		SBUtils.releaseString(str);
		FID = str[0];
		str = new String[] {FSignaturePrefix};
		SBUtils.releaseString(str);
		FSignaturePrefix = str[0];
		super.Destroy();
	}
	
	@Override
	public void clear() {
		super.clear();
		
		// SignedInfo and SignatureValue are cleared in place and kept, while KeyInfo and Objects
		// are freed and recreated lazily by their getters.
		FSignedInfo.clear();
		FSignatureValue.clear();
		
		FID = SBXMLDefs.EmptyXMLString;
		FSignatureCompliance = 0;
		
		Object[] ref;
		ref = new Object[] {FKeyInfo};
		SBUtils.freeAndNil(ref);
		FKeyInfo = (TElXMLKeyInfo)ref[0];
		ref = new Object[] {FObjects};
		SBUtils.freeAndNil(ref);
		FObjects = (TElXMLObjectList)ref[0];
		
		// release (or nullify) 

		if (!FOwnQualifyingProperties)
			FQualifyingProperties = null;
		else {
			ref = new Object[] {FQualifyingProperties};
			SBUtils.freeAndNil(ref);
			FQualifyingProperties = (TElXMLQualifyingProperties)ref[0];
		}
		
		// After clear, ownership is reset; the reference list is emptied but kept, and its
		// ownership flag is left unchanged.
		FOwnQualifyingProperties = false;
		
		if (FQualifyingPropertiesReferences != null)
			FQualifyingPropertiesReferences.clear();
		
		FQualifyingPropertiesObjectID = SBXMLDefs.EmptyXMLString;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager() {

		return FCryptoProviderManager;
	}
	
	public String getID() {

		return FID;
	}

	public final TElXMLKeyInfo getKeyInfo() {

		// KeyInfo is created on first access and takes the crypto provider manager set at that
		// moment; a manager set later does not reach an existing KeyInfo.
		if(FKeyInfo == null) {
			FKeyInfo = new TElXMLKeyInfo();
			FKeyInfo.setCryptoProviderManager(FCryptoProviderManager);
		}
		return FKeyInfo;
	}
	
	public final TElXMLObjectList getObjects() {

		if(FObjects == null) {
			FObjects = new TElXMLObjectList();
		}
		return FObjects;
	}
	
	public final TElXMLQualifyingProperties getQualifyingProperties() {

		// Created lazily with XAdES version value 3 and marked as owned, so clear and Destroy free
		// it.
		if(FQualifyingProperties == null) {
			FQualifyingProperties = new TElXMLQualifyingProperties((short)3);
			FOwnQualifyingProperties = true;
		}
		return FQualifyingProperties;
	}

	public String getQualifyingPropertiesObjectID() {

		return FQualifyingPropertiesObjectID;
	}
	
	public TElXMLQualifyingPropertiesReferenceList getQualifyingPropertiesReferences() {

		return FQualifyingPropertiesReferences;
	}

	public short getSignatureCompliance() {

		return FSignatureCompliance;
	}
	
	public String getSignaturePrefix() {

		return FSignaturePrefix;
	}
	
	public TElXMLSignatureValue getSignatureValue() {

		return FSignatureValue;
	}
	
	public TElXMLSignedInfo getSignedInfo() {

		return FSignedInfo;
	}
	
	public final boolean isEmpty() {

		// Emptiness ignores qualifying properties, the prefix and the compliance value, so a
		// signature holding only XAdES properties still counts as empty.
		return 	((FID == null || FID.length() == 0) &&
			(FKeyInfo == null || FKeyInfo.isEmpty()) &&
			FSignedInfo.isEmpty() &&
			(FSignatureValue == null || FSignatureValue.isEmpty() ) &&
			(FObjects == null || FObjects.getCount() == 0));

	}
	
	public void setCryptoProviderManager(TElCustomCryptoProviderManager value) {

		FCryptoProviderManager = value;
	}
	
	public void setID(String value) {

		FID = value;
	}

	/**
	 * The instance becomes owned by this object, since clear and Destroy free whatever KeyInfo is
	 * held.
	 */
	public void setKeyInfo(TElXMLKeyInfo value) {

		FKeyInfo = value;
	}
	
	public final void setQualifyingProperties(TElXMLQualifyingProperties value) {

		// Reassigning the same instance is a no-op; otherwise an owned previous value is freed
		// before the new one is stored as not owned.
		if (FQualifyingProperties != value) {
			if (FOwnQualifyingProperties) {
				Object[] ref = {FQualifyingProperties};
				SBUtils.freeAndNil(ref);
				FQualifyingProperties = (TElXMLQualifyingProperties)ref[0];
			}
			
			FOwnQualifyingProperties = false;
			FQualifyingProperties = value;
		}
	}
	
	public void setQualifyingPropertiesObjectID(String value) {
		FQualifyingPropertiesObjectID = value;
	}
	
	public final void setQualifyingPropertiesReferences(TElXMLQualifyingPropertiesReferenceList value) {
		// Same ownership rule as for the qualifying properties: the caller keeps ownership of the
		// list passed in.
		if (FQualifyingPropertiesReferences != value) {
			if (FOwnQualifyingPropertiesReferences) {
				Object[] ref = {FQualifyingPropertiesReferences};
				SBUtils.freeAndNil(ref);
				FQualifyingPropertiesReferences = (TElXMLQualifyingPropertiesReferenceList)ref[0];
			}
			
			FOwnQualifyingPropertiesReferences = false;
			FQualifyingPropertiesReferences = value;
		}
	}

	public void setSignatureCompliance(short value) {

		FSignatureCompliance = value;
	}
	
	public void setSignaturePrefix(String value) {

		FSignaturePrefix = value;
	}

	/**
	 * Builds the SignedInfo reference to the single SignedProperties element among the qualifying
	 * properties, generating Ids where needed.
	 */
	public final void setSignaturePropertiesReference() {
		// if nothing added to QualifyingProperties, just return
		if ((FQualifyingProperties == null) && ((FQualifyingPropertiesReferences == null) || (FQualifyingPropertiesReferences.getCount() == 0)))
			return;
		
		// count the SignedProperties elements found
		int SignedPropCount = 0;
		
		// The own properties count as carrying SignedProperties when their version is not 1, or
		// when their SignedProperties are non-empty.
		if ((FQualifyingProperties != null) &&
			((FQualifyingProperties.getXAdESVersion() != 1) ||
			!FQualifyingProperties.getSignedProperties().isEmpty())) {
			SignedPropCount++;
		}

		// check if the qualifying properties have unique signed properties element
		if (FQualifyingPropertiesReferences != null) {
			for (int i = 0, last = FQualifyingPropertiesReferences.getCount() - 1; i <= last; i++) {
				// Each reference whose QualifyingProperties element has a SignedProperties child
				// adds one; a second hit in total raises an error, so exactly one source must
				// remain.
				if ((FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i).getQualifyingProperties() != null) && 
					(SBXMLUtils.findChildElementByLocalName(FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i).getQualifyingProperties(), "SignedProperties") != null)) {
					// one detected already
					if (SignedPropCount != 0) throw new EElXMLSecurityError(725788, "SignatureProperties element exist in more than one QualifyingProperties.");
					SignedPropCount++;
				}
			}
		}
		
		// For example, version 1 properties with empty SignedProperties and no references give a
		// count of 0 and fail here.
		if (SignedPropCount == 0)
			throw new EElXMLSecurityError(725789, "SignatureProperties element doesn't exist in QualifyingProperties.");
	
		String tmpId = "";
		
		if ((FQualifyingProperties != null) && !FQualifyingProperties.isEmpty()) {
			boolean noIdSignature = ((FID == null) || (FID.length() == 0));
			
			if (noIdSignature) {
				// The mask keeps the random value as a non-negative long, so the Id is
				// "Signature-" followed by plain decimal digits.
				String randomstr = SBStrUtils.intToStr(4294967295L & SBRandom.sbRndGenerate(Integer.MAX_VALUE));
				FID = "Signature-" + randomstr;
				// set signature Id
				if (FXMLElement != null)
					FXMLElement.setAttribStrings("Id", FID);
			}
			
			// An explicit Target is kept; otherwise it points at the signature Id, for example
			// "#Signature-123".
			if (FQualifyingProperties.getTarget() == null || FQualifyingProperties.getTarget().length() == 0) {
				FQualifyingProperties.setTarget("#" + FID);
			}
		}
		
		try {
		
			TElXMLReference signedInfoRef = new TElXMLReference();
	
			// Reads as: no own properties, or version 1 properties with empty SignedProperties; in
			// that case the SignedProperties are taken from the references instead.
			if (FQualifyingProperties == null ||
				FQualifyingProperties.getXAdESVersion() == 1 &&
				FQualifyingProperties.getSignedProperties().isEmpty()) {
				
				if (FQualifyingPropertiesReferences != null) {
					// take it from the first Qualifying Properties reference
					for (int i = 0, last = FQualifyingPropertiesReferences.getCount() - 1; i <= last; i++) {
						// References without a QualifyingProperties element or without a
						// SignedProperties child are skipped; the first usable one is taken and
						// the loop stops.
						if (FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i).getQualifyingProperties() == null) continue;
						signedInfoRef.setRefType(SBXMLAdES.getXAdESReferenceType(SBXMLAdES.getXAdESVersion(FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i).getQualifyingProperties().getNamespaceURI())));
						
						signedInfoRef.setURINode(SBXMLUtils.findChildElementByLocalName(FQualifyingPropertiesReferences.getQualifyingPropertiesReference(i).getQualifyingProperties(), "SignedProperties"));
						if (signedInfoRef.getURINode() == null) continue;
						tmpId = ((TElXMLDOMElement)signedInfoRef.getURINode()).getAttribStrings("Id");
						
						// A missing Id is generated and written onto the referenced DOM element,
						// so the "#Id" URI below resolves to it.
						if (tmpId == null || tmpId.length() == 0) {
							tmpId = "SignedProperties-" + SBStrUtils.intToStr(4294967295L & SBRandom.sbRndGenerate(Integer.MAX_VALUE));

							((TElXMLDOMElement)signedInfoRef.getURINode()).setAttribStrings("Id", tmpId);
						}

						signedInfoRef.setURI("#" + tmpId);
						break;
					}
				}

			} else {
				// generate a random Id for SignedProperties if none is set
				tmpId = FQualifyingProperties.getSignedProperties().getID();
				if (tmpId == null || tmpId.length() == 0) {
					tmpId = "SignedProperties-" + SBStrUtils.intToStr(4294967295L & SBRandom.sbRndGenerate(Integer.MAX_VALUE));

					FQualifyingProperties.getSignedProperties().setID(tmpId);
				}

				// The reference type follows the XAdES version of the own properties, and the URI
				// addresses their SignedProperties by Id.
				signedInfoRef.setRefType(SBXMLAdES.getXAdESReferenceType(FQualifyingProperties.getXAdESVersion()));
				signedInfoRef.setURI("#" + tmpId);

			}
	
			// Assigned only after the whole reference is built; an exception above leaves any
			// earlier FSigPropRef unchanged.
			getSignedInfo().FSigPropRef = signedInfoRef;

		} finally {
			String[] str = {tmpId};
			SBUtils.releaseString(str);
		}
	}

	/**
	 * Destroy frees whatever SignatureValue is held, including one passed here.
	 */
	public void setSignatureValue(TElXMLSignatureValue value) {

		FSignatureValue = value;
	}

	/**
	 * The instance passed here is freed by Destroy, and saveToXML and clear expect it to be
	 * non-null.
	 */
	public void setSignedInfo(TElXMLSignedInfo value) {

		FSignedInfo = value;
	}

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
}
