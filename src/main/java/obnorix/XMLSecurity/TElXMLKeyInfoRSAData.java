/*
 * Holds an RSA public key for an XML signature KeyValue element, both as raw modulus and exponent
 * bytes and as an RSA key material object. loadFromXML reads base64 Modulus and Exponent values
 * from a KeyValue/RSAKeyValue element, encodes them into a public key blob and loads that blob
 * into the key material. saveToXML writes the stored byte arrays back out. update copies the other
 * way, from the key material into the byte arrays, so after the key material changes update must
 * run before saveToXML reflects it. The nested pointer classes let the static create methods run a
 * creator picked by a class argument.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.EElPublicKeyCryptoError;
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
	protected TElRSAKeyMaterial FRSAKeyMaterial;	
	/**
	 * Raw modulus bytes, filled by loadFromXML or update and empty after the argument
	 * constructors; saveToXML encodes whatever it holds.
	 */
	protected byte[] FModulus;
	protected byte[] FExponent;
	
	/**
	 * Leaves the key material and both arrays null, because only the other constructors create
	 * them. loadFromXML and update both call into the key material.
	 */
	public TElXMLKeyInfoRSAData()
	{
	}	

	public TElXMLKeyInfoRSAData(boolean throwException)
	{
		super(throwException);
		
		FRSAKeyMaterial = new TElRSAKeyMaterial();
		FModulus = new byte[0];
		FExponent = new byte[0];
	}
    
	public TElXMLKeyInfoRSAData(boolean throwException
		, TElCustomCryptoProviderManager AManager
		, TElCustomCryptoProvider AProvider)
	{
		super(throwException, AManager, AProvider);
		
		FRSAKeyMaterial = new TElRSAKeyMaterial(AManager, AProvider);
		FModulus = new byte[0];
		FExponent = new byte[0];
	}      	
	
	/**
	 * Binds a method pointer to the static create__fpcvirtualclassmethod__ of cls with a (Class,
	 * boolean) signature, copies it into m and calls it. The class passed in therefore decides
	 * which creator runs, and the result must be castable to this type.
	 */
	public static TElXMLKeyInfoRSAData create(Class cls, boolean throwException)
	{
		TElXMLKeyInfoRSAData.CreateFlagPointer m = 
				new TElXMLKeyInfoRSAData.CreateFlagPointer();
		
		new TElXMLKeyInfoRSAData.CreateFlagPointer(cls,
				"create__fpcvirtualclassmethod__",
				new Class[] {Class.class, boolean.class}).fpcDeepCopy(m);
		
		return m.invoke(throwException);
	}
	
	public static TElXMLKeyInfoRSAData create(Class cls, boolean throwException
		, TElCustomCryptoProviderManager AManager
		, TElCustomCryptoProvider AProvider)
	{
		TElXMLKeyInfoRSAData.CreateProvidersPointer m = 
				new TElXMLKeyInfoRSAData.CreateProvidersPointer();
		
		new TElXMLKeyInfoRSAData.CreateProvidersPointer(cls,
				"create__fpcvirtualclassmethod__",
				new Class[] {Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(m);
		
		return m.invoke(throwException, AManager, AProvider);
	}

	/**
	 * Default creator reached through create; cls is not used.
	 */
	public static TElXMLKeyInfoRSAData create__fpcvirtualclassmethod__(Class cls, boolean throwException)
	{
		return new TElXMLKeyInfoRSAData(throwException);
	}
	
	public static TElXMLKeyInfoRSAData create__fpcvirtualclassmethod__(Class cls, boolean throwException
		, TElCustomCryptoProviderManager AManager
		, TElCustomCryptoProvider AProvider)
	{
		return new TElXMLKeyInfoRSAData(throwException, AManager, AProvider);
	}
			
	static public void fpc_init_typed_consts_helper()
	{
		// Do nothing.
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}	
	
	@Override
	public void Destroy()
	{
		// The release helpers take one-element arrays so they can replace the reference, and each
		// result is written back to its field before the base class is destroyed.
		Object[] keyMaterialRef = new Object[] { FRSAKeyMaterial };
		SBUtils.freeAndNil(keyMaterialRef);
		FRSAKeyMaterial = (TElRSAKeyMaterial)keyMaterialRef[0];
		byte[][] modulusRef = new byte[][] { FModulus };
		SBUtils.releaseArray(modulusRef);
		FModulus = modulusRef[0];
		byte[][] exponentRef = new byte[][] { FExponent };
		SBUtils.releaseArray(exponentRef);
		FExponent = exponentRef[0];
		
		super.Destroy();
	}
	
	/**
	 * RSA exponent.
	 */
	public byte[] getExponent()
	{
		return FExponent;
	}	

	/**
	 * RSA modulus.
	 */
	public byte[] getModulus()
	{
		return FModulus;
	}
	
	/**
	 * RSA key material object.
	 */
	public TElRSAKeyMaterial getRSAKeyMaterial()
	{
		return FRSAKeyMaterial;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMNode node)
	{
		TElXMLDOMNode child;
		byte[] savedPublicKey;
		java.lang.String localName;
		TElXMLDOMElement inEl;		
		int publicKeyLen;		

		// Both arrays are reset before any check, so a failed load never leaves the previous key's
		// bytes in them. The key material itself is not reset here.
		savedPublicKey = new byte[0];
		FModulus = new byte[0];
		FExponent = new byte[0];
		
		if (node == null)
		{
			throw new EElXMLError(725003, "No XML element available.");
		}	

		localName = "KeyValue";

		// Accepts only an element named KeyValue that is in the xmldsig namespace or carries the
		// ds prefix; either one is enough. For example, a KeyValue with prefix ds in some other
		// namespace passes.
		if ((!(node instanceof TElXMLDOMElement))
			|| ((ArrayHelper.compareStrings(node.getLocalName(), localName) != 0)
			|| ((ArrayHelper.compareStrings(node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#")) != 0) && (ArrayHelper.compareStrings(node.getPrefix(), "ds") != 0)))
		{
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", localName);
		}
		
		inEl = (TElXMLDOMElement)node;			

		inEl = SBXMLSec.findChildElementSig(inEl, "RSAKeyValue");
		if (inEl == null)
		{
			throw new EElXMLError(725010, "XML element '%s' not found.", "RSAKeyValue");
		}
		
		try
		{
			child = inEl.getFirstChild();
			while (child != null)
			{
				// Node type 1 is an element. A ds-qualified child must be Modulus or Exponent, and
				// a repeated one overwrites the earlier value.
				if (((child.getNodeType() == 1) && 
					((ArrayHelper.compareStrings(child.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0) || (ArrayHelper.compareStrings(child.getPrefix(), "ds") == 0)))) 
				{
					if (ArrayHelper.compareStrings(child.getLocalName(), "Modulus") == 0)
					{
						FModulus = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)child));
					}	
					else
					if (ArrayHelper.compareStrings(child.getLocalName(), "Exponent") == 0)
					{
						FExponent = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)child));
					}	
					else
					{
						throw new EElXMLError(725009, "Invalid XML element.");
					}
				}	
				else
				if ((child.getNodeType() != 3)
					&& (child.getNodeType() != 8))
				{
					// only text and comment nodes may appear beside the key elements
					throw new EElXMLError(725008, "Invalid XML node.");
				}
				
				child = child.getNextSibling();	
			}
			
			// Both values must be present and non-empty after the scan. A missing Modulus or
			// Exponent fails here, before any encoding is tried.
			if (((FModulus != null ? FModulus.length : 0) <= 0) || ((FExponent != null ? FExponent.length : 0) <= 0))
			{
				throw new EElXMLError(725009, "Invalid XML element.");
			}
			
			// the first call only determines the required buffer length
			byte[][] savedPublicKeyRef = new byte[][] { savedPublicKey };
			int[] publicKeyLenReff = new int[] {0};
			SBRSA.encodePublicKey(FModulus, FExponent, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), savedPublicKeyRef, publicKeyLenReff, false);
			savedPublicKey = savedPublicKeyRef[0];
			publicKeyLen = publicKeyLenReff[0];
			
			// Second pass: a buffer of exactly the length the first call reported is handed in,
			// and only this call's result decides whether the key is accepted.
			savedPublicKey = (byte[])ArrayHelper.copyInto(savedPublicKey, new byte[publicKeyLen], false, true);
			savedPublicKeyRef = new byte[][] { savedPublicKey };
			publicKeyLenReff = new int[] {publicKeyLen};
			boolean encoded = SBRSA.encodePublicKey(FModulus, FExponent, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), savedPublicKeyRef, publicKeyLenReff, false);
			savedPublicKey = savedPublicKeyRef[0];
			publicKeyLen = publicKeyLenReff[0];
			if (!encoded)
			{
				throw new EElPublicKeyCryptoError(725761, "Invalid public key");
			}
			
			// The blob is loaded as binary rather than PEM text, and only its first publicKeyLen
			// bytes are passed.
			FRSAKeyMaterial.setPEMEncode(false);
			FRSAKeyMaterial.loadPublic(savedPublicKey, 0, publicKeyLen);
		}
		finally
		{
			// Runs on success and on failure, so the temporary encoded blob is released either
			// way.
			byte[][] savedPublicKeyRef = new byte[][] { savedPublicKey };
			SBUtils.releaseArray(savedPublicKeyRef);
		}
	}

	@Override
	public TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		java.lang.String modulus;
		java.lang.String exponent;
		TElXMLDOMElement parentNode;
		TElXMLDOMElement outEl;
				
		modulus = "";
		exponent = "";
		
		if (document == null)
		{
			throw new EElXMLError(725002, "No XML document available.");
		}
		
		try
		{
			// Both values go through toCryptoBinary before base64 encoding. The two strings are
			// released in finally whether or not building the elements succeeds.
			modulus = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FModulus));
			exponent = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FExponent));
			parentNode = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");						
			
			outEl = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "RSAKeyValue");
			// The formatter holds KeyValue pushed while Modulus and Exponent are added under
			// RSAKeyValue, and is popped before RSAKeyValue itself is appended to KeyValue. The
			// node returned is KeyValue, not RSAKeyValue.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, parentNode);

			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, 
				formatter, outEl, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Modulus"), 
				modulus, (short) 1);
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, 
				formatter, outEl, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Exponent"), 
				exponent, (short) 1);

			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);

			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, 
				formatter, parentNode, outEl);
		}
		finally
		{
			java.lang.String[] modulusRef = new java.lang.String[] { modulus };
			SBUtils.releaseString(modulusRef);
			java.lang.String[] exponentRef = new java.lang.String[] { exponent };
			SBUtils.releaseString(exponentRef);
		}
		
		return parentNode;
	}
	
	public final void update()
	{
		try
		{
			// Pulls the modulus and exponent from the key material. If either read throws, both
			// arrays are emptied before the error propagates, so they never hold a mix of old and
			// new values.
			FModulus = SBUtils.cloneArray(FRSAKeyMaterial.getPublicModulus());
			FExponent = SBUtils.cloneArray(FRSAKeyMaterial.getPublicExponent());
		}
		catch (Throwable E)
		{
			FModulus = new byte[0];
			FExponent = new byte[0];
			
			throw E;
		}
	}
	
	/**
	 * Typed pointer for the (Class, boolean) creator: invoke boxes the flag into the argument
	 * array and casts the returned object.
	 */
	public final static class CreateFlagPointer extends MethodPointer
	{
		public CreateFlagPointer()
		{
			super();
		}
		
		public CreateFlagPointer(Object instance, java.lang.String methodName, Class[] signature)
		{
			super(instance, methodName, signature);
		}
		
		public CreateFlagPointer(ClassTypeDescriptor typeDescriptor)
		{
			super(typeDescriptor);
		}

		public final TElXMLKeyInfoRSAData invoke(boolean throwException)
		{
			return (TElXMLKeyInfoRSAData)invokeObjectFunc(new Object[] { new Boolean(throwException) });
		}
	}	
	
	/**
	 * Same as the flag pointer for the four-argument creator; the manager and provider are passed
	 * through unchanged.
	 */
	public final static class CreateProvidersPointer extends MethodPointer
	{
		public CreateProvidersPointer()
		{
			super();
		}
		
		public CreateProvidersPointer(Object instance, java.lang.String methodName, Class[] signature)
		{
			super(instance, methodName, signature);
		}
		
		public CreateProvidersPointer(ClassTypeDescriptor typeDescriptor)
		{
			super(typeDescriptor);
		}
		
		public final TElXMLKeyInfoRSAData invoke(boolean throwException
			, TElCustomCryptoProviderManager AManager
			, TElCustomCryptoProvider AProvider)
		{
			return (TElXMLKeyInfoRSAData)invokeObjectFunc(new Object[] { new Boolean(throwException), AManager, AProvider });
		}
	}			
}
