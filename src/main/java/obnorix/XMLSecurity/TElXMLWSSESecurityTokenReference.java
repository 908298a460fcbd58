/*
 * Holds a wsse SecurityTokenReference as key-info data, in one of three forms: a Reference, a
 * KeyIdentifier or an Embedded node. FReferenceType records which form is in use. loadFromXML
 * clears the object, checks the element, reads the wsu id, TokenType and Usage, and keeps only the
 * first recognised wsse child. saveToXML rebuilds the element, writing each attribute only when it
 * is non-empty and writing the child for the current reference type. FOwnResources decides whether
 * clear and Destroy free the embedded node or only drop it.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLWSSESecurityTokenReference extends TElXMLKeyInfoData {
    static {
        fpc_init_typed_consts_helper();
    }
    /**
     * Created in the parameterised constructors, cleared rather than replaced by clear, and freed
     * in Destroy.
     */
    protected TElXMLWSSEReference FReference;
    protected TElXMLWSSEKeyIdentifier FKeyIdentifier;
    /**
     * Freed by clear and Destroy only while FOwnResources is true; otherwise the reference is just
     * dropped.
     */
    protected TElXMLDOMNode FEmbeddedNode;
    protected String FID;
    protected String FTokenType;
    protected String FUsage;
    /**
     * 0 means no reference, 1 a Reference, 2 a KeyIdentifier and 3 an Embedded node; loadFromXML
     * sets it, and saveToXML writes no child for any other value.
     */
    protected short FReferenceType;
    
    /**
     * This constructor assigns no fields, so every field keeps its Java default of null or 0.
     */
    public TElXMLWSSESecurityTokenReference() 
    {
    }
    
    public TElXMLWSSESecurityTokenReference(boolean AOwnResources) 
    {
        super(AOwnResources);
    
        FReference = new TElXMLWSSEReference();
        FKeyIdentifier = new TElXMLWSSEKeyIdentifier();
        FEmbeddedNode = null;
        FID = SBXMLDefs.EmptyXMLString;
        FTokenType = SBXMLDefs.EmptyXMLString;
        FUsage = SBXMLDefs.EmptyXMLString;
        FReferenceType = 0;
    
    }

    public TElXMLWSSESecurityTokenReference(boolean AOwnResources, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) 
    {
        super(AOwnResources, AManager, AProvider);
    
        FReference = new TElXMLWSSEReference();
        FKeyIdentifier = new TElXMLWSSEKeyIdentifier();
        FEmbeddedNode = null;
        FID = SBXMLDefs.EmptyXMLString;
        FTokenType = SBXMLDefs.EmptyXMLString;
        FUsage = SBXMLDefs.EmptyXMLString;
        FReferenceType = 0;
    }
    
    /**
     * Resolves the static create__fpcvirtualclassmethod__(Class, boolean) overload against cls
     * through a MethodPointer and invokes it, so the class passed in decides which constructor
     * runs.
     */
    public static TElXMLWSSESecurityTokenReference create(Class cls, boolean AOwnResources) {
        CreateBoolMethod meth = new CreateBoolMethod();
        new CreateBoolMethod(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Boolean.TYPE}).fpcDeepCopy(meth);
        return meth.invoke(AOwnResources);
    }

    public static TElXMLWSSESecurityTokenReference create__fpcvirtualclassmethod__(Class cls, boolean AOwnResources) {
        return new TElXMLWSSESecurityTokenReference(AOwnResources);
    }
    
    /**
     * Same dispatch as the boolean-only create, for the overload that also takes a provider
     * manager and a provider.
     */
    public static TElXMLWSSESecurityTokenReference create(Class cls, boolean AOwnResources, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) {
        CreateBoolProviderMethod meth = new CreateBoolProviderMethod();
        new CreateBoolProviderMethod(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Boolean.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(meth);
        return meth.invoke(AOwnResources, AManager, AProvider);
    }
    
    public static TElXMLWSSESecurityTokenReference create__fpcvirtualclassmethod__(Class cls, boolean AOwnResources, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) {
        return new TElXMLWSSESecurityTokenReference(AOwnResources, AManager, AProvider);
    }
    
    static public void fpc_init_typed_consts_helper() {
    }
    
    @Override
    public void Destroy() 
    {

        // Each freeAndNil or releaseString call goes through a one-element array, and the field
        // takes back what the call leaves in it.
        Object[] tempVar = new Object[]{this.FReference};
        
        SBUtils.freeAndNil(tempVar);
        this.FReference = (TElXMLWSSEReference)tempVar[0];
        
        Object[] tempVar1 = new Object[]{this.FKeyIdentifier};
        
        SBUtils.freeAndNil(tempVar1);
        this.FKeyIdentifier = (TElXMLWSSEKeyIdentifier)tempVar1[0];
        
        // The embedded node is freed only when it is owned; a borrowed node is simply forgotten.
        if (!FOwnResources) {
            this.FEmbeddedNode = null;
        } else {
            Object[] tempVar2 = new Object[]{this.FEmbeddedNode};
            
            SBUtils.freeAndNil(tempVar2);
            this.FEmbeddedNode = (TElXMLDOMNode)tempVar2[0];
        }
        
        String[] strA = new String[1];
        ArrayHelper.initStringArray(strA, 0);
        strA[0] = this.FID;
        
        SBUtils.releaseString(strA);
        this.FID = strA[0];
        
        String[] strA2 = new String[1];
        ArrayHelper.initStringArray(strA2, 0);
        strA2[0] = this.FTokenType;
        
        SBUtils.releaseString(strA2);
        this.FTokenType = strA2[0];
        
        String[] strA3 = new String[1];
        ArrayHelper.initStringArray(strA3, 0);
        strA3[0] = this.FUsage;
        
        SBUtils.releaseString(strA3);
        this.FUsage = strA3[0];
    
        super.Destroy();
    }
    
    public final void clear() 
    {
        // The reference and key-identifier objects are reused, so references to them from
        // getReference or getKeyIdentifier stay valid after clear.
        FReference.clear();
        FKeyIdentifier.clear();
        
        if (!FOwnResources) {
            this.FEmbeddedNode = null;
        } else {
            Object[] tempVar = new Object[]{this.FEmbeddedNode};
            
            SBUtils.freeAndNil(tempVar);
            this.FEmbeddedNode = (TElXMLDOMNode)tempVar[0];
        }
        FID = SBXMLDefs.EmptyXMLString;
        FTokenType = SBXMLDefs.EmptyXMLString;
        FUsage = SBXMLDefs.EmptyXMLString;
        // Resetting the type to 0 makes a later saveToXML write no child until a load or setter
        // chooses a form.
        FReferenceType = 0;
    }
    
    public TElXMLDOMNode getEmbeddedNode() {
        return FEmbeddedNode;
    }
    
    public String getID() {
        return FID;
    }
    
    public TElXMLWSSEKeyIdentifier getKeyIdentifier() {
        return FKeyIdentifier;
    }
    
    public TElXMLWSSEReference getReference() {
        return FReference;
    }
    
    public short getReferenceType() {
        return FReferenceType;
    }
    
    public String getTokenType() {
        return FTokenType;
    }
    
    public String getUsage() {
        return FUsage;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMNode ANode) 
    {
        // Clearing comes before validation, so a null or invalid node leaves the object empty
        // rather than holding the previous data.
        clear();
    
        if (ANode == null)
            throw new EElXMLWSSError(725003, "No XML element available.");
    
        // The node must be an element whose local name is SecurityTokenReference and whose
        // namespace is wsse; a matching name in another namespace still throws.
        if (!(ANode instanceof TElXMLDOMElement) 
		   || (ArrayHelper.compareStrings(ANode.getLocalName(), "SecurityTokenReference") != 0 
		   || ArrayHelper.compareStrings(ANode.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") != 0))
            throw new EElXMLWSSError(725009, "Invalid XML element.");
    
        FID = SBXMLWSSCore.wsuGetElementId((TElXMLDOMElement) ANode);
        FTokenType = ((TElXMLDOMElement) ANode).getAttribStrings("TokenType");
        FUsage = ((TElXMLDOMElement) ANode).getAttribStrings("Usage");
        TElXMLDOMNode LNode = ANode.getFirstChild();
        while (LNode != null) {
            // Only wsse element children count, and the break keeps only the first recognised one;
            // for children KeyIdentifier then Reference the type becomes 2 and the Reference is
            // ignored.
            if (LNode.getNodeType() == 1
                    && ArrayHelper.compareStrings(LNode.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") == 0) {
                if (ArrayHelper.compareStrings(LNode.getLocalName(), "Reference") == 0) {
                    FReference.loadFromXML((TElXMLDOMElement) LNode);
                    FReferenceType = 1;
                    break;
                }
                else if (ArrayHelper.compareStrings(LNode.getLocalName(), "KeyIdentifier") == 0) {
                    FKeyIdentifier.loadFromXML((TElXMLDOMElement) LNode);
                    FReferenceType = 2;
                    break;
                }
                else if (ArrayHelper.compareStrings(LNode.getLocalName(), "Embedded") == 0) {
                    // The Embedded element itself is deep-cloned, so the source tree is left
                    // untouched. FOwnResources is set true so that clear or Destroy frees the
                    // clone, and it stays true afterwards.
                    FEmbeddedNode = LNode.cloneNode(true);
                    FOwnResources = true;
                    FReferenceType = 3;
                    break;
                }
            }
            
            LNode = LNode.getNextSibling();
        }
    }
    
    @Override
    public TElXMLDOMNode saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter) 
    {
        // saveToXML needs a target document, because every node it creates belongs to ADocument.
        if (ADocument == null)
            throw new EElXMLWSSError(725002, "No XML document available.");
    
        TElXMLDOMElement LResult = ADocument.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "SecurityTokenReference");
    
        // Each attribute is written only when it is non-null and non-empty, so an empty ID,
        // TokenType or Usage is omitted from the output.
        if (FID != null && FID.length() > 0)
            SBXMLWSSCore.wsuSetElementId(LResult, FID);
    
        if (FTokenType != null && FTokenType.length() > 0)
            LResult.setAttribStrings("TokenType", FTokenType);
    
        if (FUsage != null && FUsage.length() > 0)
            LResult.setAttribStrings("Usage", FUsage);
    
        switch (FReferenceType)  {
            case 1: 
                // TElXMLCustomFormatter.appendElement receives the formatter, the parent element,
                // the data object and the document; the Reference and KeyIdentifier cases differ
                // only in the data object passed.
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, LResult, FReference, ADocument);
                break;
    
            case 2: 
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, LResult, FKeyIdentifier, ADocument);
                break;
    
            case 3: 
                {
                    TElXMLDOMElement LEmbeddedNode;
                    LEmbeddedNode = ADocument.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Embedded");
                    // With no stored node the case exits before appending, so the output has no
                    // Embedded child and the element just created is discarded.
                    if (FEmbeddedNode == null)
                        break;
    
                    // Only the stored node's children are copied, into a new Embedded element;
                    // when loaded, the stored node is itself the Embedded element, so this avoids
                    // nesting Embedded inside Embedded.
                    TElXMLDOMNode LChild = FEmbeddedNode.getFirstChild();
                    while (LChild != null) {
                        // Children are cloned into ADocument, so the stored node keeps its own
                        // children.
                        LEmbeddedNode.appendChild(LChild.cloneNode(true, ADocument));
                        LChild = LChild.getNextSibling();
                    }
                    LResult.appendChild(LEmbeddedNode);
                
                    break;
                
                }
        
        }
        
        return LResult;
    }
    
    public void setEmbeddedNode(TElXMLDOMNode AValue) 
    {
        // Only the reference is stored; whether clear or Destroy frees it depends on FOwnResources
        // at that time.
        FEmbeddedNode = AValue;
    }
    
    public void setID(String AValue) 
    {
        FID = AValue;
    }
    
    public void setReferenceType(short AValue) 
    {
        // The value is not checked; anything outside 1 to 3 makes saveToXML emit no child.
        FReferenceType = AValue;
    }
    
    public void setTokenType(String AValue) 
    {
        FTokenType = AValue;
    }
    
    public void setUsage(String AValue) 
    {
        FUsage = AValue;
    }
    
    /**
     * Typed MethodPointer for the (Class, boolean) factory; invoke boxes AOwnResources into the
     * argument array and casts the result.
     */
    public static final class CreateBoolMethod extends MethodPointer
    {
        public CreateBoolMethod()
        {
        }
        
        public CreateBoolMethod(Object object, String methodName, Class<?>[] paramTypes)
        {
            super(object, methodName, paramTypes);
        }
        
        public CreateBoolMethod(ClassTypeDescriptor ctd)
        {
            super(ctd);
        }
        
        public final TElXMLWSSESecurityTokenReference invoke(boolean AOwnResources)
        {
            return (TElXMLWSSESecurityTokenReference)invokeObjectFunc(new Object[]{AOwnResources});
        }
        
        
    }
    
    /**
     * Typed MethodPointer for the (Class, boolean, manager, provider) factory; invoke passes the
     * three arguments in declared order.
     */
    public static final class CreateBoolProviderMethod extends MethodPointer
    {
        public CreateBoolProviderMethod()
        {
        }
        
        public CreateBoolProviderMethod(Object object, String methodName, Class<?>[] paramTypes)
        {
            super(object, methodName, paramTypes);
        }
        
        public CreateBoolProviderMethod(ClassTypeDescriptor ctd)
        {
            super(ctd);
        }
        
        public final TElXMLWSSESecurityTokenReference invoke(boolean AOwnResources, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
        {
            return (TElXMLWSSESecurityTokenReference)invokeObjectFunc(new Object[]{AOwnResources, AManager, AProvider});
        }
        
        
    }
}
