/*
 * Represents an RSA public key in XML Signature KeyValue form, keeping the raw modulus and
 * exponent bytes alongside an RSA key material object. loadFromXML reads the Modulus and Exponent
 * children of RSAKeyValue, encodes them as a public key and loads that into the key material.
 * saveToXML writes the stored modulus and exponent back out as Base64 text. update refreshes those
 * two fields from the key material, so it has to run after the key material changes for saveToXML
 * to write the new key. The static create methods build instances through an invoker bound to a
 * class and a method name.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EElPublicKeyCryptoError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRSA;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoRSAData extends TElXMLKeyInfoAsymmetricData
{
/**
 * Created by the argument-taking constructors, filled by loadFromXML and freed in Destroy.
 */
protected TElRSAKeyMaterial FRSAKeyMaterial;
protected byte[] FModulus;
protected byte[] FExponent;

static
{
	fpc_init_typed_consts_helper();
}

@Override
public void loadFromXML(TElXMLDOMNode AElement)
{
// Starts as an empty array so the finally block has a non-null array to release even when parsing
// fails inside the try.
byte[] buf = new byte[0];
// Both fields are reset before validation, so values left from an earlier load cannot pass the
// length check further down.
FModulus = new byte[0];
FExponent = new byte[0];
if (AElement == null)
  throw new EElXMLError(725003, "No XML element available.");

// The element passes if its namespace is the XML Signature one or, failing that, its prefix is ds.
if (!(AElement instanceof TElXMLDOMElement) || !AElement.getLocalName().equals("KeyValue") || (!AElement.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") && !AElement.getPrefix().equals("ds")))
  throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue");

TElXMLDOMElement el = SBXMLSec.findChildElementSig((TElXMLDOMElement)AElement, "RSAKeyValue");
if (el == null)
  throw new EElXMLError(725010, "XML element '%s' not found.", "RSAKeyValue");

try 
{
	TElXMLDOMNode n = el.getFirstChild();
	while (n != null)
	{
		// Only element nodes (DOM type 1) in the signature namespace or with the ds prefix are
		// read; a repeated Modulus or Exponent overwrites the earlier value.
		if ((n.getNodeType() == 1) && (n.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || n.getPrefix().equals("ds")))
		{
			if (n.getLocalName().equals("Modulus"))
				FModulus = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)n));
			else if (n.getLocalName().equals("Exponent"))
				FExponent = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)n));
			else
				throw new EElXMLError(725009, "Invalid XML element.");
		}
		else if ((n.getNodeType() != 3) && (n.getNodeType() != 8))
		{
			// Text (type 3) and comment (type 8) nodes are skipped; any other node, including an
			// element outside the namespace, stops parsing here.
			throw new EElXMLError(725008, "Invalid XML node.");
		}
		n = n.getNextSibling();
	}

	// A missing part, or one that decodes to no bytes, rejects the key.
	if ((FModulus == null) || (FModulus.length <= 0) || (FExponent == null) || (FExponent.length <= 0))
		throw new EElXMLError(725009, "Invalid XML element.");

	// the first call only reports the required buffer size
	int bufSize = 0;
	byte[][] buf_ = new byte[1][];
	ArrayHelper.initByteArrays(buf_, 0);
	buf_[0] = buf;
	int[] size_ = new int[]{bufSize};
	SBRSA.encodePublicKey(FModulus, FExponent, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), buf_, size_, false);
	buf = buf_[0];
	bufSize = size_[0];
	// Grows buf to the size reported by the first call, so the second call has a buffer of that
	// size to fill.
	buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[bufSize], false, true);

	byte[][] buffer_ = new byte[1][];
	ArrayHelper.initByteArrays(buffer_, 0);
	buffer_[0] = buf;
	int[] resSize_ = new int[]{bufSize};
	// The second call writes the public key, tagged with the RSA encryption OID, into buf; a false
	// result becomes a public-key error.
	boolean res_ = SBRSA.encodePublicKey(FModulus, FExponent, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), buffer_, resSize_, false);
	buf = buffer_[0];
	bufSize = resSize_[0];
	if (!res_)
		throw new EElPublicKeyCryptoError(725761, "Invalid public key");

	// The key material gets the encoded bytes directly rather than PEM text, reading bufSize bytes
	// from offset 0.
	FRSAKeyMaterial.setPEMEncode(false);
	FRSAKeyMaterial.loadPublic(buf, 0, bufSize);
} 
finally 
{
	// Releases the temporary encoding buffer whether loading succeeded or threw.
	byte[][] release_ = new byte[1][];
	ArrayHelper.initByteArrays(release_, 0);
	release_[0] = buf;
	SBUtils.releaseArray(release_);
}
}

public TElXMLKeyInfoRSAData(boolean RaiseExceptions)
{
	super(RaiseExceptions);

	FRSAKeyMaterial = new TElRSAKeyMaterial();
	FModulus = new byte[0];
	FExponent = new byte[0];
}
/**
 * create reaches this by name; its parameter list must match the Class array given there.
 */
public static TElXMLKeyInfoRSAData create__fpcvirtualclassmethod__(Class cls, boolean RaiseExceptions) {
	return new TElXMLKeyInfoRSAData(RaiseExceptions);
}

/**
 * Builds an invoker from cls, the method name and the parameter types, copies it into a fresh
 * invoker, calls that with the flag and casts the result.
 */
public static TElXMLKeyInfoRSAData create(Class cls, boolean RaiseExceptions) {
	CreateInvoker444 invoker = new CreateInvoker444();
	new CreateInvoker444(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(invoker);
	return invoker.invoke(RaiseExceptions);
}


public TElXMLKeyInfoRSAData(boolean RaiseExceptions, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
{
	super(RaiseExceptions, AManager, AProvider);

	FRSAKeyMaterial = new TElRSAKeyMaterial(AManager, AProvider);
	FModulus = new byte[0];
	FExponent = new byte[0];
}
public static TElXMLKeyInfoRSAData create__fpcvirtualclassmethod__(Class cls, boolean RaiseExceptions, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) {
	return new TElXMLKeyInfoRSAData(RaiseExceptions, AManager, AProvider);
}

/**
 * Follows the same invoker path as the one-argument create, passing the manager and provider on to
 * the matching constructor.
 */
public static TElXMLKeyInfoRSAData create(Class cls, boolean RaiseExceptions, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) {
	CreateInvoker454 invoker = new CreateInvoker454();
	new CreateInvoker454(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
	return invoker.invoke(RaiseExceptions, AManager, AProvider);
}


public TElXMLKeyInfoRSAData()
{
	super();
}

public static void fpc_init_typed_consts_helper()
{
}

@Override
public void Destroy() 
{
	// freeAndNil receives the material in a one-element holder and its result is written back to
	// the field; the byte arrays are released the same way before the base class is destroyed
	// last.
	Object[] material_ = {FRSAKeyMaterial};
	SBUtils.freeAndNil(material_);
	FRSAKeyMaterial = (TElRSAKeyMaterial) material_[0];
	byte[][] modulus_ = new byte[1][];
	ArrayHelper.initByteArrays(modulus_, 0);
	modulus_[0] = FModulus;
	SBUtils.releaseArray(modulus_);
	FModulus = modulus_[0];
	byte[][] exponent_ = new byte[1][];
	ArrayHelper.initByteArrays(exponent_, 0);
	exponent_[0] = FExponent;
	SBUtils.releaseArray(exponent_);
	FExponent = exponent_[0];

	super.Destroy();
}

public byte[] getExponent() { return FExponent; }

public byte[] getModulus() { return FModulus; }

public TElRSAKeyMaterial getRSAKeyMaterial() { return FRSAKeyMaterial; }

@Override
public TElXMLDOMNode saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
{
	TElXMLDOMElement result = null;
	if (ADocument == null)
	  throw new EElXMLError(725002, "No XML document available.");
	
	String smod = "";
	String sexp = "";
	try
	{
		// Both values go through toCryptoBinary before Base64 encoding, and both are computed
		// before any element is created.
		smod = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FModulus));
		sexp = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FExponent));
		result = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
		TElXMLDOMElement el = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "RSAKeyValue");
		// The formatter holds result while Modulus and Exponent are appended under el, then is
		// popped before el itself goes into result; the push and pop must stay paired.
		TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, AFormatter, result);
	
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, el, ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Modulus"), smod, (short) 1);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, el, ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Exponent"), sexp, (short) 1);
	
		TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, AFormatter);
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, el);
	}
	finally
	{
		// Releases the Base64 strings on every exit path, including when building the elements
		// throws.
		String[] smod_ = new String[1];
		ArrayHelper.initStrings(smod_, 0);
		smod_[0] = smod;
		SBUtils.releaseString(smod_);
		String[] sexp_ = new String[1];
		ArrayHelper.initStrings(sexp_, 0);
		sexp_[0] = sexp;
		SBUtils.releaseString(sexp_);
	}
	return result;
}

public final void update() 
{
	try
	{
		// Both values are taken from the key material through cloneArray.
		FModulus = SBBufferUtils.cloneArray(FRSAKeyMaterial.getPublicModulus());
		FExponent = SBBufferUtils.cloneArray(FRSAKeyMaterial.getPublicExponent());
	}
	catch (Throwable e)
	{
		// If either step fails, both fields are emptied before rethrowing, so a mismatched pair is
		// never left behind; a later saveToXML then writes empty values.
		FModulus = new byte[0];
		FExponent = new byte[0];
		throw e;
	}
}


/**
 * Typed wrapper that boxes the flag and casts the generic invoker result for the one-argument
 * create.
 */
public final static class CreateInvoker444 extends VirtualClassMethodInvoker {
	
	public CreateInvoker444(MethodRecord method)
	{
		super(method);
	}

	public CreateInvoker444(Object o, String name, Class[] paramTypes)
	{
		super(o, name, paramTypes);
	}

	public CreateInvoker444()
	{
	}

	public TElXMLKeyInfoRSAData invoke (boolean RaiseExceptions) 
	{
		return (TElXMLKeyInfoRSAData) this.invokeObjectFunc(new Object[] {Boolean.valueOf(RaiseExceptions)});
	}
	
}

public final static class CreateInvoker454 extends VirtualClassMethodInvoker {
	
	public CreateInvoker454(MethodRecord method)
	{
		super(method);
	}

	public CreateInvoker454(Object o, String name, Class[] paramTypes)
	{
		super(o, name, paramTypes);
	}

	public CreateInvoker454()
	{
	}

	public TElXMLKeyInfoRSAData invoke (boolean RaiseExceptions, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) 
	{
		return (TElXMLKeyInfoRSAData) this.invokeObjectFunc(new Object[] {Boolean.valueOf(RaiseExceptions), AManager, AProvider});
	}
	
}

}
