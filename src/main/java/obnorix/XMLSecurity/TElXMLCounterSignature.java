/*
 * Holds one XAdES counter-signature as a DOM Signature element and moves it between XML and
 * memory. The held node is either borrowed from a loaded document (loadFromXML) or a deep clone
 * that this object owns (setSignature). FOwnSignatureNode records which of the two it is, and
 * Destroy, clear and setSignature check it so that only owned clones are freed. saveToXML appends
 * a fresh clone to the output document, so the held node never changes owner, and isEmpty depends
 * only on whether a node is held.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLCounterSignature extends TElXMLAdESElement
{
	protected TElXMLDOMElement FSignature;
	/**
	 * True only when FSignature is a clone made by setSignature and must be freed here; false for
	 * nodes found by loadFromXML, which belong to their own document.
	 */
	protected boolean FOwnSignatureNode;

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static final class CreateMethod extends MethodPointer {
	    public CreateMethod(){}
	    public CreateMethod(Object obj, String method, Class[] ptypes) {
	        super(obj, method, ptypes);
	    }

	    public CreateMethod(final ClassTypeDescriptor descr) {
	        super(descr);
	    }

	    public final TElXMLCounterSignature invoke(short param1, String param2, boolean param3) {
	        return (TElXMLCounterSignature) this.invokeObjectFunc(new Object[]{Short.valueOf(param1), param2, Boolean.valueOf(param3)});
	    }
	}
	/**
	 * Binds a pointer to create__fpcvirtualclassmethod__ on classType, copies it into method and
	 * calls it, so the factory that runs is chosen by the class passed in.
	 */
	public static TElXMLCounterSignature create(Class classType, short param1, String param2, boolean param3) {
	    CreateMethod method = new CreateMethod();
	    CreateMethod methodValue = new CreateMethod(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE});
	    methodValue.fpcDeepCopy(method);
	    return method.invoke(param1, param2, param3);
	}

	public static TElXMLCounterSignature create__fpcvirtualclassmethod__(Class classType, short param1, String param2, boolean param3) {
	    return new TElXMLCounterSignature(param1, param2, param3);
	}

	public TElXMLCounterSignature() {
	    super();
	}

	public TElXMLCounterSignature(short ALocalizationCode) {
	    super(ALocalizationCode, "CounterSignature", false);
	}

	public TElXMLCounterSignature(short ALocalizationCode, String AElemName) {
	    super(ALocalizationCode, AElemName, false);
	}

	/**
	 * Starts with no node and no ownership, so isEmpty is true until a signature is loaded or set.
	 */
	public TElXMLCounterSignature(short ALocalizationCode, String AElemName, boolean ASet) {
	    super(ALocalizationCode, AElemName, ASet);
	    FSignature = null;
	    FOwnSignatureNode = false;
	}

	@Override
	public void Destroy() {
	    // The signature is freed or dropped before base cleanup, using the same ownership rule as
	    // clear and setSignature.
	    if (FOwnSignatureNode) {
	        Object[] os = {FSignature};
	        SBUtils.freeAndNil(os);
	        FSignature = (TElXMLDOMElement) os[0];
	    } else {
	        FSignature = null;
	    }
	    super.Destroy();
	}

	@Override
	public void assign(TElXMLAdESElement Source) { throw new EElXMLAdESError("Not implemented"); }

	@Override
	public void clear() {
	    super.clear();
	    if (FOwnSignatureNode) {
	        Object[] os = {FSignature};
	        SBUtils.freeAndNil(os);
	        FSignature = (TElXMLDOMElement) os[0];
	    } else {
	        FSignature = null;
	    }
	}

	@Override
	public TElXMLAdESElement createInstance(short ALocalizationCode) {
	    return new TElXMLCounterSignature(ALocalizationCode);
	}

	public TElXMLDOMElement getSignature() {
	    return FSignature;
	}

	@Override
	public boolean isEmpty() {
	    return FSignature == null;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement Element) {
	    // Base fields are read first, and then the Signature child is looked up under the same
	    // element; if there is no such child, the current node and ownership flag stay as they
	    // were.
	    super.loadFromXML(Element);
	    Element = SBXMLSec.findChildElementSig(Element, "Signature");
	    if (Element != null) {
	        FOwnSignatureNode = false;
	        FSignature = Element;
	    }
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) {
	    TElXMLDOMElement result = super.saveToXML(Document, Formatter);
	    // The node is cloned with Document so that the appended copy belongs to the output
	    // document while the held node stays where it is.
	    if (FSignature != null) TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, (TElXMLDOMElement) FSignature.cloneNode(true, Document));
	    return result;
	}

	public final void setSignature(TElXMLDOMElement Value) {
	    // This is a reference comparison, so passing the node already held does nothing; otherwise
	    // the old node is freed if owned, and a non-null Value is deep-cloned so the caller keeps
	    // its own node.
	    if (FSignature != Value) {
	        if (FOwnSignatureNode) {
	            Object[] os = {FSignature};
	            SBUtils.freeAndNil(os);
	            FSignature = (TElXMLDOMElement) os[0];
	        } else {
	            FSignature = null;
	        }
	        if (Value != null) {
	            FSignature = (TElXMLDOMElement) Value.cloneNode(true);
	            FOwnSignatureNode = true;
	        }
	    }
	}

}
