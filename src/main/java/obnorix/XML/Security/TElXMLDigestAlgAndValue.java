/*
 * Holds a digest algorithm identifier and the digest bytes as an AdES element, and reads and
 * writes them as two child elements: DigestMethod with an Algorithm attribute, and DigestValue
 * with Base64 text. FVersion picks the namespace. Version 1 uses the element's own namespace URI,
 * and any other version uses the XML Signature namespace. Each override calls the base method
 * first, which handles the element itself, and then handles the two fields.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLDigestAlgAndValue extends TElXMLAdESElement {

	/**
	 * Algorithm identifier, written as the Algorithm attribute. It is the empty XML string after
	 * construction with a version and after clear().
	 */
	protected String FDigestMethod;
	/**
	 * Raw digest bytes. Base64 is used only in the XML form.
	 */
	protected byte[] FDigestValue;

	static {
		fpc_init_typed_consts_helper();
	}

    public TElXMLDigestAlgAndValue(short AVersion) {
		super(AVersion, "DigestAlgAndValue", false);
		FDigestMethod = SBXMLDefs.EmptyXMLString;
		FDigestValue = new byte[0];
	}

    public TElXMLDigestAlgAndValue(short AVersion, String AName) {
		super(AVersion, AName, false);
		FDigestMethod = SBXMLDefs.EmptyXMLString;
		FDigestValue = new byte[0];
	}

    public TElXMLDigestAlgAndValue(short AVersion, String AName, boolean ARequired) {
		super(AVersion, AName, ARequired);
		FDigestMethod = SBXMLDefs.EmptyXMLString;
		FDigestValue = new byte[0];
	}

	/**
	 * Leaves both fields null; isEmpty treats null the same as an empty value.
	 */
	public TElXMLDigestAlgAndValue() {
	}
	
	@Override
	public void Destroy() {
		// Each field goes through a one-element array so the release helper can replace the
		// reference. The result is written back to the field before the base class is destroyed.
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = FDigestValue;
		SBUtils.releaseArray(tempVar);
		FDigestValue = tempVar[0];
		String[] tempVar2 = new String[1];
		ArrayHelper.initStrings(tempVar2, 0);
		tempVar2[0] = FDigestMethod;
		SBUtils.releaseString(tempVar2);
		FDigestMethod = tempVar2[0];
		super.Destroy();
	}

	@Override
	public void assign(TElXMLAdESElement Source) {
		// Rejects a source of any other type with error 726275 before the base copy runs, so a
		// failed assign leaves this object unchanged.
		if (!(Source instanceof obnorix.XML.Security.TElXMLDigestAlgAndValue))
            throw new EElXMLAdESError(726275, "Invalid type cast");
		super.assign(Source);
		TElXMLDigestAlgAndValue S = (TElXMLDigestAlgAndValue)Source;
		FDigestMethod = S.FDigestMethod;
		// The digest bytes go through cloneArray instead of taking the source's reference.
		FDigestValue = SBBufferUtils.cloneArray(S.FDigestValue);
	}

	@Override
	public void clear() {
		super.clear();
		FDigestMethod = SBXMLDefs.EmptyXMLString;
		FDigestValue = new byte[0];
	}

	@Override
	public TElXMLAdESElement createInstance(short AVersion) {
		// Uses the version-only constructor, so the new instance gets the default name and is not
		// required, whatever this instance's name is.
		TElXMLAdESElement result = new TElXMLDigestAlgAndValue(AVersion);
		return result;
	}

    public String getDigestMethod() {
        return FDigestMethod;
    }

    public byte[] getDigestValue() {
        return FDigestValue;
    }

	@Override
	public boolean isEmpty() {
		// True only when both fields are null or empty; for example, a method set without a value
		// gives false.
		return ((FDigestMethod == null || FDigestMethod.length() == 0) && (FDigestValue == null || FDigestValue.length == 0));
	}

	@Override
    public void loadFromXML(TElXMLDOMElement element) {
		TElXMLDOMElement E;
		super.loadFromXML(element);
		if (FVersion != 1) E = SBXMLSec.findChildElementSig(element, "DigestMethod");
		else E = SBXMLSec.findChildElementXAdES(element, "DigestMethod", FNamespaceURI);
		// A missing child leaves the field with its previous value instead of clearing it.
		if (E != null)
			FDigestMethod = E.getAttribStrings("Algorithm");
		if (FVersion != 1) E = SBXMLSec.findChildElementSig(element, "DigestValue");
		else E = SBXMLSec.findChildElementXAdES(element, "DigestValue", FNamespaceURI);
		if (E != null)
			FDigestValue = SBXMLUtils.convertFromBase64String(SBXMLUtils.getTextFromXMLElement(E));
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter customFormatter) {
		TElXMLDOMElement result = super.saveToXML(doc, customFormatter);
        // Both children are always written, even when the fields are empty: DigestMethod first,
        // then DigestValue, using the same namespace rule as loadFromXML.
        TElXMLDOMElement E = (FVersion != 1) ? doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod") : doc.createElementNS(FNamespaceURI, "DigestMethod");
		E.setAttribStrings("Algorithm", FDigestMethod);
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, E);
		E = (FVersion != 1) ? doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue") : doc.createElementNS(FNamespaceURI, "DigestValue");
        String S = SBXMLUtils.convertToBase64String(FDigestValue);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, customFormatter, result, E, S, (short) 1);
		String[] tempVar = new String[1];
		ArrayHelper.initStrings(tempVar, 0);
		tempVar[0] = S;
		// Releases the temporary Base64 text once it has been appended.
		SBUtils.releaseString(tempVar);
		return result;
	}

    public void setDigestMethod(String value) {
        FDigestMethod = value;
    }

    public final void setDigestValue(byte[] value) {
        // Stores the result of cloneArray, not the caller's reference.
        FDigestValue = SBBufferUtils.cloneArray(value);
    }


	public static TElXMLDigestAlgAndValue create(Class type__, short AVersion, String AName, boolean ARequired) {
		CreateInvoker invoker = new CreateInvoker();
		// Binds an invoker to create__fpcvirtualclassmethod__ resolved against type__, copies it
		// into the empty invoker, and calls it. The class of the result therefore follows type__
		// and is not fixed to this one.
		new CreateInvoker(type__, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(invoker);
		return invoker.invoke(AVersion, AName, ARequired);
	}
	 
    public static TElXMLDigestAlgAndValue create__fpcvirtualclassmethod__(Class type__, short AVersion, String AName, boolean ARequired) {
		return new TElXMLDigestAlgAndValue(AVersion, AName, ARequired);
	}
	

	static public void fpc_init_typed_consts_helper() {
	}

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateInvoker() {
        }

        public final TElXMLDigestAlgAndValue invoke(short AVersion, String AName, boolean ARequired) {
            // Boxes the three arguments and casts the reflective result back to this type.
            return (TElXMLDigestAlgAndValue) invokeObjectFunc(new Object[] {AVersion, AName, ARequired});
        }

    }

}
