/*
 * Holds the six Diffie-Hellman values of an XML KeyInfo as byte arrays and converts them to and
 * from a ds:KeyValue element that wraps an xenc DHKeyValue element. loadFromXML clears every
 * field, fills fields from the base64 text of recognised xenc children, and insists on a non-empty
 * public value. saveToXML encodes each field as base64 crypto-binary text and writes only the
 * non-empty ones. Both create methods look up a static factory by name on a supplied class.
 * Destroy passes every field to SBUtils.releaseArray before the parent's teardown.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoDHData extends TElXMLKeyInfoAsymmetricData
{
	/**
	 * These six fields start as empty arrays in the two argument-taking constructors. A getter
	 * then returns a zero-length array for any value never loaded. loadFromXML replaces the fields
	 * with decoded child values.
	 */
	protected byte[] FP;
	protected byte[] FQ;
	protected byte[] FGenerator;
	protected byte[] FPublicKey;
	protected byte[] FSeed;
	protected byte[] FPgenCounter;
	
	/**
	 * The helper called here has an empty body, so loading the class sets up no state in this
	 * block.
	 */
	static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Passes managed to the parent and starts all six values empty, which is the same initial
     * state the provider-taking constructor gives.
     */
    public TElXMLKeyInfoDHData(boolean managed)
    {
        super(managed);
        FP = new byte[0];
        FQ = new byte[0];
        FGenerator = new byte[0];
        FPublicKey = new byte[0];
        FSeed = new byte[0];
        FPgenCounter = new byte[0];
    }

    /**
     * Typed wrapper whose invoke boxes the managed flag and casts the reflective result to this
     * class. If the target factory returns any other type, the cast throws ClassCastException.
     */
    public static final class CreateDhDataInvoker extends VirtualClassMethodInvoker
    {
        public CreateDhDataInvoker(MethodRecord record)
        {
            super(record);
        }

        public CreateDhDataInvoker(Object methodClass, String methodName, Class[] argumentTypes)
        {
            super(methodClass, methodName, argumentTypes);
        }

        /**
         * create builds an empty instance through this constructor, hands it to fpcDeepCopy of a
         * configured invoker, and then calls invoke on it.
         */
        public CreateDhDataInvoker()
        {
        }

        public final TElXMLKeyInfoDHData invoke(boolean managed)
        {
            return (TElXMLKeyInfoDHData)invokeObjectFunc(new Object[] { Boolean.valueOf(managed) });
        }
    }
    
    // Dispatches to the create__fpcvirtualclassmethod__ of the given class, so subclasses construct their own type.
    public static TElXMLKeyInfoDHData create(Class classType, boolean managed)
    {
    	CreateDhDataInvoker invoker = new CreateDhDataInvoker();
    	// The argument types list Class and then boolean to match the factory's signature, while
    	// invoke itself passes only the boxed managed flag.
    	new CreateDhDataInvoker(classType, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Boolean.TYPE }).fpcDeepCopy(invoker);  //$NON-NLS-1$
    	return invoker.invoke(managed);
    }
    
    /**
     * Default factory reached through create. It ignores classType and always builds this exact
     * class, so a subclass must declare its own method of this name for create to build the
     * subclass.
     */
    public static TElXMLKeyInfoDHData create__fpcvirtualclassmethod__(Class classType, boolean managed)
    {
    	return new TElXMLKeyInfoDHData(managed);
    }

    @Override
    public void loadFromXML(TElXMLDOMNode Element)
    {
        byte[] Value = new byte[0];
        // All fields are reset before any check. A call that throws therefore leaves the object
        // empty rather than holding a key from an earlier load.
        FP = new byte[0];
        FQ = new byte[0];
        FGenerator = new byte[0];
        FPublicKey = new byte[0];
        FSeed = new byte[0];
        FPgenCounter = new byte[0];
        // A null node fails at once with code 725003, before the reset values are replaced.
        if (Element == null)
        {
            throw new EElXMLError(725003, "No XML element available.");
        }
        else
        {
            // The node must be a DOM element named KeyValue whose namespace is the XML Signature
            // one or whose prefix is ds; passing either test is enough.
            if (!(Element instanceof TElXMLDOMElement) || !(Element.getLocalName()).equals("KeyValue") || !((Element.getNamespaceURI()).equals("http://www.w3.org/2000/09/xmldsig#") || (Element.getPrefix()).equals("ds"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {
                throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            // Element now points to the DHKeyValue child found by findChildElementEnc, and that
            // child's own children are read below.
            Element = SBXMLSec.findChildElementEnc((TElXMLDOMElement)Element, "DHKeyValue"); //$NON-NLS-1$
            if (Element == null)
            {
                throw new EElXMLError(725010, "XML element '%s' not found.", "DHKeyValue"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            TElXMLDOMNode child = Element.getFirstChild();
            try
            {
                while(child != null)
                {
                    // Node types: 1 = element, 3 = text, 8 = comment
                    if (child.getNodeType() != 1 || !((child.getNamespaceURI()).equals("http://www.w3.org/2001/04/xmlenc#") || (child.getPrefix()).equals("xenc"))) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        // Text and comment nodes are skipped, so whitespace between elements
                        // passes. Any other node that is not an xenc element raises 725008,
                        // including an element from a foreign namespace, since its type is 1.
                        if (child.getNodeType() != 3 && child.getNodeType() != 8)
                            throw new EElXMLError(725008, "Invalid XML node."); //$NON-NLS-1$
                    }
                    else
                    {
                        // The text is base64-decoded before the name is checked, so an unknown
                        // name is decoded and then rejected with 725009. When a name repeats, the
                        // later value overwrites the earlier one.
                        Value = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)child));
                        // Child names P, Q, Generator, Public, Seed and PgenCounter map to their
                        // fields. The public value is read from Public, the same name saveToXML
                        // writes.
                        if (!(child.getLocalName()).equals("P")) //$NON-NLS-1$
                        {
                            if (!(child.getLocalName()).equals("Q")) //$NON-NLS-1$
                            {
                                if (!(child.getLocalName()).equals("Generator")) //$NON-NLS-1$
                                {
                                    if (!(child.getLocalName()).equals("Public")) //$NON-NLS-1$
                                    {
                                        if (!(child.getLocalName()).equals("Seed")) //$NON-NLS-1$
                                        {
                                            if (!(child.getLocalName()).equals("PgenCounter")) //$NON-NLS-1$
                                            {
                                                throw new EElXMLError(725009, "Invalid XML element."); //$NON-NLS-1$
                                            }
                                            FPgenCounter = Value;
                                        }
                                        else
                                        {
                                            FSeed = Value;
                                        }
                                    }
                                    else
                                    {
                                        FPublicKey = Value;
                                    }
                                }
                                else
                                {
                                    FGenerator = Value;
                                }
                            }
                            else
                            {
                                FQ = Value;
                            }
                        }
                        else
                        {
                            FP = Value;
                        }
                    }
                    child = child.getNextSibling();
                }
            }
            finally
            {
                // Runs whether or not the loop throws. Value is set into slot 0 after
                // initByteArrayElements, so SBUtils.releaseArray receives the last decoded array.
                byte [][] temp1 = new byte[1][];
            	ArrayHelper.initByteArrayElements(temp1, 0);
            	temp1[0] = Value;
                SBUtils.releaseArray(temp1);
            }
            // Only the public value is required. P, Q, Generator, Seed and PgenCounter may be
            // missing and then stay empty arrays.
            if (FPublicKey == null || !(FPublicKey.length > 0))
            {
                throw new EElXMLError(725009, "Invalid XML element."); //$NON-NLS-1$
            }
        }
    }

    /**
     * Same empty initial state as the managed-only constructor, with the manager and provider
     * forwarded to the parent.
     */
    public TElXMLKeyInfoDHData(boolean managed, TElCustomCryptoProviderManager mgr, TElCustomCryptoProvider provider)
    {
        super(managed, mgr, provider);
        FP = new byte[0];
        FQ = new byte[0];
        FGenerator = new byte[0];
        FPublicKey = new byte[0];
        FSeed = new byte[0];
        FPgenCounter = new byte[0];
    }
    
    /**
     * Counterpart of CreateDhDataInvoker for the provider overload. Its invoke boxes managed and
     * passes mgr and provider through unchanged.
     */
    public static final class CreateDhDataWithProviderInvoker extends VirtualClassMethodInvoker
    {
        public CreateDhDataWithProviderInvoker(MethodRecord record)
        {
            super(record);
        }

        public CreateDhDataWithProviderInvoker(Object methodClass, String methodName, Class[] argumentTypes)
        {
            super(methodClass, methodName, argumentTypes);
        }

        public CreateDhDataWithProviderInvoker()
        {
        }

        public final TElXMLKeyInfoDHData invoke(boolean managed, TElCustomCryptoProviderManager mgr, TElCustomCryptoProvider provider)
        {
            return (TElXMLKeyInfoDHData)invokeObjectFunc(new Object[] { Boolean.valueOf(managed), mgr, provider });
        }
    }
    
    public static TElXMLKeyInfoDHData create(Class classType, boolean managed, TElCustomCryptoProviderManager mgr, TElCustomCryptoProvider provider)
    {
    	CreateDhDataWithProviderInvoker invoker = new CreateDhDataWithProviderInvoker();
    	// The four parameter types are listed to match the provider-taking factory below, and
    	// invoke supplies the remaining three arguments in that order.
    	new CreateDhDataWithProviderInvoker(classType, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Boolean.TYPE, obnorix.Base.TElCustomCryptoProviderManager.class, obnorix.Base.TElCustomCryptoProvider.class }).fpcDeepCopy(invoker);  //$NON-NLS-1$
    	return invoker.invoke(managed, mgr, provider);
    }
    
    /**
     * Builds this exact class with the given manager and provider and ignores classType, just as
     * the two-argument factory does.
     */
    public static TElXMLKeyInfoDHData create__fpcvirtualclassmethod__(Class classType, boolean managed, TElCustomCryptoProviderManager mgr, TElCustomCryptoProvider provider)
    {
    	return new TElXMLKeyInfoDHData(managed, mgr, provider);
    }
    
    /**
     * Unlike the other constructors, this one leaves all six fields null. The getters therefore
     * return null until loadFromXML or a subclass assigns the fields.
     */
    public TElXMLKeyInfoDHData()
    {
    }

    /**
     * Empty. The static initializer calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Each field goes through a one-slot array so that SBUtils.releaseArray can replace the
     * reference, and whatever it leaves in slot 0 is written back. The parent's Destroy runs last.
     */
    @Override
    public void Destroy()
    {
    	byte[][] temp1 = new byte[1][];
        ArrayHelper.initByteArrayElements(temp1, 0);
        temp1[0] = FP;
        SBUtils.releaseArray(temp1);
        FP = temp1[0];
        
        byte[][] temp2 = new byte[1][];
        ArrayHelper.initByteArrayElements(temp2, 0);
        temp2[0] = FQ;
        SBUtils.releaseArray(temp2);
        FQ = temp2[0];
        
        byte[][] temp3 = new byte[1][];
        ArrayHelper.initByteArrayElements(temp3, 0);
        temp3[0] = FGenerator;
        SBUtils.releaseArray(temp3);
        FGenerator = temp3[0];
        
        byte[][] temp4 = new byte[1][];
        ArrayHelper.initByteArrayElements(temp4, 0);
        temp4[0] = FPublicKey;
        SBUtils.releaseArray(temp4);
        FPublicKey = temp4[0];
        
        byte[][] temp5 = new byte[1][];
        ArrayHelper.initByteArrayElements(temp5, 0);
        temp5[0] = FSeed;
        SBUtils.releaseArray(temp5);
        FSeed = temp5[0];
        
        byte[][] temp6 = new byte[1][];
        ArrayHelper.initByteArrayElements(temp6, 0);
        temp6[0] = FPgenCounter;
        SBUtils.releaseArray(temp6);
        FPgenCounter = temp6[0];
        
        super.Destroy();
    }

    /**
     * This getter and the others below return the stored array itself, not a copy. A caller that
     * writes into the result changes this object's key data.
     */
    public byte[] getGenerator()
    {
        return FGenerator;
    }

    public byte[] getP()
    {
        return FP;
    }

    public byte[] getPgenCounter()
    {
        return FPgenCounter;
    }

    public byte[] getPublicKey()
    {
        return FPublicKey;
    }

    public byte[] getQ()
    {
        return FQ;
    }

    public byte[] getSeed()
    {
        return FSeed;
    }

    @Override
    public TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        String P = ""; //$NON-NLS-1$
        String Q = ""; //$NON-NLS-1$
        String Generator = ""; //$NON-NLS-1$
        String PublicKey = ""; //$NON-NLS-1$
        String Seed = ""; //$NON-NLS-1$
        String PgenCounter = ""; //$NON-NLS-1$
        // A null document fails with 725002 before any field is encoded.
        if (document == null)
        {
            throw new EElXMLError(725002, "No XML document available."); //$NON-NLS-1$
        }
        TElXMLDOMElement result = null;
        try
        {
            try
            {
                // All six values are converted first, each through toCryptoBinary and then base64.
                // A conversion failure therefore occurs before any element is created.
                P = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FP));
                Q = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FQ));
                Generator = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FGenerator));
                PublicKey = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FPublicKey));
                Seed = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FSeed));
                PgenCounter = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FPgenCounter));
                // The outer KeyValue uses the signature namespace and the inner DHKeyValue uses
                // xenc, which matches the combination loadFromXML accepts.
                result = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue"); //$NON-NLS-1$ //$NON-NLS-2$
                TElXMLDOMElement el = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "DHKeyValue"); //$NON-NLS-1$ //$NON-NLS-2$
                // The push with result and the later pop bracket the child appends into el. el
                // itself is appended to result only after the pop.
                TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
                // A child is written only when its encoded text is non-empty, so an empty value is
                // left out rather than written as an empty element. Each child gets the same short
                // argument, 1.
                if (P != null && P.length() > 0)
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, el, document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "P"), P, (short) 1); //$NON-NLS-1$ //$NON-NLS-2$
                if (Q != null && Q.length() > 0)
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, el, document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "Q"), Q, (short) 1); //$NON-NLS-1$ //$NON-NLS-2$
                if (Generator != null && Generator.length() > 0)
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, el, document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "Generator"), Generator, (short) 1); //$NON-NLS-1$ //$NON-NLS-2$
                if (PublicKey != null && PublicKey.length() > 0)
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, el, document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "Public"), PublicKey, (short) 1); //$NON-NLS-1$ //$NON-NLS-2$
                if (Seed != null && Seed.length() > 0)
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, el, document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "Seed"), Seed, (short) 1); //$NON-NLS-1$ //$NON-NLS-2$
                if (PgenCounter != null && PgenCounter.length() > 0)
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, el, document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "PgenCounter"), PgenCounter, (short) 1); //$NON-NLS-1$ //$NON-NLS-2$
                TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
                // Attaches the filled DHKeyValue under KeyValue after all optional children have
                // been added.
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, el);
            }
            finally
            {
                // Runs on success and on failure alike, passing each encoded string through a
                // one-slot array to SBUtils.releaseString.
                String [] temp1 = new String[1];
            	ArrayHelper.initStringElements(temp1, 0);
            	temp1[0] = P;
                SBUtils.releaseString(temp1);
                
                String [] temp2 = new String[1];
            	ArrayHelper.initStringElements(temp2, 0);
            	temp2[0] = Q;
                SBUtils.releaseString(temp2);
                
                String [] temp3 = new String[1];
            	ArrayHelper.initStringElements(temp3, 0);
            	temp3[0] = Generator;
                SBUtils.releaseString(temp3);
                
                String [] temp4 = new String[1];
            	ArrayHelper.initStringElements(temp4, 0);
            	temp4[0] = PublicKey;
                SBUtils.releaseString(temp4);
                
                String [] temp5 = new String[1];
            	ArrayHelper.initStringElements(temp5, 0);
            	temp5[0] = Seed;
                SBUtils.releaseString(temp5);
                
                String [] temp6 = new String[1];
            	ArrayHelper.initStringElements(temp6, 0);
            	temp6[0] = PgenCounter;
                SBUtils.releaseString(temp6);
            }
        }
        catch (Exception e)
        {
        	throw e;
        }
        // Reached only when no exception escaped, so result is the new KeyValue element. This
        // method does not insert it into document.
        return result;
    }
}
