/*
 * Converts elliptic-curve key material between a TElECKeyMaterial object and an XML-signature
 * KeyValue element, in one of two element families: ECKeyValue in the xmldsig11 namespace or
 * ECDSAKeyValue in the xmldsig-more namespace. loadFromXML clears the material and looks for
 * ECKeyValue first, falling back to ECDSAKeyValue. It copies a named-curve OID or explicit field,
 * curve and base-point parameters, plus the public key, into FECKeyMaterial, and records the
 * family and parameter style it found in the format and flag fields. saveToXML reads those same
 * fields to choose the family, named or explicit parameters and the field-element encoding, and it
 * builds the tree through the formatter with paired push and pop calls. The static helpers
 * addFieldElemType and readFieldElemType write and read the Value/xsi:type pairs that the
 * ECDSAKeyValue paths use, and the create methods and two nested invoker classes build instances
 * through a class-method lookup by name.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TSBInteger;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Keeps the XML layout choices next to the key material they describe; saveToXML reads the flags
 * and prefixes below, and loadFromXML rewrites the format and the two boolean flags.
 */
public class TElXMLKeyInfoECData extends TElXMLKeyInfoAsymmetricData 
{
	/**
	 * Owned by this object: both initialising constructors create it and Destroy frees it.
	 * loadFromXML clears and refills it, and saveToXML reads from it.
	 */
	protected TElECKeyMaterial FECKeyMaterial;
	/**
	 * The value 1 makes saveToXML write ECKeyValue, and any other value makes it write
	 * ECDSAKeyValue; loadFromXML sets 1 or 0 according to the element it found.
	 */
	protected short FKeyValueFormat;
	/**
	 * Encoding for xmldsig-more field elements: 0 writes PrimeFieldElemType through
	 * convertBinaryToBigInt, 1 writes CharTwoFieldElemType through binaryToString, and any other
	 * value makes addFieldElemType throw 725766. Loading never changes it, because
	 * readFieldElemType picks the decoding from each element's own xsi:type.
	 */
	protected short FPrimeNumberType;
	/**
	 * Only the ECDSAKeyValue save branch consults this flag, and false there writes just the
	 * PublicKey. loadFromXML resets it to false and sets it when a NamedCurve, ECParameters or
	 * DomainParameters element is present.
	 */
	protected boolean FIncludeDomainParameters;
	/**
	 * When true, saveToXML writes explicit parameters even if a curve OID is set; when false, a
	 * null or empty OID still forces explicit output.
	 */
	protected boolean FUseExplicitParameters;
	/**
	 * saveToXML passes this to addPrefixes on the element it creates. loadFromXML passes the
	 * literal prefixes dsig11 and ecdsa instead of these fields, and the xsi:type values always
	 * use a literal ecdsa: prefix, whatever FECDSAPrefix holds.
	 */
	protected String FDSIG11Prefix;
	protected String FECDSAPrefix;

	/**
	 * With these defaults an ECKeyValue is written, with a named curve when the material has an
	 * OID, and any xmldsig-more field elements are encoded as PrimeFieldElemType.
	 */
	public TElXMLKeyInfoECData(boolean isPublic) {
		super(isPublic);
		FECKeyMaterial = new TElECKeyMaterial();
		FKeyValueFormat = 1;
		FPrimeNumberType = 0;
		FIncludeDomainParameters = true;
		FUseExplicitParameters = false;
		FDSIG11Prefix = "dsig11";
		FECDSAPrefix = "ecdsa";
	}

	/**
	 * Builds an invoker from C, the name create__fpcvirtualclassmethod__ and its Class-first
	 * parameter list, copies it into a fresh invoker with fpcDeepCopy and calls it with isPublic
	 * alone. The name and parameter types given here must stay in step with the method below.
	 */
	public static TElXMLKeyInfoECData create(Class C, boolean isPublic)
	{
		TElXMLKeyInfoECData.CreateInvoker invoker = new TElXMLKeyInfoECData.CreateInvoker();
		TElXMLKeyInfoECData.CreateInvoker tmp = new TElXMLKeyInfoECData.CreateInvoker(C, "create__fpcvirtualclassmethod__", new Class [] { Class.class, boolean.class });
		tmp.fpcDeepCopy(invoker);
		return invoker.invoke(isPublic);
	}

	/**
	 * Lookup target for the single-argument create; it ignores C and builds a TElXMLKeyInfoECData.
	 */
	public static TElXMLKeyInfoECData create__fpcvirtualclassmethod__(Class C, boolean isPublic)
	{
		return new TElXMLKeyInfoECData(isPublic);
	}

	/**
	 * Same defaults as the single-argument constructor, except that the key material is built with
	 * the given manager and provider, which also go to the base class.
	 */
	public TElXMLKeyInfoECData(boolean isPublic, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		super(isPublic, manager, provider);
		FECKeyMaterial = new TElECKeyMaterial(manager, provider);
		FKeyValueFormat = 1;
		FPrimeNumberType = 0;
		FIncludeDomainParameters = true;
		FUseExplicitParameters = false;
		FDSIG11Prefix = "dsig11";
		FECDSAPrefix = "ecdsa";
	}

	/**
	 * Provider-aware counterpart of create; the four parameter types listed here must match the
	 * four-argument create__fpcvirtualclassmethod__ below.
	 */
	public static TElXMLKeyInfoECData create(Class C, boolean isPublic, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		TElXMLKeyInfoECData.CreateWithProviderInvoker invoker = new TElXMLKeyInfoECData.CreateWithProviderInvoker();
		TElXMLKeyInfoECData.CreateWithProviderInvoker tmp = new TElXMLKeyInfoECData.CreateWithProviderInvoker(C, "create__fpcvirtualclassmethod__", new Class [] { Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
		tmp.fpcDeepCopy(invoker);
		return invoker.invoke(isPublic, manager, provider);
	}

	/**
	 * Lookup target for the provider-aware create; C is not used.
	 */
	public static TElXMLKeyInfoECData create__fpcvirtualclassmethod__(Class C, boolean isPublic, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return new TElXMLKeyInfoECData(isPublic, manager, provider);
	}

	/**
	 * Leaves every field at its Java default, unlike the other two constructors: no key material,
	 * FKeyValueFormat 0, both flags false and null prefixes.
	 */
	public TElXMLKeyInfoECData() {
	}

	/**
	 * Releases the key material and both prefix strings before the base class tears down. Each
	 * field goes through a one-element array so the helper can replace the reference, and the slot
	 * is then stored back into the field.
	 */
	@Override
	public void Destroy() 
	{
		Object __temp_obj_0 [] = { FECKeyMaterial };
		SBUtils.freeAndNil(__temp_obj_0);
		FECKeyMaterial = (TElECKeyMaterial)(__temp_obj_0[0]);
		String __temp_str_1 [] = { FDSIG11Prefix };
		SBUtils.releaseString(__temp_str_1);
		FDSIG11Prefix = __temp_str_1[0];
		String __temp_str_2 [] = { FECDSAPrefix };
		SBUtils.releaseString(__temp_str_2);
		FECDSAPrefix = __temp_str_2[0];
		super.Destroy();
	}

	public String getDSIG11Prefix() {
		return FDSIG11Prefix;
	}

	public String getECDSAPrefix() {
		return FECDSAPrefix;
	}

	/**
	 * Returns the field itself, so changes made through it are what the next saveToXML writes.
	 */
	public TElECKeyMaterial getECKeyMaterial() {
		return FECKeyMaterial;
	}

	public boolean getIncludeDomainParameters() {
		return FIncludeDomainParameters;
	}

	public short getKeyValueFormat() {
		return FKeyValueFormat;
	}

	public short getPrimeNumberType() {
		return FPrimeNumberType;
	}

	public boolean getUseExplicitParameters() {
		return FUseExplicitParameters;
	}

	public void setDSIG11Prefix(String Value) {
		FDSIG11Prefix = Value;
	}

	public void setECDSAPrefix(String Value) {
		FECDSAPrefix = Value;
	}

	public void setIncludeDomainParameters(boolean Value) {
		FIncludeDomainParameters = Value;
	}

	/**
	 * No range check here; only saveToXML interprets the value, where 1 means ECKeyValue and
	 * anything else means ECDSAKeyValue.
	 */
	public void setKeyValueFormat(short Value) {
		FKeyValueFormat = Value;
	}

	/**
	 * Not validated here. A value other than 0 or 1 throws 725766 only when an ECDSAKeyValue is
	 * saved, because that branch always reaches addFieldElemType for the public key.
	 */
	public void setPrimeNumberType(short Value) {
		FPrimeNumberType = Value;
	}

	public void setUseExplicitParameters(boolean Value) {
		FUseExplicitParameters = Value;
	}

	/**
	 * Creates an element named name in the xmldsig-more namespace, stores value in its Value
	 * attribute in the encoding chosen by context.owner.FPrimeNumberType, tags it with a matching
	 * xsi:type and appends it to root through the formatter. context must have owner, Document and
	 * Formatter set, as saveToXML does; value is written without any emptiness check.
	 */
	public static final void addFieldElemType(KeyInfoEcContext context, TElXMLDOMElement root, String name, byte [] value) 
	{
		String type = "";
		TElXMLDOMElement el = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", name);
		// The switch runs before the type attribute is set, so an unsupported type throws with el
		// created but not yet appended to root.
		switch (context.owner.FPrimeNumberType) {
			case 0: 
				el.setAttribStrings("Value", SBXMLUtils.convertBinaryToBigInt(value, false));
				type = "ecdsa:PrimeFieldElemType";
				break;
			case 1: 
				el.setAttribStrings("Value", SBBufferUtils.binaryToString(value));
				type = "ecdsa:CharTwoFieldElemType";
				break;
			default: 
				throw new EElXMLSecurityError(725766, "Unsupported prime number type");
		}
		// The type text carries the literal ecdsa: prefix, and readFieldElemType compares against
		// exactly this text.
		el.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", type);
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, root, el);
	}

	/**
	 * Finds the child element name under root and decodes its trimmed Value attribute according to
	 * its xsi:type. It returns an empty array when the child is absent, and the callers treat that
	 * as leaving the key material unchanged.
	 */
	public static final byte [] readFieldElemType(KeyInfoEcContext context, TElXMLDOMElement root, String name) 
	{
		byte [] tmp = SBUtils.emptyArray();
		String value = "";
		TElXMLDOMElement el = SBXMLUtils.findChildElement(root, name, "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
		if(el != null) {
			String type = el.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
			value = SBStrUtils.stringTrim(el.getAttribStrings("Value"));
			// Trace: ecdsa:PrimeFieldElemType goes through convertBigIntToBinary with false,
			// ecdsa:CharTwoFieldElemType through convertHexToBinary, and any other type text, such
			// as one written with a prefix other than ecdsa, through convertBigIntToBinary with
			// true.
			if(type.equals("ecdsa:PrimeFieldElemType"))
				tmp = SBXMLUtils.convertBigIntToBinary(value, false);
			else
				if(type.equals("ecdsa:CharTwoFieldElemType"))
					tmp = SBXMLUtils.convertHexToBinary(value);
				else
					tmp = SBXMLUtils.convertBigIntToBinary(value, true);
			String __temp_str_0 [] = { type };
			SBUtils.releaseString(__temp_str_0);
			String __temp_str_1 [] = { value };
			SBUtils.releaseString(__temp_str_1);
		}
		return tmp;
	}

	/**
	 * Replaces the key material and the format flags with what node describes. It throws 725003
	 * for a null node, 725009 when node is not a KeyValue element, and 725010 when node holds
	 * neither ECKeyValue nor ECDSAKeyValue.
	 */
	@Override
	public void loadFromXML(TElXMLDOMNode node) 
	{
		// Only readFieldElemType receives this context, and its owner, Document and Formatter are
		// left unset here.
		KeyInfoEcContext context = new KeyInfoEcContext();
		TElXMLDOMElement valueEl = null;
		TElXMLDOMElement el = null;
		TElXMLDOMElement subEl = null;
		TElXMLDOMElement subEl2 = null;
		byte [] tmp = SBUtils.emptyArray();
		// Clearing comes before the node checks, so a rejected node still leaves the material
		// empty.
		FECKeyMaterial.clear();
		if(node == null)
			throw new EElXMLError(725003,  "No XML element available.");
		// A KeyValue element is accepted when either its namespace is the xmldsig one or its
		// prefix is ds.
		if((!(node instanceof TElXMLDOMElement)) || !(node.getLocalName().equals("KeyValue") && (node.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || node.getPrefix().equals("ds"))))
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue");
		// Both flags restart at false so they describe only the loaded element; FPrimeNumberType
		// and the prefixes keep their current values.
		FIncludeDomainParameters = false;
		FUseExplicitParameters = false;
		// ECKeyValue is searched first, and ECDSAKeyValue only when it is absent, so a KeyValue
		// holding both loads the xmldsig11 form.
		el = SBXMLUtils.findChildElement((TElXMLDOMElement)node, "ECKeyValue", "http://www.w3.org/2009/xmldsig11#", "dsig11");
		if(el != null) {
			// valueEl keeps the ECKeyValue element because el is reused for every child lookup
			// below, and PublicKey must be found under the original element.
			valueEl = el;
			FKeyValueFormat = 1;
			subEl = SBXMLUtils.findChildElement(el, "NamedCurve", "http://www.w3.org/2009/xmldsig11#", "dsig11");
			// With no NamedCurve, ECParameters is tried; if neither is present, no domain
			// parameters are loaded and both flags stay false.
			if(subEl == null) 
			{
				subEl = SBXMLUtils.findChildElement(el, "ECParameters", "http://www.w3.org/2009/xmldsig11#", "dsig11");
				if(subEl != null) 
				{
					FIncludeDomainParameters = true;
					FUseExplicitParameters = true;
					subEl2 = SBXMLUtils.findChildElement(subEl, "FieldID", "http://www.w3.org/2009/xmldsig11#", "dsig11");
					if(subEl2 != null) 
					{
						// The FieldID child decides the field type. Prime sets 24577 and reads P;
						// otherwise 24578 is set before GnB, TnB or PnB is looked for, so a
						// FieldID with none of these children still yields 24578.
						el = SBXMLUtils.findChildElement(subEl2, "Prime", "http://www.w3.org/2009/xmldsig11#", "dsig11");
						if(el == null) 
						{
							FECKeyMaterial.setFieldType(24578);
							el = SBXMLUtils.findChildElement(subEl2, "GnB", "http://www.w3.org/2009/xmldsig11#", "dsig11");
							if(el != null) 
							{
								el = SBXMLUtils.findChildElement(el, "M", "http://www.w3.org/2009/xmldsig11#", "dsig11");
								if(el != null)
									FECKeyMaterial.setM(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el)), 0));
							}
							else 
							{
								el = SBXMLUtils.findChildElement(subEl2, "TnB", "http://www.w3.org/2009/xmldsig11#", "dsig11");
								if(el != null) 
								{
									// subEl2 is reused here for M; the FieldID element it held is
									// not needed again in this branch.
									subEl2 = SBXMLUtils.findChildElement(el, "M", "http://www.w3.org/2009/xmldsig11#", "dsig11");
									if(subEl2 != null)
										FECKeyMaterial.setM(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(subEl2)), 0));
									// The TnB K value goes into K1, matching the K element that
									// saveToXML writes from K1.
									el = SBXMLUtils.findChildElement(el, "K", "http://www.w3.org/2009/xmldsig11#", "dsig11");
									if(el != null)
										FECKeyMaterial.setK1(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el)), 0));
								}
								else 
								{
									el = SBXMLUtils.findChildElement(subEl2, "PnB", "http://www.w3.org/2009/xmldsig11#", "dsig11");
									if(el != null) 
									{
										// PnB carries no M here, so M is not set from this branch;
										// saveToXML writes PnB only when M is zero.
										subEl2 = SBXMLUtils.findChildElement(el, "K1", "http://www.w3.org/2009/xmldsig11#", "dsig11");
										if(subEl2 != null)
											FECKeyMaterial.setK1(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(subEl2)), 0));
										subEl2 = SBXMLUtils.findChildElement(el, "K2", "http://www.w3.org/2009/xmldsig11#", "dsig11");
										if(subEl2 != null)
											FECKeyMaterial.setK2(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(subEl2)), 0));
										subEl2 = SBXMLUtils.findChildElement(el, "K3", "http://www.w3.org/2009/xmldsig11#", "dsig11");
										if(subEl2 != null)
											FECKeyMaterial.setK3(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(subEl2)), 0));
									}
								}
							}
						}
						else 
						{
							FECKeyMaterial.setFieldType(24577);
							// Unlike the integer fields, P, A, B, Base, Order and seed in this
							// form are base64 text decoded with convertFromBase64String, without
							// trimming first.
							el = SBXMLUtils.findChildElement(el, "P", "http://www.w3.org/2009/xmldsig11#", "dsig11");
							if(el != null)
								FECKeyMaterial.setP(SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(el)));
						}
					}
					// Curve, Base, Order, CoFactor and ValidationData are read from ECParameters
					// whether or not FieldID was present.
					el = SBXMLUtils.findChildElement(subEl, "Curve", "http://www.w3.org/2009/xmldsig11#", "dsig11");
					if(el != null) 
					{
						subEl2 = SBXMLUtils.findChildElement(el, "A", "http://www.w3.org/2009/xmldsig11#", "dsig11");
						if(subEl2 != null)
							FECKeyMaterial.setA(SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(subEl2)));
						subEl2 = SBXMLUtils.findChildElement(el, "B", "http://www.w3.org/2009/xmldsig11#", "dsig11");
						if(subEl2 != null)
							FECKeyMaterial.setB(SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(subEl2)));
					}
					el = SBXMLUtils.findChildElement(subEl, "Base", "http://www.w3.org/2009/xmldsig11#", "dsig11");
					if(el != null)
						FECKeyMaterial.setBase(SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(el)));
					el = SBXMLUtils.findChildElement(subEl, "Order", "http://www.w3.org/2009/xmldsig11#", "dsig11");
					if(el != null)
						FECKeyMaterial.setN(SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(el)));
					el = SBXMLUtils.findChildElement(subEl, "CoFactor", "http://www.w3.org/2009/xmldsig11#", "dsig11");
					// CoFactor is spelled with a capital F in this namespace, matching what
					// saveToXML writes; the xmldsig-more form uses Cofactor.
					if(el != null)
						FECKeyMaterial.setH(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el)), 0));
					el = SBXMLUtils.findChildElement(subEl, "ValidationData", "http://www.w3.org/2009/xmldsig11#", "dsig11");
					if(el != null) 
					{
						// The hashAlgorithm URN becomes an OID and then a hash algorithm constant.
						// Without the attribute the algorithm is left as it is, and only the seed
						// is read.
						if(el.hasAttribute("hashAlgorithm"))
							FECKeyMaterial.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(SBXMLSec.urnStrToOID(el.getAttribStrings("hashAlgorithm"))));
						// The seed element name is lowercase, as saveToXML writes it.
						subEl2 = SBXMLUtils.findChildElement(el, "seed", "http://www.w3.org/2009/xmldsig11#", "dsig11");
						if(subEl2 != null)
							FECKeyMaterial.setSeed(SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(subEl2)));
					}
				}
			}
			else 
			{
				// A NamedCurve sets only the curve OID, taken from its URI attribute, and
				// UseExplicitParameters stays false.
				FIncludeDomainParameters = true;
				FECKeyMaterial.setCurveOID(SBXMLSec.urnStrToOID(subEl.getAttribStrings("URI")));
			}
			// The public key is looked for under ECKeyValue in every case, after the parameters.
			el = SBXMLUtils.findChildElement(valueEl, "PublicKey", "http://www.w3.org/2009/xmldsig11#", "dsig11");		
			if(el != null) {
				tmp = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(el));
				// The whole decoded buffer goes to loadPublic, and a null decode result is passed
				// with length 0.
				FECKeyMaterial.loadPublic(tmp, 0, tmp != null ? tmp.length : 0);
			}
		}
		else 
		{
			// The xmldsig-more form; FKeyValueFormat 0 records it so that a later save writes the
			// same family.
			el = SBXMLUtils.findChildElement((TElXMLDOMElement)node, "ECDSAKeyValue", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
			if(el != null) {
				valueEl = el;
				FKeyValueFormat = 0;
				// Without DomainParameters only the public key is read, and both flags stay false.
				subEl = SBXMLUtils.findChildElement(el, "DomainParameters", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
				if(subEl != null) 
				{
					FIncludeDomainParameters = true;
					subEl2 = SBXMLUtils.findChildElement(subEl, "ExplicitParams", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
					// NamedCurve is read only when ExplicitParams is absent, and its OID comes
					// from the URN attribute, not from URI as in the xmldsig11 form.
					if(subEl2 == null) 
					{
						el = SBXMLUtils.findChildElement(subEl, "NamedCurve", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
						if(el != null)
							FECKeyMaterial.setCurveOID(SBXMLSec.urnStrToOID(el.getAttribStrings("URN")));
					}
					else 
					{
						FUseExplicitParameters = true;		
						// From here subEl points at FieldParams instead of DomainParameters, which
						// is not needed again.
						subEl = SBXMLUtils.findChildElement(subEl2, "FieldParams", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
						if(subEl != null) 
						{
							el = SBXMLUtils.findChildElement(subEl, "P", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
							// No xsi:type is read here: the presence of a P child alone decides
							// between 24577 and 24578.
							if(el == null) 
							{
								FECKeyMaterial.setFieldType(24578);
								el = SBXMLUtils.findChildElement(subEl, "M", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
								if(el != null) 
									FECKeyMaterial.setM(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el)), 0));
								// K1 is preferred and K is the fallback, so both PnB-style and
								// TnB-style parameter sets fill K1.
								el = SBXMLUtils.findChildElement(subEl, "K1", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
								if(el == null)
									el = SBXMLUtils.findChildElement(subEl, "K", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
								if(el != null) 
									FECKeyMaterial.setK1(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el)), 0));
								el = SBXMLUtils.findChildElement(subEl, "K2", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
								if(el != null) 
									FECKeyMaterial.setK2(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el)), 0));
								el = SBXMLUtils.findChildElement(subEl, "K3", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
								if(el != null) 
									FECKeyMaterial.setK3(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el)), 0));
							}
							else 
							{
								FECKeyMaterial.setFieldType(24577);
								// P in this form is big-integer text decoded with
								// convertBigIntToBinary, not base64 as in ECKeyValue.
								FECKeyMaterial.setP(SBXMLUtils.convertBigIntToBinary(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el)), false));
							}
						}
						el = SBXMLUtils.findChildElement(subEl2, "CurveParams", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
						if(el != null) 
						{
							// A and B are set only when readFieldElemType returns bytes, so a
							// missing element leaves whatever the cleared material holds.
							tmp = readFieldElemType(context, el, "A");
							if(tmp != null && tmp.length > 0)
								FECKeyMaterial.setA(tmp);
							tmp = readFieldElemType(context, el, "B");
							if(tmp != null && tmp.length > 0)
								FECKeyMaterial.setB(tmp);
							subEl = SBXMLUtils.findChildElement(el, "Seed", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
							// The seed here is read with convertHexToBinary; saveToXML writes it
							// with binaryToString.
							if(subEl != null)
								FECKeyMaterial.setSeed(SBXMLUtils.convertHexToBinary(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(subEl))));
						}
						el = SBXMLUtils.findChildElement(subEl2, "BasePointParams", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
						if(el != null) 
						{
							subEl = SBXMLUtils.findChildElement(el, "BasePoint", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
							if(subEl != null) 
							{
								// BasePoint X and Y go to setX and setY, while the PublicKey X and
								// Y further down go to setQX and setQY.
								tmp = readFieldElemType(context, subEl, "X");
								if(tmp != null && tmp.length > 0)
									FECKeyMaterial.setX(tmp);
								tmp = readFieldElemType(context, subEl, "Y");
								if(tmp != null && tmp.length > 0)
									FECKeyMaterial.setY(tmp);
							}
							subEl = SBXMLUtils.findChildElement(el, "Order", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
							if(subEl != null)
								FECKeyMaterial.setN(SBXMLUtils.convertBigIntToBinary(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(subEl)), false));
							subEl = SBXMLUtils.findChildElement(el, "Cofactor", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
							if(subEl != null) 
								FECKeyMaterial.setH(SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(subEl)), 0));
						}
					}
				}
				// PublicKey is searched under the ECDSAKeyValue element itself, whether or not
				// domain parameters were present.
				el = SBXMLUtils.findChildElement(valueEl, "PublicKey", "http://www.w3.org/2001/04/xmldsig-more#", "ecdsa");
				if(el != null) {
					tmp = readFieldElemType(context, el, "X");
					if(tmp != null && tmp.length > 0)
						FECKeyMaterial.setQX(tmp);
					tmp = readFieldElemType(context, el, "Y");
					if(tmp != null && tmp.length > 0)
						FECKeyMaterial.setQY(tmp);
				}
			}
			else
				throw new EElXMLError(725010, "XML element '%s' not found.", "ECKeyValue/ECDSAKeyValue");
		}
		// Only the last array held in tmp is released here; the earlier decoded arrays were handed
		// to the key material setters.
		byte [][] __temp_arr_0 = { tmp };
		SBUtils.releaseArray(__temp_arr_0);
	}

	/**
	 * Builds and returns a new KeyValue element for the current key material, shaped by
	 * FKeyValueFormat, FIncludeDomainParameters, FUseExplicitParameters and FPrimeNumberType. It
	 * throws 725002 when document is null, and 725764 or 725766 for field types or encodings it
	 * cannot express.
	 */
	@Override
	public TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) 
	{
		// The context carries the formatter, this object and the document to addFieldElemType, so
		// all three are set before any element is created.
		KeyInfoEcContext context = new KeyInfoEcContext();
		TSBInteger pubKeySize = new TSBInteger();
		TElXMLDOMElement keyValue = null;
		TElXMLDOMElement el = null;
		TElXMLDOMElement subEl = null;
		TElXMLDOMElement subEl2 = null;
		context.Formatter = formatter;
		context.owner = this;
		context.Document = document;
		// The check follows the context assignments but comes before any element is created, so a
		// null document fails before the formatter is used.
		if(context.Document == null)
			throw new EElXMLError(725002, "No XML document available.");
		keyValue = context.Document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
		// Only the value 1 selects ECKeyValue; 0 and any other value take this ECDSAKeyValue
		// branch.
		if(context.owner.FKeyValueFormat != 1) 
		{
			el = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "ECDSAKeyValue");
			SBXMLUtils.addPrefixes(el, context.owner.FECDSAPrefix, "http://www.w3.org/2001/04/xmldsig-more#");
			// Each push in this branch has a matching pop. This outer push is popped in the
			// finally block, which also attaches el to keyValue when building throws.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, keyValue);
			try 
			{
				// With IncludeDomainParameters false, DomainParameters is skipped and only
				// PublicKey is written.
				if(context.owner.FIncludeDomainParameters) 
				{
					subEl = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "DomainParameters");
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, el);
					// A named curve is written only when explicit parameters are not requested and
					// a non-empty OID exists. Example: UseExplicitParameters false with an empty
					// OID still falls through to ExplicitParams, so the explicit fields must be
					// filled.
					if(!context.owner.FUseExplicitParameters && context.owner.FECKeyMaterial.getCurveOID() != null && context.owner.FECKeyMaterial.getCurveOID().length != 0) 
					{
						subEl2 = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "NamedCurve");
						String tmp [] = { "" };
						// The URN is urn:oid: followed by the text form oidToStr gives for the
						// curve OID.
						ArrayHelper.concatStrings("urn:oid:", SBStrUtils.oidToStr(context.owner.FECKeyMaterial.getCurveOID()), tmp);
						subEl2.setAttribStrings("URN", tmp[0]);
					}
					else 
					{
						subEl2 = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "ExplicitParams");
						TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, subEl);
						TElXMLDOMElement subEl3 = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "FieldParams");
						TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, subEl3);
						// 24577 writes a PrimeFieldParamsType with P as big-integer text, 24578
						// picks one of three binary forms from M and K1..K3, and any other field
						// type throws 725764.
						if(context.owner.FECKeyMaterial.getFieldType() == 24577) 
						{
							subEl3.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", "ecdsa:PrimeFieldParamsType");
							TElXMLDOMElement Prope = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "P");
							String PropeVal = SBXMLUtils.convertBinaryToBigInt(context.owner.FECKeyMaterial.getP(), false);
							TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
							String __temp_str_2 [] = { PropeVal };
							SBUtils.releaseString(__temp_str_2);
						}
						else
							if(context.owner.FECKeyMaterial.getFieldType() == 24578) 
							{
								// Traces of the binary forms: M=163 with K1=K2=K3=0 fails this
								// test and writes CharTwoFieldParamsType with M. M=233, K1=74,
								// K2=K3=0 passes here, fails the next test and writes TnB with M
								// and K. M=0 with K1, K2 and K3 all nonzero writes PnB with no M.
								// Any other mix, such as M=163 with three nonzero Ks, or
								// everything zero, throws 725764.
								if(context.owner.FECKeyMaterial.getM() == 0 || context.owner.FECKeyMaterial.getK1() != 0 || context.owner.FECKeyMaterial.getK2() != 0 || context.owner.FECKeyMaterial.getK3() != 0) 
								{
									if(context.owner.FECKeyMaterial.getM() == 0 || context.owner.FECKeyMaterial.getK1() == 0 || context.owner.FECKeyMaterial.getK2() != 0 || context.owner.FECKeyMaterial.getK3() != 0) 
									{
										if(context.owner.FECKeyMaterial.getM() == 0 && context.owner.FECKeyMaterial.getK1() != 0 && context.owner.FECKeyMaterial.getK2() != 0 && context.owner.FECKeyMaterial.getK3() != 0) 
										{
											subEl3.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", "ecdsa:PnBFieldParamsType");
											TElXMLDOMElement Prope = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "K1");
											String PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getK1());
											TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
											Prope = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "K2");
											PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getK2());
											TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
											Prope = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "K3");
											PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getK3());
											TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
											String __temp_str_3 [] = { PropeVal };
											SBUtils.releaseString(__temp_str_3);
										}
										else
											throw new EElXMLSecurityError(725764, "Unsupported EC field type");
									}
									else 
									{
										subEl3.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", "ecdsa:TnBFieldParamsType");
										TElXMLDOMElement Prope = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "M");
										String PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getM());
										TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
										Prope = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "K");
										PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getK1());
										TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
										String __temp_str_4 [] = { PropeVal };
										SBUtils.releaseString(__temp_str_4);
									}
								}
								else 
								{
									subEl3.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", "ecdsa:CharTwoFieldParamsType");
									TElXMLDOMElement Prope = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "M");
									String PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getM());
									TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
									String __temp_str_5 [] = { PropeVal };
									SBUtils.releaseString(__temp_str_5);
								}
							}
							else
								throw new EElXMLSecurityError(725764, "Unsupported EC field type");
						// Pops the FieldParams push before FieldParams is attached to
						// ExplicitParams.
						TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, subEl2, subEl3);
						subEl3 = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "CurveParams");
						TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, subEl3);
						// A and B are always written here through addFieldElemType, without an
						// emptiness check, in the FPrimeNumberType encoding.
						addFieldElemType(context, subEl3, "A", context.owner.FECKeyMaterial.getA());
						addFieldElemType(context, subEl3, "B", context.owner.FECKeyMaterial.getB());
						// Seed is optional and is written only when non-empty, as text from
						// binaryToString.
						if(context.owner.FECKeyMaterial.getSeed() != null && context.owner.FECKeyMaterial.getSeed().length != 0) 
						{
							TElXMLDOMElement Prope = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "Seed");
							String PropeVal = SBBufferUtils.binaryToString(context.owner.FECKeyMaterial.getSeed());
							TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
							String __temp_str_6 [] = { PropeVal };
							SBUtils.releaseString(__temp_str_6);
						}
						TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, subEl2, subEl3);
						subEl3 = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "BasePointParams");
						TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, subEl3);
						// The base point coordinates come from X and Y of the key material and use
						// the same Value/xsi:type encoding as A and B.
						TElXMLDOMElement Prope = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "BasePoint");
						TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, Prope);
						addFieldElemType(context, Prope, "X", context.owner.FECKeyMaterial.getX());
						addFieldElemType(context, Prope, "Y", context.owner.FECKeyMaterial.getY());
						TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope);
						Prope = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "Order");
						// Order is always written as big-integer text; Cofactor only when H is
						// nonzero, so a cofactor read as 0 is left out on the next save.
						String PropeVal = SBXMLUtils.convertBinaryToBigInt(context.owner.FECKeyMaterial.getN(), false);
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
						String __temp_str_7 [] = { PropeVal };
						SBUtils.releaseString(__temp_str_7);
						if(context.owner.FECKeyMaterial.getH() != 0) 
						{
							Prope = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "Cofactor");
							PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getH());
							TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
							String __temp_str_8 [] = { PropeVal };
							SBUtils.releaseString(__temp_str_8);
						}
						TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, subEl2, subEl3);
						// This pop matches the push of DomainParameters made when ExplicitParams
						// was started.
						TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
					}
					// The NamedCurve and ExplicitParams paths meet here: subEl2 goes into
					// DomainParameters, then the push of el made before the branch is popped and
					// DomainParameters is attached to el.
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, subEl, subEl2);
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, el, subEl);
				}
				// PublicKey holds QX and QY as field elements and is written whether or not domain
				// parameters were.
				subEl2 = context.Document.createElementNS("http://www.w3.org/2001/04/xmldsig-more#", "PublicKey");
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, el);
				addFieldElemType(context, subEl2, "X", context.owner.FECKeyMaterial.getQX());
				addFieldElemType(context, subEl2, "Y", context.owner.FECKeyMaterial.getQY());
				TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, el, subEl2);
			}
			finally 
			{
				TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, keyValue, el);
			}
		}
		else 
		{
			// This branch does not consult FIncludeDomainParameters or FPrimeNumberType: it always
			// writes either NamedCurve or ECParameters, with base64 text for the large numbers.
			el = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "ECKeyValue");
			SBXMLUtils.addPrefixes(el, context.owner.FDSIG11Prefix, "http://www.w3.org/2009/xmldsig11#");
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, keyValue);
			try 
			{
				// Same choice between named and explicit parameters as in the other branch, but
				// the OID goes in a URI attribute.
				if(!context.owner.FUseExplicitParameters && context.owner.FECKeyMaterial.getCurveOID() != null && context.owner.FECKeyMaterial.getCurveOID().length != 0) 
				{
					subEl2 = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "NamedCurve");
					String tmp [] = { "" };
					ArrayHelper.concatStrings("urn:oid:", SBStrUtils.oidToStr(context.owner.FECKeyMaterial.getCurveOID()), tmp);
					subEl2.setAttribStrings("URI", tmp[0]);
				}
				else 
				{
					subEl2 = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "ECParameters");
					// The three pushes for el, ECParameters and FieldID are balanced by the two
					// pops after the field branch and the last pop of this block; Curve has its
					// own push and pop pair.
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, el);
					subEl = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "FieldID");
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, subEl2);
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, subEl);
					TElXMLDOMElement subEl3 = null;
					// 24577 writes Prime with P as base64 of toCryptoBinary, 24578 chooses GnB,
					// TnB or PnB, and any other field type throws 725764.
					if(context.owner.FECKeyMaterial.getFieldType() == 24577) 
					{
						subEl3 = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "Prime");
						TElXMLDOMElement Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "P");
						String PropeVal = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(context.owner.FECKeyMaterial.getP()));
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)1);
						String __temp_str_9 [] = { PropeVal };
						SBUtils.releaseString(__temp_str_9);
					}
					else
						if(context.owner.FECKeyMaterial.getFieldType() == 24578) 
						{
							// GnB is written only when M is nonzero and K1, K2 and K3 are all
							// zero, carrying M alone. Example: M=163 with K1=K2=K3=0 fails this
							// test and writes GnB with M 163.
							if(context.owner.FECKeyMaterial.getM() == 0 || context.owner.FECKeyMaterial.getK1() != 0 || context.owner.FECKeyMaterial.getK2() != 0 || context.owner.FECKeyMaterial.getK3() != 0) 
							{
								// In this form TnB is written when K1 is nonzero and K2 and K3
								// are zero; it carries M, when nonzero, and K1 as K. PnB
								// needs M to be zero and K1..K3 to be nonzero. Any other mix
								// throws 725764.
								if(context.owner.FECKeyMaterial.getK1() == 0 || context.owner.FECKeyMaterial.getK2() != 0 || context.owner.FECKeyMaterial.getK3() != 0) 
								{
									if(context.owner.FECKeyMaterial.getM() == 0 && context.owner.FECKeyMaterial.getK1() != 0 && context.owner.FECKeyMaterial.getK2() != 0 && context.owner.FECKeyMaterial.getK3() != 0) 
									{
										subEl3 = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "PnB");
										TElXMLDOMElement Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "K1");
										String PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getK1());
										TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
										Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "K2");
										PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getK2());
										TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
										Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "K3");
										PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getK3());
										TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
										String __temp_str_10 [] = { PropeVal };
										SBUtils.releaseString(__temp_str_10);
									}
									else 
										throw new EElXMLSecurityError(725764, "Unsupported EC field type");
								}
								else 
								{
									subEl3 = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "TnB");
									TElXMLDOMElement Prope;
									String PropeVal;
									// M is left out when zero, the one case where TnB is written
									// with K alone.
									if(context.owner.FECKeyMaterial.getM() != 0)
									{
										Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "M");
										PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getM());
										TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
									}
									Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "K");
									PropeVal  = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getK1());
									TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
									String __temp_str_11 [] = { PropeVal };
									SBUtils.releaseString(__temp_str_11);
								}										
							}
							else 
							{
								subEl3 = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "GnB");
								TElXMLDOMElement Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "M");
								String PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getM());
								TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)0);
								String __temp_str_12 [] = { PropeVal };
								SBUtils.releaseString(__temp_str_12);
							}
						}
						else
							throw new EElXMLSecurityError(725764, "Unsupported EC field type");
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, subEl, subEl3);
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, subEl2, subEl);
					subEl3 = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "Curve");
					TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, subEl2);
					// A and B are optional in this form, and each is written only when non-empty,
					// unlike in the xmldsig-more branch.
					if(context.owner.FECKeyMaterial.getA() != null && context.owner.FECKeyMaterial.getA().length != 0) 
					{
						TElXMLDOMElement Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "A");
						String PropeVal = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(context.owner.FECKeyMaterial.getA()));
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal,(short)1);
						String __temp_str_13 [] = { PropeVal };
						SBUtils.releaseString(__temp_str_13);
					}
					if(context.owner.FECKeyMaterial.getB() != null && context.owner.FECKeyMaterial.getB().length != 0) 
					{
						TElXMLDOMElement Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "B");
						String PropeVal = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(context.owner.FECKeyMaterial.getB()));
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal,(short)1);
						String __temp_str_14 [] = { PropeVal };
						SBUtils.releaseString(__temp_str_14);
					}
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, subEl2, subEl3);
					TElXMLDOMElement Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "Base");
					// Base and Order are always written, and CoFactor only when H is nonzero.
					String PropeVal = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(context.owner.FECKeyMaterial.getBase()));
					TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl2, Prope, PropeVal,(short)1);
					String __temp_str_15 [] = { PropeVal };
					SBUtils.releaseString(__temp_str_15);
					Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "Order");
					PropeVal = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(context.owner.FECKeyMaterial.getN()));
					TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl2, Prope, PropeVal,(short)1);
					String __temp_str_16 [] = { PropeVal };
					SBUtils.releaseString(__temp_str_16);
					if(context.owner.FECKeyMaterial.getH() != 0) 
					{
						Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "CoFactor");
						PropeVal = SBStrUtils.intToStr(context.owner.FECKeyMaterial.getH());
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl2, Prope, PropeVal,(short)0);
						String __temp_str_17 [] = { PropeVal };
						SBUtils.releaseString(__temp_str_17);
					}
					// ValidationData needs both a nonzero hash algorithm and a non-empty seed;
					// with either one missing, the whole element is left out.
					if(context.owner.FECKeyMaterial.getHashAlgorithm() != 0 && context.owner.FECKeyMaterial.getSeed() != null && context.owner.FECKeyMaterial.getSeed().length != 0) 
					{
						subEl3 = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "ValidationData");
						String tmp [] = { "" };
						// The hash algorithm is written as urn:oid: plus its OID text, the form
						// that loadFromXML turns back through urnStrToOID.
						ArrayHelper.concatStrings("urn:oid:", SBStrUtils.oidToStr(SBConstants.getOIDByHashAlgorithm(context.owner.FECKeyMaterial.getHashAlgorithm())), tmp);
						subEl3.setAttribStrings("hashAlgorithm", tmp[0]);
						PropeVal = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(context.owner.FECKeyMaterial.getSeed()));
						Prope = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "seed");
						TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, subEl3, Prope, PropeVal, (short)1);
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, subEl2, subEl3);
						String __temp_str_18 [] = { PropeVal };
						SBUtils.releaseString(__temp_str_18);
					}
					TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
				}
				// NamedCurve or ECParameters goes into ECKeyValue before the public key, so
				// PublicKey always follows the parameters.
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, el, subEl2);
				byte [] pubKey = SBUtils.emptyArray();
				TSBInteger.assign(0).fpcDeepCopy(pubKeySize);
				// the first call only reports the required buffer size
				context.owner.FECKeyMaterial.savePublic(pubKey, 0, pubKeySize);
				// When savePublic reports 0 bytes, no PublicKey element is written.
				if(TSBInteger.not_equal(pubKeySize, 0)) 
				{						
					// resizeArray gives a buffer of exactly pubKeySize bytes for the second call
					// to fill.
					byte [] tmpBuf = (byte [])ArrayHelper.resizeArray(pubKey, new byte[TSBInteger.assign(pubKeySize)], false, true);
					context.owner.FECKeyMaterial.savePublic(tmpBuf, 0, pubKeySize);
					// The key bytes go through toCryptoBinary before base64, the same treatment as
					// the parameter values.
					String PropeVal = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(tmpBuf));
					subEl = context.Document.createElementNS("http://www.w3.org/2009/xmldsig11#", "PublicKey");
					TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, context.Formatter, el, subEl, PropeVal, (short)1);
					String __temp_str_19 [] = { PropeVal };
					SBUtils.releaseString(__temp_str_19);
					byte [][] __temp_arr_0 = { tmpBuf };
					SBUtils.releaseArray(__temp_arr_0);
				}
			}
			finally 
			{
				TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, context.Formatter);
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, keyValue, el);
			}				
		}
		// keyValue is not appended to any parent here; the caller places it in the document.
		return keyValue;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

/**
 * Wraps the lookup used by the single-argument create; invoke boxes isPublic and casts the result
 * back to TElXMLKeyInfoECData.
 */
public static final class CreateInvoker extends VirtualClassMethodInvoker
{
	public CreateInvoker(MethodRecord methodRecord)
	{
		super(methodRecord);
	}

	public CreateInvoker(Object owner, String name, Class<?> [] paramTypes)
	{
		super(owner, name, paramTypes);
	}

	public CreateInvoker()
	{
	}

	public final TElXMLKeyInfoECData invoke(boolean isPublic)
	{
		return (TElXMLKeyInfoECData)invokeObjectFunc(new Object [] { Boolean.valueOf(isPublic) });
	}
}

/**
 * Counterpart for the provider-aware create. invoke passes isPublic, manager and provider in that
 * order, which must follow the order given to its lookup after the Class entry.
 */
public static final class CreateWithProviderInvoker extends VirtualClassMethodInvoker
{
	public CreateWithProviderInvoker(MethodRecord methodRecord)
	{
		super(methodRecord);
	}

	public CreateWithProviderInvoker(Object owner, String name, Class<?> [] paramTypes)
	{
		super(owner, name, paramTypes);
	}

	public CreateWithProviderInvoker()
	{
	}

	public final TElXMLKeyInfoECData invoke(boolean isPublic, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return (TElXMLKeyInfoECData)invokeObjectFunc(new Object [] { Boolean.valueOf(isPublic), manager, provider });
	}
}

}
