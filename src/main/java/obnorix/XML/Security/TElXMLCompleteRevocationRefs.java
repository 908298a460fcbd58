/*
 * Holds the reference lists of a CompleteRevocationRefs element: CRL references, OCSP references
 * and other references, plus an optional Id. loadFromXML reads each group's child elements into
 * these lists, and saveToXML writes back a group element only for each non-empty list. The object
 * owns the three lists and every entry added to them. Destroy frees them, and clear empties them
 * but keeps the lists for reuse.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLCompleteRevocationRefs extends TElXMLAdESElement {
	/**
	 * Owned by this object and freed in Destroy, like the other two lists below.
	 */
	protected TElXMLCRLRefs FCRLRefs;
	protected TElXMLOCSPRefs FOCSPRefs;
	protected TElXMLAnyTypeList FOtherRefs;
	/**
	 * An empty value means no Id attribute; saveToXML skips it and isEmpty treats it as absent.
	 */
	protected String FID;

	public TElXMLCompleteRevocationRefs(short version) {
		super(version, "CompleteRevocationRefs", false);
		FCRLRefs = new TElXMLCRLRefs();
		FOCSPRefs = new TElXMLOCSPRefs();
		FOtherRefs = new TElXMLAnyTypeList();
		FID = SBXMLDefs.EmptyXMLString;
	}

	public TElXMLCompleteRevocationRefs(short version, String localName) {
		super(version, localName, false);
		FCRLRefs = new TElXMLCRLRefs();
		FOCSPRefs = new TElXMLOCSPRefs();
		FOtherRefs = new TElXMLAnyTypeList();
		FID = SBXMLDefs.EmptyXMLString;
	}

	public TElXMLCompleteRevocationRefs(short version, String localName, boolean forSigning) {
		super(version, localName, forSigning);
		FCRLRefs = new TElXMLCRLRefs();
		FOCSPRefs = new TElXMLOCSPRefs();
		FOtherRefs = new TElXMLAnyTypeList();
		FID = SBXMLDefs.EmptyXMLString;
	}

	public TElXMLCompleteRevocationRefs() {
	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ with the given parameter types on
	 * fpcvirtualclasstype and copies that binding into invoker with fpcDeepCopy. It then calls the
	 * method, so the class passed in chooses which static factory builds the object.
	 */
	static public TElXMLCompleteRevocationRefs create(Class fpcvirtualclasstype, short version, String localName, boolean forSigning) {
		CreateInvoker invoker = new CreateInvoker();
		CreateInvoker virtualInvoker = new CreateInvoker(fpcvirtualclasstype, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, boolean.class });
		virtualInvoker.fpcDeepCopy(invoker);
		return invoker.invoke(version, localName, forSigning);
	}

	static public TElXMLCompleteRevocationRefs create__fpcvirtualclassmethod__(Class fpcvirtualclasstype, short version, String localName, boolean forSigning) {
		return new TElXMLCompleteRevocationRefs(version, localName, forSigning);
	}

	static public void fpc_init_typed_consts_helper() { }

	/**
	 * Frees the three owned lists before super.Destroy runs; each one-element array lets the
	 * helper write the field's new value back.
	 */
	@Override
	public void Destroy() {
		{ TElXMLCRLRefs __temp0[] = { FCRLRefs }; SBUtils.freeAndNil(__temp0); FCRLRefs = __temp0[0]; }
		{ TElXMLOCSPRefs __temp0[] = { FOCSPRefs }; SBUtils.freeAndNil(__temp0); FOCSPRefs = __temp0[0]; }
		{ TElXMLAnyTypeList __temp0[] = { FOtherRefs }; SBUtils.freeAndNil(__temp0); FOtherRefs = __temp0[0]; }
		{ String __temp0[] = new String[1]; ArrayHelper.initStrings(__temp0, 0); __temp0[0] = FID; SBUtils.releaseString(__temp0); FID = __temp0[0]; }
		super.Destroy();
	}

	@Override
	public void assign(TElXMLAdESElement source) {
		throw new EElXMLAdESError("Not implemented");
	}

	/**
	 * Calls super.clear first, then empties the lists and resets the Id; the lists remain
	 * allocated, so the object stays usable afterwards.
	 */
	@Override
	public void clear() {
		super.clear();
		FCRLRefs.clear();
		FOCSPRefs.clear();
		FOtherRefs.clear();
		FID = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public TElXMLAdESElement createInstance(short version) {
		return new TElXMLCompleteRevocationRefs(version);
	}

	public TElXMLCRLRefs getCRLRefs() {
		return FCRLRefs;
	}

	public String getID() {
		return FID;
	}

	public TElXMLOCSPRefs getOCSPRefs() {
		return FOCSPRefs;
	}

	public TElXMLAnyTypeList getOtherRefs() {
		return FOtherRefs;
	}

	@Override
	public boolean isEmpty() {
		boolean result;
		if (!(FID == null || FID.length() == 0) || FCRLRefs.getCount() != 0 || FOCSPRefs.getCount() != 0 || FOtherRefs.getCount() != 0)
			result = false;
		else
			result = true;
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement node) {
		super.loadFromXML(node);
		FID = node.getAttribStrings("Id");
		TElXMLDOMElement __temp0 = SBXMLSec.findChildElementXAdES(node, "CRLRefs", FNamespaceURI);
		if (__temp0 != null) {
			TElXMLDOMElement crlRefsNode = __temp0;
			TElXMLDOMNode crlRefNode = crlRefsNode.getFirstChild();
			for (; crlRefNode != null; crlRefNode = crlRefNode.getNextSibling()) {
				// Only nodes of type 1 whose local name XMLNodeNameMatcher matches are loaded.
				// This guard is what makes the element cast below valid.
				if (crlRefNode.getNodeType() != 1 || !XMLNodeNameMatcher.matchesLocalName(crlRefNode, "crlref"))
					continue;
				TElXMLCRLRef crlRef = new TElXMLCRLRef(FVersion);
				// A failure in loadFromXML or add happens before the list owns the new entry, so
				// it is freed here and the error is rethrown. Entries added in earlier iterations
				// stay in the list.
				try {
					crlRef.loadFromXML((TElXMLDOMElement)(TElXMLDOMElement)crlRefNode);
					FCRLRefs.add(crlRef);
				} catch (Throwable e) {
					{ Object os[] = { crlRef }; SBUtils.freeAndNil(os); crlRef = (TElXMLCRLRef)os[0]; }
					throw e;
				}
			}
		}
		TElXMLDOMElement __temp1 = SBXMLSec.findChildElementXAdES(node, "OCSPRefs", FNamespaceURI);
		if (__temp1 != null) {
			TElXMLDOMElement ocspRefsNode = __temp1;
			TElXMLDOMNode ocspRefNode = ocspRefsNode.getFirstChild();
			for (; ocspRefNode != null; ocspRefNode = ocspRefNode.getNextSibling()) {
				if (ocspRefNode.getNodeType() != 1 || !XMLNodeNameMatcher.matchesLocalName(ocspRefNode, "ocspref"))
					continue;
				TElXMLOCSPRef ocspRef = new TElXMLOCSPRef(FVersion);
				try {
					ocspRef.loadFromXML((TElXMLDOMElement)(TElXMLDOMElement)ocspRefNode);
					FOCSPRefs.add(ocspRef);
				} catch (Throwable e) {
					{ Object os[] = { ocspRef }; SBUtils.freeAndNil(os); ocspRef = (TElXMLOCSPRef)os[0]; }
					throw e;
				}
			}
		}
		TElXMLDOMElement __temp2 = SBXMLSec.findChildElementXAdES(node, "OtherRefs", FNamespaceURI);
		if (__temp2 != null) {
			TElXMLDOMElement otherRefsNode = __temp2;
			TElXMLDOMNode otherRefNode = otherRefsNode.getFirstChild();
			for (; otherRefNode != null; otherRefNode = otherRefNode.getNextSibling()) {
				if (otherRefNode.getNodeType() != 1 || !XMLNodeNameMatcher.matchesLocalName(otherRefNode, "otherref"))
					continue;
				// Created as a TElXMLOtherRef but held through the TElXMLAnyType type that
				// FOtherRefs stores.
				TElXMLAnyType otherRef = new TElXMLOtherRef(FVersion);
				try {
					otherRef.loadFromXML((TElXMLDOMElement)(TElXMLDOMElement)otherRefNode);
					FOtherRefs.add(otherRef);
				} catch (Throwable e) {
					{ Object os[] = { otherRef }; SBUtils.freeAndNil(os); otherRef = (TElXMLAnyType)os[0]; }
					throw e;
				}
			}
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = super.saveToXML(document, formatter);
		if (FID != null && FID.length() > 0)
			result.setAttribStrings("Id", FID);
		if (FCRLRefs.getCount() > 0) {
			TElXMLDOMElement crlRefsNode = document.createElementNS(FNamespaceURI, "CRLRefs");
			// The formatter is pushed with the parent element while the group's children are
			// appended, and popped before the group itself is appended to the parent.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
			{
				int i = 0;
				int stop = FCRLRefs.getCount() - 1;
				if (i <= stop)
					do {
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, crlRefsNode, FCRLRefs.getCRLRef(i), document);
					} while (!(i++ >= stop));
			}
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, crlRefsNode);
		}
		if (FOCSPRefs.getCount() > 0) {
			TElXMLDOMElement ocspRefsNode = document.createElementNS(FNamespaceURI, "OCSPRefs");
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
			{
				int i = 0;
				int stop = FOCSPRefs.getCount() - 1;
				if (i <= stop)
					do {
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, ocspRefsNode, FOCSPRefs.getOCSPRef(i), document);
					} while (!(i++ >= stop));
			}
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, ocspRefsNode);
		}
		if (FOtherRefs.getCount() > 0) {
			TElXMLDOMElement otherRefsNode = document.createElementNS(FNamespaceURI, "OtherRefs");
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
			{
				int i = 0;
				int stop = FOtherRefs.getCount() - 1;
				if (i <= stop)
					do {
						// Every stored item's FName is overwritten with OtherRef before writing,
						// so saving changes the items held in the list.
						FOtherRefs.getItem(i).FName = "OtherRef";
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, otherRefsNode, FOtherRefs.getItem(i), document);
					} while (!(i++ >= stop));
			}
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, otherRefsNode);
		}
		return result;
	}

	public void setID(String value) {
		FID = value;
	}

  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord method) {
      super(method);
    }
    public CreateInvoker(Object object, String methodname, Class[] paramclasses) {
      super(object, methodname, paramclasses);
    }
    public CreateInvoker() {
    }
    public final TElXMLCompleteRevocationRefs invoke(short version, String localName, boolean forSigning) {
      return (TElXMLCompleteRevocationRefs)(TElXMLCompleteRevocationRefs)invokeObjectFunc(new Object[] { version, localName, forSigning });
    }
  }

  static {
    TElXMLCompleteRevocationRefs.fpc_init_typed_consts_helper();
  }
}
