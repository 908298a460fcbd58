/*
 * Models an AdES element, named HashDataInfo by default, holding a uri attribute and an optional
 * Transforms child that is loaded into a transform chain. getHashData runs that chain over either
 * raw bytes (URIData) or a DOM node (URINode) that the caller supplies. loadFromXML and saveToXML
 * handle only the URI and the transforms, never the data or node. The object owns the transform
 * chain and frees it in Destroy.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLHashDataInfo extends TElXMLAdESElement
{
    protected TElXMLTransformChain FTransformChain;
    protected String FURI;
    protected byte [] FURIData;
    protected TElXMLDOMNode FURINode;
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /* fpc_virtualclassmethod */
    public static TElXMLHashDataInfo create(Class __ClassType, short AElementKind, String AElementName, boolean AExclusive)
    {
        VirtualCreate196 __pv = new VirtualCreate196();
        // Looks up create__fpcvirtualclassmethod__ by name on the given class with its
        // four-parameter signature and invokes it, so the class passed in chooses which factory
        // runs.
        new VirtualCreate196(__ClassType, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, 
            boolean.class }).fpcDeepCopy(__pv);
        return __pv.invoke(AElementKind, 
            AElementName, 
            AExclusive);
    }
    
    public static TElXMLHashDataInfo create__fpcvirtualclassmethod__(Class __ClassType, short AElementKind, String AElementName, boolean AExclusive)
    {
        return new TElXMLHashDataInfo(AElementKind, AElementName, AExclusive);
    }
    
    /**
     * Unlike the other constructors, this one creates no transform chain and leaves the URI unset.
     */
    public TElXMLHashDataInfo()
    {
        super();
    }
    
    public TElXMLHashDataInfo(short AElementKind)
    {
        // The element name is fixed to HashDataInfo and the element is not exclusive. The
        // transform chain is created in the namespace the base constructor sets.
        super(AElementKind, "HashDataInfo", false);
        FTransformChain = new TElXMLTransformChain(FNamespaceURI);
        FURI = SBXMLDefs.EmptyXMLString;
    }
    
    public TElXMLHashDataInfo(short AElementKind, String AElementName)
    {
        super(AElementKind, AElementName, false);
        FTransformChain = new TElXMLTransformChain(FNamespaceURI);
        FURI = SBXMLDefs.EmptyXMLString;
    }
    
    public TElXMLHashDataInfo(short AElementKind, String AElementName, boolean AExclusive)
    {
        super(AElementKind, AElementName, AExclusive);
        FTransformChain = new TElXMLTransformChain(FNamespaceURI);
        FURI = SBXMLDefs.EmptyXMLString;
    }
    
    @Override
    public void Destroy()
    {
        {
            Object [] __o = { FTransformChain };
            SBUtils.freeAndNil(__o);
            FTransformChain = (TElXMLTransformChain)__o[0];
        }
        {
            String [] __o = new String [1];
            ArrayHelper.fillStrings(__o, 0);
            __o[0] = FURI;
            SBUtils.releaseString(__o);
            FURI = __o[0];
        }
        {
            byte [] [] __o = new byte [1][];
            ArrayHelper.fillByteArrays(__o, 0);
            __o[0] = FURIData;
            SBUtils.releaseArray(__o);
            FURIData = __o[0];
        }
        // The node reference is only dropped, not freed.
        FURINode = null;
        super.Destroy();
    }
    
    @Override
    public TElXMLAdESElement createInstance(short AElementKind)
    {
        // Always uses the one-argument constructor, so the new instance gets the default name and
        // is not exclusive, whatever this instance's settings are.
        return new TElXMLHashDataInfo(AElementKind);
    }
    
    @Override
    public void assign(TElXMLAdESElement AElement)
    {
        throw new EElXMLAdESError("Not implemented");
    }
    
    @Override
    public void clear()
    {
        // Resets the URI and empties the transform chain but leaves URIData and URINode in place.
        super.clear();
        FURI = SBXMLDefs.EmptyXMLString;
        FTransformChain.clear();
    }
    
    public final byte [] getHashData()
    {
        byte [] result = null;
        // Non-empty raw data takes priority, and a null or zero-length array counts as absent.
        // Only then is the node used, and with neither present it throws. For example, with
        // URIData of 3 bytes set, URINode is ignored even when it is also set.
        if (((getURIData() != null) ? getURIData().length : 0) <= 0)
        {
            if (getURINode() == null)
                throw new EElXMLAdESError(725505, "Reference requires a context");
            result = getTransformChain().transformData(getURINode(), (short)1);
        }
        else
            result = getTransformChain().transformData(getURIData(), (short)1);
        return result;
    }
    
    @Override
    public boolean isEmpty()
    {
        // Empty only when the URI is null or zero-length and the chain holds no transforms;
        // URIData and URINode do not count.
        return (((FURI != null) ? FURI.length() : 0) ==
                ((0)) && (FTransformChain.getCount() == 0));
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement AElement)
    {
        TElXMLDOMElement LElement = null;
        super.loadFromXML(AElement);
        // Reads the lowercase uri attribute after the base class has loaded the element's common
        // parts.
        FURI = AElement.getAttribStrings("uri");
        // The Transforms child is optional and must be in this element's namespace; when it is
        // absent, the chain stays empty after the base load.
        LElement = SBXMLSec.findChildElementXAdES(AElement, "Transforms", FNamespaceURI);
        if (LElement != null)
            FTransformChain.loadFromXML(LElement);
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
    {
        TElXMLDOMElement result = null;
        result = super.saveToXML(ADocument, AFormatter);
        // Writes the uri attribute even when it is empty, then appends the chain's element through
        // the formatter.
        result.setAttribStrings("uri", FURI);
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, FTransformChain, ADocument);
        return result;
    }
    
    public TElXMLTransformChain getTransformChain()
    {
        return FTransformChain;
    }
    
    public void setTransformChain(TElXMLTransformChain value)
    {
        // Replaces the chain reference without freeing the old one; Destroy frees whichever chain
        // is held at that point.
        FTransformChain = value;
    }
    
    public String getURI()
    {
        return FURI;
    }
    
    public void setURI(String value)
    {
        FURI = value;
    }
    
    public byte [] getURIData()
    {
        return FURIData;
    }
    
    public void setURIData(byte [] value)
    {
        FURIData = value;
    }
    
    public TElXMLDOMNode getURINode()
    {
        return FURINode;
    }
    
    public void setURINode(TElXMLDOMNode value)
    {
        FURINode = value;
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Typed method pointer used by create to pass the kind, name and exclusive flag to the factory
     * and cast the result.
     */
    public static final class VirtualCreate196 extends MethodPointer
    {
        public VirtualCreate196()
        {
        }
        
        public VirtualCreate196(Object newSelf, String methodName, Class[] signature)
        {
            super(newSelf, methodName, signature);
        }
        
        public VirtualCreate196(ClassTypeDescriptor ctp)
        {
            super(ctp);
        }
        
        public final TElXMLHashDataInfo invoke(short AElementKind, String AElementName, boolean AExclusive)
        {
            return (TElXMLHashDataInfo)invokeObjectFunc(new Object[] { AElementKind, AElementName, AExclusive });
        }
    }
    
}
