/*
 * Holds a GOST 2001 public key for XML key info, read from and written to a ds:KeyValue element
 * that wraps a cpxmlsec:GOSTKeyValue element. The owned key material is the source for update(),
 * which copies its Q value and parameter-set OIDs into the cached byte array and URN strings.
 * loadFromXML goes the other way: it fills the cached fields from XML, then pushes them into the
 * key material. saveToXML writes only the cached fields, so update must run after the key material
 * changes and before saving. Destroy frees the key material and releases the cached values before
 * the base class cleans up.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoGOST2001Data extends TElXMLKeyInfoAsymmetricData
{
	/**
	 * Owned key material, created by both argument constructors and freed in Destroy. The
	 * no-argument constructor leaves it null, so update and loadFromXML need an instance built by
	 * one of the other constructors.
	 */
	protected TElGOST2001KeyMaterial FGOST2001KeyMaterial;
	/**
	 * Cached public key bytes, filled by update from getQ or by loadFromXML from base64 text. The
	 * argument constructors set it to an empty array, not null.
	 */
	protected byte[] FPublicKey;
	/**
	 * Parameter-set URNs in "urn:oid:" form. An empty string means the matching element is neither
	 * read nor written.
	 */
	protected String FPublicKeyParamSet;
	protected String FDigestParamSet;
	protected String FEncryptionParamSet;

	@Override
	public void Destroy()
	{
		// The release helpers work on a one-element array so they can clear the reference in
		// place, and slot 0 is then copied back into the field.
		Object[] keyMaterialRef = {FGOST2001KeyMaterial};
		SBUtils.freeAndNil(keyMaterialRef);
		FGOST2001KeyMaterial = (TElGOST2001KeyMaterial)keyMaterialRef[0];
		byte[][] publicKeyRef = new byte[1][];
		publicKeyRef[0] = FPublicKey;
		SBUtils.releaseArray(publicKeyRef);
		FPublicKey = publicKeyRef[0];
		String[] publicKeyParamSetRef = new String[1];
		publicKeyParamSetRef[0] = FPublicKeyParamSet;
		SBUtils.releaseString(publicKeyParamSetRef);
		FPublicKeyParamSet = publicKeyParamSetRef[0];
		String[] digestParamSetRef = new String[1];
		digestParamSetRef[0] = FDigestParamSet;
		SBUtils.releaseString(digestParamSetRef);
		FDigestParamSet = digestParamSetRef[0];
		String[] encryptionParamSetRef = new String[1];
		encryptionParamSetRef[0] = FEncryptionParamSet;
		SBUtils.releaseString(encryptionParamSetRef);
		FEncryptionParamSet = encryptionParamSetRef[0];
		// The base cleanup runs only after this class's own fields are released.
		super.Destroy();
	}



	// Refreshes the public key and parameter set URNs from the key material; on failure all of them are cleared.
	public final void update()
	{
		try
		{
			FPublicKey = SBUtils.cloneArray(FGOST2001KeyMaterial.getQ());
			// All three URNs are reset first, so they stay empty when the key uses the default
			// parameter combination.
			FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
			FDigestParamSet = SBXMLDefs.EmptyXMLString;
			FEncryptionParamSet = SBXMLDefs.EmptyXMLString;

			// URNs are written only when at least one of the three OIDs differs from the CP-A
			// curve, R3411 CP digest and 28147 CP-A encryption defaults. With all three matching,
			// every string stays empty and saveToXML emits no PublicKeyParameters element. Once
			// any differs, the public-key and digest URNs are both written, but the encryption URN
			// only if that OID itself differs.
			if ((!SBUtils.compareContent(FGOST2001KeyMaterial.getParamSet(), TByteArrayConst.assign(SBConstants.SB_OID_EC_GOST_CP_A))) || 
				(!SBUtils.compareContent(FGOST2001KeyMaterial.getDigestParamSet(), TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP))) ||
				(!SBUtils.compareContent(FGOST2001KeyMaterial.getEncryptionParamSet(), TByteArrayConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A))))

			{
				// The OID text from oidToStr gets the "urn:oid:" prefix, the same form that
				// loadFromXML passes to SBXMLSec.urnStrToOID.
				FPublicKeyParamSet = "urn:oid:" + SBStrUtils.oidToStr(FGOST2001KeyMaterial.getParamSet());
				FDigestParamSet = "urn:oid:" + SBStrUtils.oidToStr(FGOST2001KeyMaterial.getDigestParamSet());
				if (!SBUtils.compareContent(FGOST2001KeyMaterial.getEncryptionParamSet(), TByteArrayConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A)))
					FEncryptionParamSet = "urn:oid:" + SBStrUtils.oidToStr(FGOST2001KeyMaterial.getEncryptionParamSet());
			}
		}
		catch (Throwable e)
		{
			// On any failure all cached fields are reset to empty, so none is left half-updated,
			// and the error is rethrown.
			FPublicKey = new byte[0];
			FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
			FDigestParamSet = SBXMLDefs.EmptyXMLString;
			FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
			throw e;
		}
	}

	public TElGOST2001KeyMaterial getGOST2001KeyMaterial() 
	{
		return FGOST2001KeyMaterial;
	}

	/**
	 * Returns the cached array itself, so changes made through it alter what saveToXML writes.
	 */
	public byte[] getPublicKey() 
	{
		return FPublicKey;
	}

	public String getPublicKeyParamSet() 
	{
		return FPublicKeyParamSet;
	}

	public String getDigestParamSet() 
	{
		return FDigestParamSet;
	}

	public String getEncryptionParamSet() 
	{
		return FEncryptionParamSet;
	}


	@Override
	public void loadFromXML(TElXMLDOMNode node) 
	{
		TElXMLDOMNode gostNode;
		TElXMLDOMNode element;
		TElXMLDOMNode subelement;
		// The cached fields are cleared before validation, so a failed load leaves no values from
		// an earlier load or update.
		FPublicKey = new byte[0];
		FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
		FDigestParamSet = SBXMLDefs.EmptyXMLString;
		FEncryptionParamSet = SBXMLDefs.EmptyXMLString;

		if (node == null)
			throw new EElXMLError(725003, "No XML element available.");

		// Accepts only an element named KeyValue whose namespace is the XML DSig namespace or,
		// failing that, whose prefix is "ds". Either match is enough.
		if (!(node instanceof TElXMLDOMElement) || ((ArrayHelper.compareStrings(node.getLocalName(), "KeyValue") != 0) || ((ArrayHelper.compareStrings(node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0) && (ArrayHelper.compareStrings(node.getPrefix(), "ds") != 0))))
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue");

		// The GOSTKeyValue child must exist, found by the cpxmlsec namespace and prefix.
		gostNode = SBXMLUtils.findChildElement((TElXMLDOMElement)node, "GOSTKeyValue", "urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec");
		if (gostNode == null)
			throw new EElXMLError(725010, "XML element '%s' not found.", "GOSTKeyValue");

		element = gostNode.getFirstChild();
		while (element != null)
		{
			// Node type 1 is a DOM element. Only elements in the cpxmlsec namespace are
			// interpreted, in any order, and a repeated PublicKey or parameter element overwrites
			// the earlier value.
			if ((element.getNodeType() == 1) && (ArrayHelper.compareStrings(element.getNamespaceURI(), "urn:ietf:params:xml:ns:cpxmlsec") == 0))
			{
				if (ArrayHelper.compareStrings(element.getLocalName(), "PublicKey") == 0)
					FPublicKey = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)element));
				else
				if (ArrayHelper.compareStrings(element.getLocalName(), "PublicKeyParameters") == 0)
				{
					// Parameter texts are trimmed, unlike the PublicKey text, which goes straight
					// to base64 decoding.
					subelement = element.getFirstChild();
					while (subelement != null)
					{
						if ((subelement.getNodeType() == 1) && (ArrayHelper.compareStrings(subelement.getNamespaceURI(), "urn:ietf:params:xml:ns:cpxmlsec") == 0))
						{
							if (ArrayHelper.compareStrings(subelement.getLocalName(), "publicKeyParamSet") == 0)
								FPublicKeyParamSet = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)subelement));
							else
							if (ArrayHelper.compareStrings(subelement.getLocalName(), "digestParamSet") == 0)
							{
								FDigestParamSet = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)subelement));
							}
							else
							if (ArrayHelper.compareStrings(subelement.getLocalName(), "encryptionParamSet") == 0)
								FEncryptionParamSet = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)subelement));
							else
								throw new EElXMLError(725012, "Unexpected XML element: %s", subelement.getNodeName());
						}
						else
						{
							// Text (type 3) and comment (type 8) nodes between parameter elements
							// are skipped. Any other non-element node, or an element in another
							// namespace, is rejected.
							if ((subelement.getNodeType() != 3) && (subelement.getNodeType() != 8))
								throw new EElXMLError(725008, "Invalid XML node.");
						}

						subelement = subelement.getNextSibling();
					}

				}
				else
					throw new EElXMLError(725012, "Unexpected XML element: %s", element.getNodeName());
			}
			else
			{
				// The same rule applies at the GOSTKeyValue level: only text and comments may sit
				// between the recognised elements.
				if ((element.getNodeType() != 3) && (element.getNodeType() != 8))
					throw new EElXMLError(725008, "Invalid XML node.");
			}

			element = element.getNextSibling();
		}

		// PublicKey is mandatory. A missing or empty one is detected only after the whole child
		// scan.
		if ((FPublicKey == null ? 0 : FPublicKey.length) <= 0)
			throw new EElXMLError(725009, "Invalid XML element.");

		// The decoded key is loaded into the key material first. Each parameter set is then
		// applied only if present, so an absent one leaves whatever the key material already
		// holds.
		FGOST2001KeyMaterial.loadPublic(FPublicKey, 0, (FPublicKey == null ? 0 : FPublicKey.length));

		if ((FPublicKeyParamSet == null ? 0 : FPublicKeyParamSet.length()) > 0)
			FGOST2001KeyMaterial.setParamSet(SBXMLSec.urnStrToOID(FPublicKeyParamSet));
		if ((FDigestParamSet == null ? 0 : FDigestParamSet.length()) > 0)
			FGOST2001KeyMaterial.setDigestParamSet(SBXMLSec.urnStrToOID(FDigestParamSet));
		if ((FEncryptionParamSet == null ? 0 : FEncryptionParamSet.length()) > 0)
			FGOST2001KeyMaterial.setEncryptionParamSet(SBXMLSec.urnStrToOID(FEncryptionParamSet));
	}

	@Override
	public TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) 
	{
		TElXMLDOMElement keyValueNode;
		TElXMLDOMElement gostNode;
		TElXMLDOMElement element;

		if (document == null)
			throw new EElXMLError(725002, "No XML document available.");

		// KeyValue is created without a prefix in the DSig namespace, while every GOST element
		// carries the explicit cpxmlsec prefix.
		keyValueNode = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
		gostNode = document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:GOSTKeyValue");

		// Adding 'KeyValue' node to formatter.
		TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, keyValueNode);
		// Adding 'PublicKey' element to 'GOSTKeyValue' node.
		element = document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:PublicKey");
		// PublicKey is always written, even when the cached array is empty.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, gostNode, element, SBXMLUtils.convertToBase64String(FPublicKey), (short)1);

		// PublicKeyParameters appears only if at least one URN is non-empty, and inside it only
		// the non-empty URNs get a child element.
		if (((FPublicKeyParamSet == null ? 0 : FPublicKeyParamSet.length()) > 0) || ((FDigestParamSet == null ? 0 : FDigestParamSet.length()) > 0) || ((FEncryptionParamSet == null ? 0 : FEncryptionParamSet.length()) > 0))
		{
			// Each formatter push is matched by a pop before the element is appended to its
			// parent, so the nesting stays KeyValue, then PublicKeyParameters. GOSTKeyValue itself
			// is never pushed.
			element = document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:PublicKeyParameters");
			// Adding 'PublicKeyParameters' element to formatter.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, element);

			if ((FPublicKeyParamSet == null ? 0 : FPublicKeyParamSet.length()) > 0)
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, element, document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:publicKeyParamSet"), FPublicKeyParamSet, (short)0);
			if ((FDigestParamSet == null ? 0 : FDigestParamSet.length()) > 0)
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, element, document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:digestParamSet"), FDigestParamSet, (short)0);
			if ((FEncryptionParamSet == null ? 0 : FEncryptionParamSet.length()) > 0)
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, element, document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:encryptionParamSet"), FEncryptionParamSet, (short)0);

			// Removing 'PublicKeyParameters' element from formatter.
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			// Appending 'PublicKeyParameters' element to 'GOSTKeyValue' node.
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, gostNode, element);
		}

		// Removing 'KeyValue' node from formatter.
		TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
		// Appending 'GOSTKeyValue' node to 'KeyValue' node.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, keyValueNode, gostNode);
		// KeyValue is returned with GOSTKeyValue appended last. This method does not attach
		// KeyValue to the document.
		return keyValueNode;
	}


	/**
	 * Leaves every field null and creates no key material.
	 */
	public TElXMLKeyInfoGOST2001Data()
	{

	}
	/**
	 * The key material is created without a provider manager or config.
	 */
	public TElXMLKeyInfoGOST2001Data(boolean isDataExternal)
	{
		super(isDataExternal);
		FGOST2001KeyMaterial = new TElGOST2001KeyMaterial();
		FPublicKey = new byte[0];
		FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
		FDigestParamSet = SBXMLDefs.EmptyXMLString;
		FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
	}
	/**
	 * The key material shares the manager and config given to the base class.
	 */
	public TElXMLKeyInfoGOST2001Data(boolean isDataExternal, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider config)
	{
		super(isDataExternal, manager, config);
		FGOST2001KeyMaterial = new TElGOST2001KeyMaterial(manager, config);
		FPublicKey = new byte[0];
		FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
		FDigestParamSet = SBXMLDefs.EmptyXMLString;
		FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
	}
	///Virtual Class constructors 
	public static TElXMLKeyInfoGOST2001Data create(Class cls, boolean isDataExternal)
	{
	  // Binds a MethodPointer to cls and create__fpcvirtualclassmethod__ with parameter types
	  // (Class, boolean), deep-copies it into temp and invokes it with the flag, casting the
	  // result.
	  CreateWithFlag temp = new CreateWithFlag();
	  new CreateWithFlag(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(temp);
	  return temp.invoke(isDataExternal);
	}
	
	public static TElXMLKeyInfoGOST2001Data create(Class cls, boolean isDataExternal, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider config)
	{
	  CreateWithProviders temp = new CreateWithProviders();
	  new CreateWithProviders(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(temp);
	  return temp.invoke(isDataExternal, manager, config);
	}
	
	/**
	 * Ignores cls and always builds this class through the flag constructor.
	 */
	public static TElXMLKeyInfoGOST2001Data create__fpcvirtualclassmethod__(Class cls, boolean isDataExternal)
	{
	  return new TElXMLKeyInfoGOST2001Data(isDataExternal);
	}
	
	public static TElXMLKeyInfoGOST2001Data create__fpcvirtualclassmethod__(Class cls, boolean isDataExternal, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider config)
	{
	  return new TElXMLKeyInfoGOST2001Data(isDataExternal, manager, config);
	}

	/**
	 * Empty hook, called only from the static initializer below.
	 */
	public static void fpc_init_typed_consts_helper() {}

	static 
	{
		TElXMLKeyInfoGOST2001Data.fpc_init_typed_consts_helper();
	}

	/**
	 * Typed wrapper whose invoke boxes the flag into the argument array and casts the returned
	 * object to this class.
	 */
	static public final class CreateWithFlag extends MethodPointer
	{
		public CreateWithFlag() { }
		public CreateWithFlag(Object ASelf, String AMethodName, Class[] AParamTypes) { super(ASelf, AMethodName, AParamTypes); }
		public CreateWithFlag(ClassTypeDescriptor AClassDescr) { super(AClassDescr); }
	
		public final TElXMLKeyInfoGOST2001Data invoke(boolean isDataExternal)
		{
			Object result = invokeObjectFunc(new Object[]{isDataExternal});
			return (TElXMLKeyInfoGOST2001Data)result;
		}
	}

	static public final class CreateWithProviders extends MethodPointer
	{
		public CreateWithProviders() { }
		public CreateWithProviders(Object ASelf, String AMethodName, Class[] AParamTypes) { super(ASelf, AMethodName, AParamTypes); }
		public CreateWithProviders(ClassTypeDescriptor AClassDescr) { super(AClassDescr); }
	
		/**
		 * Passes the flag, manager and config in that order and casts the result.
		 */
		public final TElXMLKeyInfoGOST2001Data invoke(boolean isDataExternal, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider config)
		{
			Object result = invokeObjectFunc(new Object[]{isDataExternal, manager, config});
			return (TElXMLKeyInfoGOST2001Data)result;
		}
	}
}
