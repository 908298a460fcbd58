/*
 * Holds the signed signature properties of an XAdES-style signature: signing time, signing
 * certificate IDs, policy identifier, and optional signer role and production place with their V2
 * forms. loadFromXML fills the fields from child elements found by name in FNamespaceURI, and
 * saveToXML writes them back in a fixed order. The inherited FVersion decides what is read or
 * written: V2 children only for versions other than 1 and 2, and version 1 forces some elements
 * out even when empty. The full constructor creates the policy identifier and both certificate
 * lists, while role and place objects stay null until a getter creates them.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSignedSignatureProperties extends TElXMLAdESElement {
	
	
	
	protected TElXMLSignaturePolicyIdentifier FSignaturePolicyIdentifier;
	protected TElXMLCertIDList FSigningCertificate;
	protected TElXMLCertIDListV2 FSigningCertificateV2;
	/**
	 * Signing time is kept as raw XML text; getSignedTimeUTC and setSignedTimeUTC convert it
	 * through SBXMLUtils.
	 */
	protected String FSignedTime;
	protected String FID;
	protected TElXMLSignerRole FSignerRole;
	protected TElXMLSignerRoleV2 FSignerRoleV2;
	protected TElXMLSignatureProductionPlace FSignatureProductionPlace;
	protected TElXMLSignatureProductionPlaceV2 FSignatureProductionPlaceV2;
	
	
	/**
	 * Leaves every field null, and clear, isEmpty and loadFromXML call FSignaturePolicyIdentifier
	 * without a null check, so those fields must be set before those methods run.
	 */
	public TElXMLSignedSignatureProperties() {
		
	}
	
	
	public TElXMLSignedSignatureProperties(
		short AVersion,
		String ANamespaceURI,
		boolean UseNSDeclarations) {
		// Runs first so that FVersion is set before it is passed to the child objects created
		// below.
		super(AVersion, ANamespaceURI, UseNSDeclarations);
		FSignaturePolicyIdentifier = new TElXMLSignaturePolicyIdentifier(AVersion);
		FSigningCertificate = new TElXMLCertIDList();
		FSigningCertificateV2 = new TElXMLCertIDListV2(AVersion, "SigningCertificateV2");
		// Empty strings count as absent in both isEmpty and saveToXML.
		FID = FSignedTime = SBXMLDefs.EmptyXMLString;
		FSignerRole = null;
		FSignerRoleV2 = null;
		FSignatureProductionPlace = null;
		FSignatureProductionPlaceV2 = null;
	}
	
	
	
	/**
	 * Wraps a reflective call so that create can reach the static create__fpcvirtualclassmethod__
	 * of whichever class it is given.
	 */
	public final static class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(
			MethodRecord rec) {
			super(rec);
		}
		
		
		public CreateInvoker(
			Object obj,
			String methodName,
			Class<?>[] types) {
			super(obj, methodName, types);
		}
		
		
		public CreateInvoker()  {
			
		}
		
		public TElXMLSignedSignatureProperties invoke(
			short AVersion,
			String ANamespaceURI,
			boolean UseNSDeclarations)  {
			return (TElXMLSignedSignatureProperties) invokeObjectFunc(new Object[] {AVersion, ANamespaceURI, UseNSDeclarations});
		}
		
		
	}
	
	public static TElXMLSignedSignatureProperties create(
		Class __cls__,
		short AVersion,
		String ANamespaceURI,
		boolean UseNSDeclarations) {
		CreateInvoker __fpcInvoker__ = new CreateInvoker();
		// Binds an invoker to __cls__'s create__fpcvirtualclassmethod__ with parameter types
		// (Class, short, String, boolean) and deep-copies it into __fpcInvoker__; getClass on a
		// class literal yields Class.class, which matches the first parameter.
		new  CreateInvoker(__cls__,
			"create__fpcvirtualclassmethod__", new Class<?>[] { TElXMLSignedSignatureProperties.class.getClass(), Short.TYPE, String.class, Boolean.TYPE} ).fpcDeepCopy(__fpcInvoker__);
		return __fpcInvoker__.invoke(AVersion, ANamespaceURI, UseNSDeclarations);
	}
	
	/**
	 * The target create finds when __cls__ is this class; __cls__ itself is ignored here.
	 */
	public static TElXMLSignedSignatureProperties create__fpcvirtualclassmethod__(
		Class __cls__,
		short AVersion,
		String ANamespaceURI,
		boolean UseNSDeclarations)  {
		return new TElXMLSignedSignatureProperties(AVersion, ANamespaceURI, UseNSDeclarations);
	}
	public static void fpc_init_typed_consts_helper()  {
		
	}
	
	static {
		// Runs the empty helper once, when the class is initialised.
		fpc_init_typed_consts_helper();
	}
	
	
	public TElXMLSignedSignatureProperties(
		short AVersion) {
		// Passes "SignedSignatureProperties" as the ANamespaceURI argument and turns off namespace
		// declarations.
		this(AVersion, "SignedSignatureProperties", false);
	}
	
	
	public TElXMLSignedSignatureProperties(
		short AVersion,
		String ANamespaceURI) {
		this(AVersion, ANamespaceURI, false);
	}
	
	
	/**
	 * Each field is wrapped in a one-element array so freeAndNil can write its result back, which
	 * is then copied into the field; super.Destroy runs only after every child has been handled.
	 */
	public void Destroy() {
		Object[] PolicyIdentifierRef = {FSignaturePolicyIdentifier};
		SBUtils.freeAndNil(PolicyIdentifierRef);
		FSignaturePolicyIdentifier = (TElXMLSignaturePolicyIdentifier) PolicyIdentifierRef[0];
		Object[] SigningCertificateRef = {FSigningCertificate};
		SBUtils.freeAndNil(SigningCertificateRef);
		FSigningCertificate = (TElXMLCertIDList) SigningCertificateRef[0];
		Object[] SigningCertificateV2Ref = {FSigningCertificateV2};
		SBUtils.freeAndNil(SigningCertificateV2Ref);
		FSigningCertificateV2 = (TElXMLCertIDListV2) SigningCertificateV2Ref[0];
		Object[] SignerRoleRef = {FSignerRole};
		SBUtils.freeAndNil(SignerRoleRef);
		FSignerRole = (TElXMLSignerRole) SignerRoleRef[0];
		Object[] SignerRoleV2Ref = {FSignerRoleV2};
		SBUtils.freeAndNil(SignerRoleV2Ref);
		FSignerRoleV2 = (TElXMLSignerRoleV2) SignerRoleV2Ref[0];
		Object[] ProductionPlaceRef = {FSignatureProductionPlace};
		SBUtils.freeAndNil(ProductionPlaceRef);
		FSignatureProductionPlace = (TElXMLSignatureProductionPlace) ProductionPlaceRef[0];
		Object[] ProductionPlaceV2Ref = {FSignatureProductionPlaceV2};
		SBUtils.freeAndNil(ProductionPlaceV2Ref);
		FSignatureProductionPlaceV2 = (TElXMLSignatureProductionPlaceV2) ProductionPlaceV2Ref[0];
		String[] SignedTimeRef = new String[1];
		ArrayHelper.initStringArray(SignedTimeRef, 0);
		SignedTimeRef[0] = FSignedTime;
		SBUtils.releaseString(SignedTimeRef);
		FSignedTime = SignedTimeRef[0];
		String[] IDRef = new String[1];
		ArrayHelper.initStringArray(IDRef, 0);
		IDRef[0] = FID;
		SBUtils.releaseString(IDRef);
		FID = IDRef[0];
		super.Destroy();
	}
	
	
	public void assign(
		TElXMLAdESElement ElementSource) {
		throw new EElXMLAdESError("Not implemented");
	}
	
	
	/**
	 * The policy identifier and certificate lists are cleared in place and kept, while the
	 * optional role and place objects are freed, so a later getter builds them afresh with the
	 * current FVersion.
	 */
	public void clear()  {
		super.clear();
		FSignaturePolicyIdentifier.clear();
		FSigningCertificate.clear();
		FSigningCertificateV2.clear();
		FID = FSignedTime = SBXMLDefs.EmptyXMLString;
		Object[] SignerRoleRef = {FSignerRole};
		SBUtils.freeAndNil(SignerRoleRef);
		FSignerRole = (TElXMLSignerRole) SignerRoleRef[0];
		Object[] SignerRoleV2Ref = {FSignerRoleV2};
		SBUtils.freeAndNil(SignerRoleV2Ref);
		FSignerRoleV2 = (TElXMLSignerRoleV2) SignerRoleV2Ref[0];
		Object[] ProductionPlaceRef = {FSignatureProductionPlace};
		SBUtils.freeAndNil(ProductionPlaceRef);
		FSignatureProductionPlace = (TElXMLSignatureProductionPlace) ProductionPlaceRef[0];
		Object[] ProductionPlaceV2Ref = {FSignatureProductionPlaceV2};
		SBUtils.freeAndNil(ProductionPlaceV2Ref);
		FSignatureProductionPlaceV2 = (TElXMLSignatureProductionPlaceV2) ProductionPlaceV2Ref[0];
	}
	
	
	/**
	 * Uses the one-argument constructor, so the copy gets that constructor's namespace argument
	 * rather than this instance's FNamespaceURI.
	 */
	public TElXMLAdESElement createInstance(
		short AVersion) {
		return new TElXMLSignedSignatureProperties(AVersion);
	}
	
	
	/**
	 * A null and a zero-length string count alike, and a null optional object counts as empty; for
	 * example, one certificate ID in FSigningCertificate makes the result false whatever else is
	 * set.
	 */
	public boolean isEmpty() {
		return (
			FSignaturePolicyIdentifier.isEmpty() &&
			( (FID == null) || (FID.length() ==0) ) &&
			( FSigningCertificate.getCount() == 0 ) &&
			FSigningCertificateV2.isEmpty() &&
			( (FSignedTime == null) || (FSignedTime.length() ==0) ) &&
			( (FSignerRole == null) || (FSignerRole.isEmpty()) ) &&
			( (FSignerRoleV2 == null) || (FSignerRoleV2.isEmpty()) ) &&
			( (FSignatureProductionPlace == null) || (FSignatureProductionPlace.isEmpty()) ) &&
			( (FSignatureProductionPlaceV2 == null) || (FSignatureProductionPlaceV2.isEmpty()) )
		);
	}
	
	
	/**
	 * Fields whose element is missing keep their prior values, and certificate IDs are appended to
	 * FSigningCertificate, so call clear first for a fresh load.
	 */
	public void loadFromXML(
		TElXMLDOMElement Elem) {
		TElXMLDOMElement XMLElement;
		TElXMLDOMNode XMLNode;
		TElXMLCertID CertID = null;
		
		super.loadFromXML(Elem);
		
		// the Id attribute is not read for version 1
		if (FVersion == 1)
			FID = "";
		else
			FID = Elem.getAttribStrings("Id");
		
		XMLElement = SBXMLSec.findChildElementXAdES(Elem, "SigningTime", FNamespaceURI);
		if (XMLElement != null) {
			// Surrounding whitespace is trimmed from the time text before it is stored.
			FSignedTime = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(XMLElement));
		}
		
		XMLElement = SBXMLSec.findChildElementXAdES(Elem, "SigningCertificate", FNamespaceURI);
		if (XMLElement != null) {
			XMLNode = XMLElement.getFirstChild();
			
			// Walks only the direct children of SigningCertificate; non-element nodes and elements
			// whose local name is not cert are skipped.
			while (XMLNode != null) {
				if (XMLNode.getNodeType() == 1) { //ElementNode
					if (XMLNodeNameMatcher.matchesLocalName(XMLNode, "cert")) {
						try {
							CertID = new TElXMLCertID(FVersion);
							CertID.loadFromXML((TElXMLDOMElement)XMLNode);
							FSigningCertificate.add(CertID);
							// Nulling CertID after add hands ownership to the list, so the finally
							// block frees only an object whose load or add threw.
							CertID = null;
						}
						finally {
							Object[] CertIDRef = {CertID};
							SBUtils.freeAndNil(CertIDRef);
							CertID = (TElXMLCertID) CertIDRef[0];
						}
					}
				}
				
				XMLNode = XMLNode.getNextSibling();
			}
		}
		
		XMLElement = SBXMLSec.findChildElementXAdES(Elem, "SignaturePolicyIdentifier", FNamespaceURI);
		if (XMLElement == null) {
			// A missing element resets the implied flag instead of leaving the previous value.
			getSignaturePolicyIdentifier().setSignaturePolicyImplied(false);
		}
		else {
			getSignaturePolicyIdentifier().loadFromXML(XMLElement);
		}
		
		
		XMLElement = SBXMLSec.findChildElementXAdES(Elem, "SignatureProductionPlace", FNamespaceURI);
		if (XMLElement != null) {
			// The getters create the place and role objects on demand, so they exist after a load
			// only if their element was present or they were already set.
			getSignatureProductionPlace().loadFromXML(XMLElement);
		}
		
		XMLElement = SBXMLSec.findChildElementXAdES(Elem, "SignerRole", FNamespaceURI);
		if (XMLElement != null) {
			getSignerRole().loadFromXML(XMLElement);
		}
		
		// the V2 elements are not used with versions 1 and 2
		if ( (FVersion != 1) && (FVersion != 2) ) {
			XMLElement = SBXMLSec.findChildElementXAdES(Elem, "SigningCertificateV2", FNamespaceURI);
			if (XMLElement != null) {
				FSigningCertificateV2.loadFromXML(XMLElement);
			}
			
			XMLElement = SBXMLSec.findChildElementXAdES(Elem, "SignatureProductionPlaceV2", FNamespaceURI);
			if (XMLElement != null) {
				getSignatureProductionPlaceV2().loadFromXML(XMLElement);
			}
			
			XMLElement = SBXMLSec.findChildElementXAdES(Elem, "SignerRoleV2", FNamespaceURI);
			if (XMLElement != null) {
				getSignerRoleV2().loadFromXML(XMLElement);
			}
		}
	}
	
	
	public TElXMLDOMElement saveToXML(
		TElXMLDOMDocument Document,
		TElXMLCustomFormatter Formatter) {
		
		TElXMLDOMElement result;
		
		TElXMLDOMElement XMLElement;
		
		result = super.saveToXML(Document, Formatter);
		// Id is written only when non-empty, regardless of version.
		if ( (FID != null) && (FID.length() >0) )
			result.setAttribStrings("Id", FID);
		
		// version 1 always writes SigningTime, SigningCertificate and SignaturePolicyIdentifier
		if ( ( (FSignedTime != null) && (FSignedTime.length() >0) ) || ( FVersion == 1 ) ) {
			// For version 1 with an empty FSignedTime, this writes a SigningTime element with
			// empty text.
			XMLElement = Document.createElementNS(FNamespaceURI, "SigningTime");
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, result, XMLElement, FSignedTime, (short) 0);
		}
		
		if ( (FSigningCertificate.getCount() >0) || (FVersion == 1) ) {
			XMLElement = Document.createElementNS(FNamespaceURI, "SigningCertificate");
			// The result element is pushed as the formatter's context while cert children go into
			// XMLElement, then popped before XMLElement itself is appended to result.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, result);
			
			// With 3 IDs, i is 2 and k runs 0, 1, 2; with none, i is -1, the loop is skipped, and
			// version 1 still gets an empty SigningCertificate.
			int i = FSigningCertificate.getCount() - 1;
			int j = 0;
			if (i >= j)
			{
				int k = j - 1;
				do {
					k++;
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, XMLElement, FSigningCertificate.getCertID(k), Document);
				} while (i != k);
			}
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, Formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, XMLElement);
		}
		
		if ( (FVersion != 1) && (FVersion != 2) ) {
			if ( (FSigningCertificateV2 != null) && (!FSigningCertificateV2.isEmpty()) ) {
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FSigningCertificateV2, Document);
			}
		}
		
		if ( ( (FSignaturePolicyIdentifier != null) && (!FSignaturePolicyIdentifier.isEmpty()) ) || ( FVersion == 1 ) ) {
			// Goes through the getter, which returns the same field this condition tested.
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, getSignaturePolicyIdentifier(), Document);
		}
		
		// Output order is time, certificate, certificate V2, policy, place, place V2, role, role
		// V2; loading finds children by name, so it does not depend on this order.
		if ( (FSignatureProductionPlace != null) && (!FSignatureProductionPlace.isEmpty()) ) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FSignatureProductionPlace, Document);
		}
		
		if ( (FVersion != 1) && (FVersion != 2) ) {
			if ( (FSignatureProductionPlaceV2 != null) && (!FSignatureProductionPlaceV2.isEmpty()) ) {
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FSignatureProductionPlaceV2, Document);
			}
		}
		
		if ( (FSignerRole != null) && (!FSignerRole.isEmpty()) ) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FSignerRole, Document);
		}
		
		if ( (FVersion != 1) && (FVersion != 2) ) {
			if ( (FSignerRoleV2 != null) && (!FSignerRoleV2.isEmpty()) ) {
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FSignerRoleV2, Document);
			}
		}
		return result;
	}
	
	
	public TElXMLSignaturePolicyIdentifier getSignaturePolicyIdentifier() {
		return FSignaturePolicyIdentifier;
	}
	
	
	public TElXMLCertIDList getSigningCertificate() {
		return FSigningCertificate;
	}
	
	
	public TElXMLCertIDListV2 getSigningCertificateV2() {
		return FSigningCertificateV2;
	}
	
	
	public String getSignedTime() {
		return FSignedTime;
	}
	
	
	public void setSignedTime(
		String Value) {
		FSignedTime = Value;
	}
	
	
	public final Date getSignedTimeUTC() {
		// Parses the stored text each call, so the result follows any value set through
		// setSignedTime.
		return SBXMLUtils.xmlStringToDateTime(FSignedTime);
	}
	
	
	public final void setSignedTimeUTC(
		Date Value) {
		FSignedTime = SBXMLUtils.dateTimeToXMLString(Value);
	}
	
	
	public String getID() {
		return FID;
	}
	
	
	public final void setID(
		String Value) {
		FID = Value;
	}
	
	
	public final TElXMLSignerRole getSignerRole() {
		// Lazily created with the current FVersion and kept for later calls.
		if (FSignerRole == null)
			FSignerRole = new TElXMLSignerRole(FVersion);
		return FSignerRole;
	}
	
	
	public void setSignerRole(
		TElXMLSignerRole Value) {
		// Stores the reference as is; clear and Destroy later free whatever object is held here.
		FSignerRole = Value;
	}
	
	
	public final TElXMLSignerRoleV2 getSignerRoleV2() {
		if (FSignerRoleV2 == null)
			FSignerRoleV2 = new TElXMLSignerRoleV2(FVersion);
		return FSignerRoleV2;
	}
	
	
	public void setSignerRoleV2(
		TElXMLSignerRoleV2 Value) {
		FSignerRoleV2 = Value;
	}
	
	
	public final TElXMLSignatureProductionPlace getSignatureProductionPlace() {
		if (FSignatureProductionPlace == null)
			FSignatureProductionPlace = new TElXMLSignatureProductionPlace(FVersion);
		return FSignatureProductionPlace;
	}
	
	
	public void setSignatureProductionPlace(
		TElXMLSignatureProductionPlace Value) {
		FSignatureProductionPlace = Value;
	}
	
	
	public final TElXMLSignatureProductionPlaceV2 getSignatureProductionPlaceV2() {
		if (FSignatureProductionPlaceV2 == null)
			FSignatureProductionPlaceV2 = new TElXMLSignatureProductionPlaceV2(FVersion);
		return FSignatureProductionPlaceV2;
	}
	
	
	public void setSignatureProductionPlaceV2(
		TElXMLSignatureProductionPlaceV2 Value) {
		FSignatureProductionPlaceV2 = Value;
	}
	
	
}
