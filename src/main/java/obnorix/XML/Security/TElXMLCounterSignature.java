/*
 * Wraps one counter-signature element that holds a single Signature DOM element. FOwnSignatureNode
 * records whether this object made that element itself, by cloning in setSignature, or only points
 * at a node inside a loaded document. Destroy, clear and setSignature free the element only when
 * it is owned, and otherwise just drop the reference.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLCounterSignature extends TElXMLAdESElement {
	protected TElXMLDOMElement FSignature;
	/**
	 * True only after setSignature stores its own clone; loadFromXML sets it false because that
	 * node belongs to the source document.
	 */
	protected boolean FOwnSignatureNode;

	public TElXMLCounterSignature(short version) {
		// The two shorter constructors leave FSignature null and FOwnSignatureNode false by Java
		// defaults, the same state the three-argument one sets.
		super(version, "CounterSignature", false);
	}

	public TElXMLCounterSignature(short version, String localName) {
		super(version, localName, false);
	}

	public TElXMLCounterSignature(short version, String localName, boolean forSigning) {
		super(version, localName, forSigning);
		FSignature = null;
		FOwnSignatureNode = false;
	}

	public TElXMLCounterSignature() {
	}

	static public TElXMLCounterSignature create(Class fpcvirtualclasstype, short version, String localName, boolean forSigning) {
		CreateInvoker invoker = new CreateInvoker();
		CreateInvoker virtualInvoker = new CreateInvoker(fpcvirtualclasstype, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, boolean.class });
		virtualInvoker.fpcDeepCopy(invoker);
		return invoker.invoke(version, localName, forSigning);
	}

	static public TElXMLCounterSignature create__fpcvirtualclassmethod__(Class fpcvirtualclasstype, short version, String localName, boolean forSigning) {
		return new TElXMLCounterSignature(version, localName, forSigning);
	}

	static public void fpc_init_typed_consts_helper() { }

	@Override
	public void Destroy() {
		if (FOwnSignatureNode) {
			Object __temp0[] = { FSignature }; SBUtils.freeAndNil(__temp0); FSignature = (TElXMLDOMElement)__temp0[0];
		} else
			FSignature = null;
		super.Destroy();
	}

	@Override
	public void assign(TElXMLAdESElement source) {
		throw new EElXMLAdESError("Not implemented");
	}

	@Override
	public void clear() {
		super.clear();
		if (FOwnSignatureNode) {
			Object __temp0[] = { FSignature }; SBUtils.freeAndNil(__temp0); FSignature = (TElXMLDOMElement)__temp0[0];
		} else
			FSignature = null;
	}

	@Override
	public TElXMLAdESElement createInstance(short version) {
		return new TElXMLCounterSignature(version);
	}

	public TElXMLDOMElement getSignature() {
		return FSignature;
	}

	@Override
	public boolean isEmpty() {
		// Empty exactly when no signature element is held.
		return FSignature == null;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement node) {
		// If no Signature child is found, the signature already held is kept unchanged.
		super.loadFromXML(node);
		TElXMLDOMElement __temp0 = SBXMLSec.findChildElementSig(node, "Signature");
		if (__temp0 != null) {
			TElXMLDOMElement signatureNode = __temp0;
			FOwnSignatureNode = false;
			FSignature = signatureNode;
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = super.saveToXML(document, formatter);
		if (FSignature != null)
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, (TElXMLDOMElement)FSignature.cloneNode(true, document));
		return result;
	}

	public final void setSignature(TElXMLDOMElement value) {
		// Passing the element already held does nothing. Passing null releases the current element
		// and leaves none. Any other value is deep-cloned, and the clone is owned.
		if (FSignature != value) {
			if (FOwnSignatureNode) {
				Object __temp0[] = { FSignature }; SBUtils.freeAndNil(__temp0); FSignature = (TElXMLDOMElement)__temp0[0];
			} else
				FSignature = null;
			if (value != null) {
				FSignature = (TElXMLDOMElement)value.cloneNode(true);
				FOwnSignatureNode = true;
			}
		}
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
    public final TElXMLCounterSignature invoke(short version, String localName, boolean forSigning) {
      return (TElXMLCounterSignature)(TElXMLCounterSignature)invokeObjectFunc(new Object[] { version, localName, forSigning });
    }
  }

  static {
    TElXMLCounterSignature.fpc_init_typed_consts_helper();
  }
}
