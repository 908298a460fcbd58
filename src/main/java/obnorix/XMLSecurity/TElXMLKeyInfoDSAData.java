/*
 * Holds a DSA public key for an XML signature KeyInfo and moves it between XML, byte arrays and a
 * key-material object. loadFromXML reads the base64 children of a ds:KeyValue/DSAKeyValue element
 * into seven byte arrays and, when P, Q and G are all present, imports them with Y into
 * FDSAKeyMaterial. saveToXML writes the stored arrays back out as a new KeyValue/DSAKeyValue tree
 * through the formatter. update goes the other way, copying P, Q, G and Y out of the key material
 * and emptying the rest. The static create methods build instances through a MethodPointer looked
 * up on the class passed in.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

// Description: Signature DSA Key Info Item
// Used to export/import public DSA key
public class TElXMLKeyInfoDSAData extends TElXMLKeyInfoAsymmetricData 
{	
	/**
	 * Each array holds the raw bytes of one DSAKeyValue child; loadFromXML and update replace
	 * whole arrays rather than writing into them, and saveToXML reads them.
	 */
	protected byte[] FJ;
	protected byte[] FP;
	protected byte[] FPgenCounter;
	protected byte[] FQ;

	protected byte[] FSeed;

	protected byte[] FY;
	
	protected byte[] FG;
	
	/**
	 * Target of loadFromXML's import and source for update; it is created by the two
	 * argument-taking constructors and freed in Destroy.
	 */
	protected TElDSAKeyMaterial FDSAKeyMaterial;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Class constructor
	 * 
	 */
	
	public TElXMLKeyInfoDSAData()
    {
        // Leaves FDSAKeyMaterial and every array field null; the other constructors set them.
        super();
    }

    public TElXMLKeyInfoDSAData(boolean AOwnResources)
    {
        super(AOwnResources);
        // Owned by this object and released in Destroy.
        this.FDSAKeyMaterial = new TElDSAKeyMaterial();
        // Values start as empty arrays, so length checks see zero and saveToXML has a value for
        // every element.
        this.FP = new byte[0];
        this.FQ = new byte[0];
        this.FG = new byte[0];
        this.FY = new byte[0];
        this.FJ = new byte[0];
        this.FSeed = new byte[0];
        this.FPgenCounter = new byte[0];
    }

    public TElXMLKeyInfoDSAData(boolean AOwnResources, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
    {
        super(AOwnResources, AProviderManager, AProvider);
        // The key material is built with the same provider manager and provider that are passed to
        // the base class.
        this.FDSAKeyMaterial = new TElDSAKeyMaterial(AProviderManager, AProvider);
        this.FP = new byte[0];
        this.FQ = new byte[0];
        this.FG = new byte[0];
        this.FY = new byte[0];
        this.FJ = new byte[0];
        this.FSeed = new byte[0];
        this.FPgenCounter = new byte[0];
    }

    public static TElXMLKeyInfoDSAData create(Class AClass, boolean AOwnResources)
    {
        // A pointer bound by name and parameter types to AClass's create__fpcvirtualclassmethod__
        // is deep-copied into the empty invoker, which then calls it; the class passed in
        // therefore chooses which static factory runs.
        __fpc_virtualclassmethod_pv_t497 invoker = new __fpc_virtualclassmethod_pv_t497();
        new __fpc_virtualclassmethod_pv_t497(AClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
        return invoker.invoke(AOwnResources);
    }

    public static TElXMLKeyInfoDSAData create(Class AClass, boolean AOwnResources,
            TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
    {
        // Same lookup as the one-flag create, with the provider manager and provider added to both
        // the parameter types and the call.
        __fpc_virtualclassmethod_pv_t507 invoker = new __fpc_virtualclassmethod_pv_t507();
        new __fpc_virtualclassmethod_pv_t507(AClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, boolean.class, TElCustomCryptoProviderManager.class,
                TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(AOwnResources, AProviderManager, AProvider);
    }

    public static TElXMLKeyInfoDSAData create__fpcvirtualclassmethod__(Class AClass,
            boolean AOwnResources)
    {
        // AClass is not read here; the lookup in create has already chosen the class.
        return new TElXMLKeyInfoDSAData(AOwnResources);
    }

    public static TElXMLKeyInfoDSAData create__fpcvirtualclassmethod__(Class AClass,
            boolean AOwnResources, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
    {
        return new TElXMLKeyInfoDSAData(AOwnResources, AProviderManager, AProvider);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

	/**
	 * Class destructor
	 *  
	 */
	@Override
	public void Destroy()
	{
		// freeAndNil and releaseArray take a one-element array as a by-reference slot, and
		// whatever they leave in slot 0 is written back to the field.
		Object[] keyMaterialRef = {FDSAKeyMaterial};
		SBUtils.freeAndNil(keyMaterialRef);
		FDSAKeyMaterial = (TElDSAKeyMaterial)keyMaterialRef[0];
		byte[][] arrayRef = {FP};
		SBUtils.releaseArray(arrayRef);
		FP = arrayRef[0];
		arrayRef = new byte[][]{FQ};
		SBUtils.releaseArray(arrayRef);
		FQ = arrayRef[0];
		arrayRef = new byte[][]{FG};
		SBUtils.releaseArray(arrayRef);
		FG = arrayRef[0];
		arrayRef = new byte[][]{FY};
		SBUtils.releaseArray(arrayRef);
		FY = arrayRef[0];
		arrayRef = new byte[][]{FJ};
		SBUtils.releaseArray(arrayRef);
		FJ = arrayRef[0];
		arrayRef = new byte[][]{FSeed};
		SBUtils.releaseArray(arrayRef);
		FSeed = arrayRef[0];
		arrayRef = new byte[][]{FPgenCounter};
		SBUtils.releaseArray(arrayRef);
		FPgenCounter = arrayRef[0];

		// Base cleanup runs only after this class's own fields are released.
		super.Destroy();
	}
	
	/**
	 * Returns the internal TElDSAKeyMaterial instance with the verification key.
	 * 
	 * @return TElDSAKeyMaterial instance with the verification key
	 */
	public TElDSAKeyMaterial getDSAKeyMaterial()
	{
		// Returns the live instance, not a copy, so changes made through it affect what update
		// later copies out.
		return FDSAKeyMaterial;
	}

	/**
	 * Returns the value of <code>G</code> element as byte array
	 * 
	 * @return <code>G</code> element of the key
	 */
	public byte[] getG()
	{
	    // Returns the stored array itself; writing into it changes this object's value.
	    return FG;
	}

	/**
	 * Returns the value of <code>J</code> element as byte array
	 * 
	 * @return <code>J</code> element of the key
	 */
	public byte[] getJ()
	{
	    return FJ;
	}

	/**
	 * Returns the value of <code>P</code> element as byte array
	 * 
	 * @return <code>P</code> element of the key
	 */
	public byte[] getP()
	{
	    return FP;
	}

	/**
	 * Returns the value of <code>PgenCounter</code> element as byte array
	 * 
	 * @return <code>PgenCounter</code> element of the key
	 */
	public byte[] getPgenCounter()
	{
	    return FPgenCounter;
	}

	/**
	 * Returns the value of <code>Q</code> element as byte array
	 * 
	 * @return <code>Q</code> element of the key
	 */
	public byte[] getQ()
	{
	    return FQ;
	}

	/**
	 * Returns the value of <code>Seed</code> element as byte array
	 * 
	 * @return <code>Seed</code> element of the key
	 */
	public byte[] getSeed()
	{
	    return FSeed;
	}

	/**
	 * Returns the value of <code>Y</code> element as byte array
	 * 
	 * @return <code>Y</code> element of the key
	 */
	public byte[] getY()
	{
	    return FY;
	}
	
    @Override
    public void loadFromXML(TElXMLDOMNode AElement)
    {
    	// Holds each decoded child value in turn; the finally block passes the last one to
    	// releaseArray.
    	byte[] val = new byte[0]; 

    	// All seven values are cleared first, so a child absent from the input stays empty instead
    	// of keeping an earlier value.
    	FP = new byte[0];
    	FQ = new byte[0];
    	FG = new byte[0];
    	FY = new byte[0];
    	FJ = new byte[0];
    	FSeed = new byte[0];
    	FPgenCounter = new byte[0];

    	if (AElement == null)
    		throw new EElXMLError(725003, "No XML element available.");
    	else 
    	{
			// Accepts only an element named KeyValue whose namespace is the XML-DSig one or,
			// failing that, whose prefix is "ds"; either one is enough, so prefix "ds" with
			// another namespace still passes.
			if (! (AElement instanceof TElXMLDOMElement) || 
					(ArrayHelper.compareStrings(AElement.getLocalName(), "KeyValue")!=0) || 
					(
							(ArrayHelper.compareStrings(AElement.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#")!=0) &&
							(ArrayHelper.compareStrings(AElement.getPrefix(), "ds")!=0)
					)
				)
				throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue");
			else 
			{
				// A KeyValue with no DSAKeyValue child fails with 725010.
				TElXMLDOMElement elem = SBXMLSec.findChildElementSig((TElXMLDOMElement)AElement, "DSAKeyValue");

				if (elem == null)
					throw new EElXMLError(725010, "XML element '%s' not found.", "DSAKeyValue");
				else 
				{
					// Each child must be an element in the XML-DSig namespace or with prefix "ds";
					// text and comment nodes are skipped, while any other node, including an
					// element with a foreign namespace and prefix, raises 725008.
					try 
					{
						// node types: 1 = element, 3 = text, 8 = comment
						for (TElXMLDOMNode child = elem.getFirstChild(); child != null; child = child.getNextSibling())
							if (child.getNodeType() != 1 || 
									((ArrayHelper.compareStrings(child.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0)
											&& (ArrayHelper.compareStrings(child.getPrefix(), "ds")!=0)
											))
								if (child.getNodeType() == 3 || child.getNodeType() == 8)
									continue;
								else
									throw new EElXMLError(725008, "Invalid XML node.");
							else 
							{
								// The text is decoded before the name is matched, so decoding runs
								// even for a child whose name turns out to be unexpected.
								val = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)child));

								// A repeated name overwrites the earlier value; for example, two P
								// children leave FP holding the second.
								if (ArrayHelper.compareStrings(child.getLocalName(), "P")==0)
									FP = val;
								else if (ArrayHelper.compareStrings(child.getLocalName(), "Q")==0)
									FQ = val;
								else if (ArrayHelper.compareStrings(child.getLocalName(), "G")==0)
									FG = val;
								else if (ArrayHelper.compareStrings(child.getLocalName(), "Y")==0)
									FY = val;
								else if (ArrayHelper.compareStrings(child.getLocalName(), "J")==0)
									FJ = val;
								else if (ArrayHelper.compareStrings(child.getLocalName(), "Seed")==0)
									FSeed = val;
								else if (ArrayHelper.compareStrings(child.getLocalName(), "PgenCounter")==0)
									FPgenCounter = val;
								else
									throw new EElXMLError(725012, "Unexpected XML element: %s", child.getNodeName());
							}
					} finally {
						SBUtils.releaseArray(new byte[][]{val});
					}

					// Y is required: a missing or empty Y fails with 725009 even when P, Q and G
					// were read.
					if ((FY == null ? 0 : FY.length) <= 0)
						throw new EElXMLError(725009, "Invalid XML element: %s:%s", "ds", "Y");
					else
					{
						// P, Q and G are optional together: if any one is empty the key material
						// is left as it was and only the arrays hold the parsed values.
						if ((FP == null ? 0 : FP.length) > 0 && (FQ == null ? 0 : FQ.length) > 0 && (FG == null ? 0 : FG.length) > 0) 
						{
							// Each array is passed whole, from offset 0 over its full length.
							FDSAKeyMaterial.importPublicKey(FP, 0, (FP == null ? 0 : FP.length), FQ, 0, (FQ == null ? 0 : FQ.length), 
																				  FG, 0, (FG == null ? 0 : FG.length), FY, 0, (FY == null ? 0 : FY.length));
						}
					}
				}
			}
    	}
    }

	
    @Override
    public TElXMLDOMNode saveToXML(TElXMLDOMDocument ADoc, TElXMLCustomFormatter AFormatter)
    {
    	// Only ADoc is checked here; AFormatter is handed to the formatter calls as given.
    	if (ADoc == null)
    		throw new EElXMLError(725002, "No XML document available.");

    	String valP = "", valQ = "", valG = "", valY = "", valJ = "", valSeed = "", valPgenCounter = "";

    	try
    	{
    		// Every value goes through toCryptoBinary and then base64 before any element is built,
    		// so a failure here happens before anything is created.
    		valP = ((SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FP))));
    		valQ = ((SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FQ))));
    		valG = ((SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FG))));
    		valY = ((SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FY))));
    		valJ = ((SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FJ))));
    		valSeed = ((SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FSeed))));
    		valPgenCounter = ((SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FPgenCounter))));

	        // Both elements are created in the XML-DSig namespace; kelem is what the caller
	        // receives.
	        TElXMLDOMElement kelem = ADoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
	        TElXMLDOMElement delem = ADoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DSAKeyValue");
	        // The push at kelem is matched by the pop after the last child, and all children are
	        // added between the two.
	        TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, AFormatter, kelem);

	        // A child element is written only when its encoded string is non-empty; the order is
	        // always P, Q, G, Y, J, Seed, PgenCounter.
	        if ((valP == null ? 0 : valP.length()) > 0) 
	        	TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, 
	        												delem, ADoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "P"), 
	        												valP, (short)1);

	        if ((valQ == null ? 0 : valQ.length()) > 0) 
	        	TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, 
													delem, ADoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Q"), 
													valQ, (short)1);

	        if ((valG == null ? 0 : valG.length()) > 0) 
	        	TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, 
													delem, ADoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "G"), 
													valG, (short)1);

	        if ((valY == null ? 0 : valY.length()) > 0) 
	        	TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, 
													delem, ADoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Y"), 
													valY, (short)1);

	        if ((valJ == null ? 0 : valJ.length()) > 0) 
	        	TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, 
													delem, ADoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "J"), 
													valJ, (short)1);

	        if ((valSeed == null ? 0 : valSeed.length()) > 0) 
	        	TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, 
										delem, ADoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Seed"), 
				    					valSeed, (short)1);

	        if ((valPgenCounter == null ? 0 : valPgenCounter.length()) > 0) 
	        	TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, 
													delem, ADoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "PgenCounter"), 
													valPgenCounter, (short)1);
		
	        TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, AFormatter);
	        // delem joins kelem only after all its children are in place.
	        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, kelem, (TElXMLDOMNode)(delem));
	        return kelem;
    	} finally {
    		// Each string is released in the finally block, including when an exception leaves the
    		// try.
    		SBUtils.releaseString(new String[]{valP});
    		SBUtils.releaseString(new String[]{valQ});
    		SBUtils.releaseString(new String[]{valG});
    		SBUtils.releaseString(new String[]{valY});
    		SBUtils.releaseString(new String[]{valJ});
    		SBUtils.releaseString(new String[]{valSeed});
    		SBUtils.releaseString(new String[]{valPgenCounter});
    	}
    }	
    
    // Refreshes the public key values from the DSA key material; J, Seed and PgenCounter are cleared
    public final void update()
    {
    	FJ = new byte[0];
    	FSeed = new byte[0];
    	FPgenCounter = new byte[0];

        // The four getters are read in order P, Q, G, Y; a failure in any of them reaches the
        // catch below.
        try {
        	FP = SBUtils.cloneArray(FDSAKeyMaterial.getP());
        	FQ = SBUtils.cloneArray(FDSAKeyMaterial.getQ());
        	FG = SBUtils.cloneArray(FDSAKeyMaterial.getG());
        	FY = SBUtils.cloneArray(FDSAKeyMaterial.getY());
        } catch (Throwable e) {
        	// On any failure P, Q, G and Y are emptied before rethrowing, so no partly copied key
        	// is kept; J, Seed and PgenCounter were already emptied above.
        	FP = new byte[0];
        	FQ = new byte[0];
        	FG = new byte[0];
        	FY = new byte[0];
        	throw e;
        }
    }

    /**
     * Invoker for the one-flag create: invoke wraps the flag in an argument array and casts the
     * returned object.
     */
    public static final class __fpc_virtualclassmethod_pv_t497 extends MethodPointer
    {
        public __fpc_virtualclassmethod_pv_t497()
        {
        }

        public __fpc_virtualclassmethod_pv_t497(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t497(ClassTypeDescriptor descriptor)
        {
            super(descriptor);
        }

        public final TElXMLKeyInfoDSAData invoke(boolean AOwnResources)
        {
            return (TElXMLKeyInfoDSAData) invokeObjectFunc(new Object[]{AOwnResources});
        }
    }

    /**
     * Invoker for the provider-taking create; the three arguments are passed in declaration order.
     */
    public static final class __fpc_virtualclassmethod_pv_t507 extends MethodPointer
    {
        public __fpc_virtualclassmethod_pv_t507()
        {
        }

        public __fpc_virtualclassmethod_pv_t507(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t507(ClassTypeDescriptor descriptor)
        {
            super(descriptor);
        }

        public final TElXMLKeyInfoDSAData invoke(boolean AOwnResources, TElCustomCryptoProviderManager AProviderManager,
                TElCustomCryptoProvider AProvider)
        {
            return (TElXMLKeyInfoDSAData) invokeObjectFunc(new Object[]{AOwnResources, AProviderManager, AProvider});
        }
    }

}
