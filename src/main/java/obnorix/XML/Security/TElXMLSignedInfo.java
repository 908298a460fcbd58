/*
 * Models the XML-DSig SignedInfo element. loadFromXML reads a DOM element into an Id, a
 * canonicalization algorithm with an optional inclusive-namespace prefix list, a signature method
 * and an ordered list of references, and saveToXML rebuilds the element with children in that same
 * order. The signature method and reference list are created lazily by their getters. The
 * FOwnReferences flag records whether this object created the list, and clear and Destroy free the
 * list only in that case. loadFromXML calls clear first, so each load replaces earlier state
 * instead of merging with it.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSignedInfo extends TElXMLCustomElement {
	protected String FID;

	protected String FCanonicalizationMethod;

	/**
	 * Holds the PrefixList attribute of the InclusiveNamespaces child. It is written back only
	 * when the canonicalization method is also non-empty.
	 */
	protected String FInclNSPrefixList;

	/**
	 * Prefix used to declare the exclusive-c14n namespace on the InclusiveNamespaces element when
	 * saving. The constructor sets it to "ec", and clear leaves it unchanged.
	 */
	protected String FExclCanonPrefix;

	protected TElXMLSignatureMethodType FSignatureMethod;

	protected TElXMLReferenceList FReferences;
	/**
	 * True only when getReferences created the list itself. setReferences resets it so that a list
	 * supplied from outside is never freed by clear or Destroy.
	 */
	protected boolean FOwnReferences;
	/**
	 * Extra reference written among the references at FSigPropRefIndex, or after all of them when
	 * no index matches.
	 */
	protected TElXMLReference FSigPropRef;

	/**
	 * Position in the reference list before which FSigPropRef is written. The value -1, set by the
	 * constructor and clear, matches no index, so the reference goes last.
	 */
	protected int FSigPropRefIndex;

	static {
		fpc_init_typed_consts_helper();
	}

	public String getCanonicalizationMethod() {
		return this.FCanonicalizationMethod;
	}

	public void setCanonicalizationMethod(String value) {
		this.FCanonicalizationMethod = value;
	}

	public String getExclusiveCanonicalizationPrefix() {
		return this.FExclCanonPrefix;
	}

	public void setExclusiveCanonicalizationPrefix(String value) {
		this.FExclCanonPrefix = value;
	}

	public String getID() {
		return this.FID;
	}

	public void setID(String id) {
		this.FID = id;
	}

	public String getInclusiveNamespacesPrefixList() {
		return this.FInclNSPrefixList;
	}

	public void setInclusiveNamespacesPrefixList(String value) {
		this.FInclNSPrefixList = value;
	}

	/**
	 * Creating the list here also takes ownership of it, so clear and Destroy will later free it.
	 */
	public final TElXMLReferenceList getReferences() {
		if (this.FReferences == null) {
			this.FReferences = new TElXMLReferenceList();
			this.FOwnReferences = true;
		}

		return this.FReferences;
	}

	/**
	 * Passing the current list again does nothing and keeps ownership as it is. Any other value
	 * frees the old list only if it was owned, then adopts the new one as borrowed. After passing
	 * null, the next getReferences call builds a fresh owned list.
	 */
	public final void setReferences(TElXMLReferenceList references) {
		if (this.FReferences != references) {
			if (this.FOwnReferences) {
				Object[] FReferencesCopy = new Object[] {this.FReferences};
				SBUtils.freeAndNil(FReferencesCopy);
				this.FReferences = (TElXMLReferenceList) (FReferencesCopy[0]);
			}
			this.FOwnReferences = false;
			this.FReferences = references;
		}
	}

	public TElXMLReference getSigPropRef() {
		return this.FSigPropRef;
	}

	public final TElXMLSignatureMethodType getSignatureMethod() {
		if (this.FSignatureMethod == null) {
			this.FSignatureMethod = new TElXMLSignatureMethodType();
		}

		return this.FSignatureMethod;
	}

	public void setSignatureMethod(TElXMLSignatureMethodType value) {
		this.FSignatureMethod = value;
	}

	/**
	 * Null and empty strings count the same here. A signature method object counts as content only
	 * when its own isEmpty returns false.
	 */
	public final boolean isEmpty() {
		if ((this.FID == null) || (this.FID.length() == 0)) {
			if ((this.FCanonicalizationMethod == null) || (this.FCanonicalizationMethod.length() == 0)) {
				if ((this.FSignatureMethod == null) || (this.FSignatureMethod.isEmpty())) {
					if ((this.FReferences == null) || (this.FReferences.getCount() <= 0)) {
						if (this.FSigPropRef == null) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element) {
		// Clearing happens before the null check, so even a call that throws leaves the object
		// reset.
		clear();

		if (element == null) {
			throw new EElXMLSecurityError(725006, "No XML element available.");
		}

		int helperFlag = ArrayHelper.flag;
		// The element is accepted when its local name is SignedInfo and either its namespace is
		// XML-DSig or its prefix is "ds". A "ds"-prefixed element in another namespace therefore
		// still passes.
		if (!element.getLocalName().equals("SignedInfo") || !(element.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || element.getPrefix().equals("ds"))) {
			throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", "ds", "SignedInfo");
		}

		FXMLElement = element;
		FID = element.getAttribStrings("Id");

		TElXMLDOMElement el1 = SBXMLSec.findChildElementSig(element, "CanonicalizationMethod");
		if (el1 != null) {
			FCanonicalizationMethod = el1.getAttribStrings("Algorithm");

			TElXMLDOMNode node = el1.getFirstChild();
			while (node != null) {
				// element nodes (1) are allowed only as InclusiveNamespaces; text (3) and comments (8) are skipped
				if ((node.getNodeType() == 1) && node.getLocalName().equals("InclusiveNamespaces") && node.getNamespaceURI().equals("http://www.w3.org/2001/10/xml-exc-c14n#")) {
					// If several InclusiveNamespaces children appear, the PrefixList of the last
					// one wins.
					FInclNSPrefixList = ((TElXMLDOMElement) (node)).getAttribStrings("PrefixList");
				}
				else {
					if ((node.getNodeType() != 3) && (node.getNodeType() != 8)) {
						throw new EElXMLTransformError(725009, "Invalid XML element.");
					}
				}

				node = node.getNextSibling();
			}
		}

		el1 = SBXMLSec.findChildElementSig(element, "SignatureMethod");
		if (el1 != null) {
			getSignatureMethod().loadFromXML(el1);
		}

		// Every direct child is scanned, and each XML-DSig Reference is appended in document
		// order. Each reference is added to the list before it is loaded, so if its load throws,
		// the partly filled reference stays in the list.
		TElXMLDOMNode node1 = element.getFirstChild();
		while (node1 != null) {
			if (node1.getNodeType() == 1) {
				TElXMLReference reference;

				if (node1.getLocalName().equals("Reference") && (node1.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || node1.getPrefix().equals("ds"))) {
					reference = new TElXMLReference();
					getReferences().add(reference);
					reference.loadFromXML(((TElXMLDOMElement) (node1)));
				}
			}

			node1 = node1.getNextSibling();
		}
	}

	public TElXMLSignedInfo() {
		super();

		FID = SBXMLDefs.EmptyXMLString;
		FCanonicalizationMethod = SBXMLDefs.EmptyXMLString;
		FInclNSPrefixList = SBXMLDefs.EmptyXMLString;
		FExclCanonPrefix = "ec";
		FSignatureMethod = null;
		FReferences = null;
		FOwnReferences = false;
		FSigPropRef = null;
		FSigPropRefIndex = -1;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		Object[] FSignatureMethodCopy = new Object[] {this.FSignatureMethod};
		SBUtils.freeAndNil(FSignatureMethodCopy);
		this.FSignatureMethod = (TElXMLSignatureMethodType) (FSignatureMethodCopy[0]);
		// A borrowed list is replaced by null before freeAndNil, so only a list this object
		// created is freed.
		Object[] FReferencesCopy = new Object[] {this.FOwnReferences ? this.FReferences : null};
		SBUtils.freeAndNil(FReferencesCopy);
		this.FReferences = (TElXMLReferenceList) (FReferencesCopy[0]);
		Object[] FSigPropRefCopy = new Object[] {this.FSigPropRef};
		SBUtils.freeAndNil(FSigPropRefCopy);
		this.FSigPropRef = (TElXMLReference) (FSigPropRefCopy[0]);

		String[] FIDCopy = new String[1];
		ArrayHelper.initArray(FIDCopy, 0);
		FIDCopy[0] = FID;
		SBUtils.releaseString(FIDCopy);
		FID = FIDCopy[0];

		String[] FCanonicalizationMethodCopy = new String[1];
		ArrayHelper.initArray(FCanonicalizationMethodCopy, 0);
		FCanonicalizationMethodCopy[0] = FCanonicalizationMethod;
		SBUtils.releaseString(FCanonicalizationMethodCopy);
		FCanonicalizationMethod = FCanonicalizationMethodCopy[0];

		String[] FInclNSPrefixListCopy = new String[1];
		ArrayHelper.initArray(FInclNSPrefixListCopy, 0);
		FInclNSPrefixListCopy[0] = FInclNSPrefixList;
		SBUtils.releaseString(FInclNSPrefixListCopy);
		FInclNSPrefixList = FInclNSPrefixListCopy[0];

		String[] FExclCanonPrefixCopy = new String[1];
		ArrayHelper.initArray(FExclCanonPrefixCopy, 0);
		FExclCanonPrefixCopy[0] = FExclCanonPrefix;
		SBUtils.releaseString(FExclCanonPrefixCopy);
		FExclCanonPrefix = FExclCanonPrefixCopy[0];

		super.Destroy();
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
		// Set to 1 when FSigPropRef is placed inside the reference loop, which stops the later
		// check from appending it a second time.
		int sigPropRefWritten = 0;

		if (document == null) {
			throw new EElXMLSecurityError(725002, "No XML document available.");
		}

		// The element is always created in the XML-DSig namespace, whatever prefix was accepted
		// when loading.
		FXMLElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "SignedInfo");

		if ((FID != null) && (FID.length() > 0)) {
			FXMLElement.setAttribStrings("Id", FID);
		}

		if ((FCanonicalizationMethod != null) && (FCanonicalizationMethod.length() > 0)) {
			TElXMLDOMElement el1 = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod");
			el1.setAttribStrings("Algorithm", FCanonicalizationMethod);

			// The formatter is pushed with FXMLElement while InclusiveNamespaces is attached to
			// el1, and popped before el1 itself is appended to FXMLElement.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FXMLElement);
			// InclusiveNamespaces is written only when both the canonicalization method and the
			// prefix list are non-empty.
			if ((FInclNSPrefixList != null) && (FInclNSPrefixList.length() > 0)) {
				TElXMLDOMElement el2 = document.createElementNS("http://www.w3.org/2001/10/xml-exc-c14n#", "InclusiveNamespaces");

				SBXMLUtils.addPrefixes(el2, FExclCanonPrefix, "http://www.w3.org/2001/10/xml-exc-c14n#");
				el2.setAttribStrings("PrefixList", FInclNSPrefixList);

				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, el1, el2);
			}

			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);

			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FXMLElement, el1);
		}

		try {
			int lastIndex;
			int index;

			// Children come out in this order: CanonicalizationMethod, SignatureMethod, then the
			// references.
			if ((FSignatureMethod != null) && !FSignatureMethod.isEmpty()) {
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FXMLElement, FSignatureMethod, document);
			}

			if (FReferences != null) {
				// For example, with three references and FSigPropRefIndex 1, the output is ref0,
				// FSigPropRef, ref1, ref2. With index -1 or 3, it is ref0, ref1, ref2, then
				// FSigPropRef from the check after the loop.
				if ((lastIndex = (FReferences.getCount() - 1)) >= 0) {
					index = -1;
					do {
						index++;

						if ((FSigPropRef != null) && (FSigPropRefIndex == index)) {
							TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FXMLElement, FSigPropRef, document);
							sigPropRefWritten = 1;
						}

						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FXMLElement, FReferences.getReference(index), document);
					} while (lastIndex > index);
				}
			}

			if ((FSigPropRef != null) && (sigPropRefWritten == 0)) {
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FXMLElement, FSigPropRef, document);
			}
		}
		catch (Throwable ex) {
			// On any failure the partly built element is passed to freeAndNil, and the original
			// exception is rethrown.
			TElXMLDOMElement FXMLElementCopy;
			{
				Object[] FXMLElementCopy_ = new Object[] {FXMLElement};
				SBUtils.freeAndNil(FXMLElementCopy_);
				FXMLElementCopy = (TElXMLDOMElement) (FXMLElementCopy_[0]);
			}
			throw ex;
		}

		return FXMLElement;
	}

	@Override
	public void clear() {
		
		super.clear();

		FID = SBXMLDefs.EmptyXMLString;
		FCanonicalizationMethod = SBXMLDefs.EmptyXMLString;
		FInclNSPrefixList = SBXMLDefs.EmptyXMLString;

		Object[] FSigPropRefCopy = new Object[] {this.FSigPropRef};
		SBUtils.freeAndNil(FSigPropRefCopy);
		this.FSigPropRef = (TElXMLReference) (FSigPropRefCopy[0]);

		Object[] FSignatureMethodCopy = new Object[] {this.FSignatureMethod};
		SBUtils.freeAndNil(FSignatureMethodCopy);
		this.FSignatureMethod = (TElXMLSignatureMethodType) (FSignatureMethodCopy[0]);

		Object[] FReferencesCopy = new Object[] {this.FOwnReferences ? this.FReferences : null};
		SBUtils.freeAndNil(FReferencesCopy);
		this.FReferences = (TElXMLReferenceList) (FReferencesCopy[0]);

		FSigPropRefIndex = -1;
		FOwnReferences = false;
	}
}
