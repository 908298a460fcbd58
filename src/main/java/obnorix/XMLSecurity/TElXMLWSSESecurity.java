/*
 * Models a WS-Security header element that holds a list of parsed or added security tokens.
 * loadFromXML walks the element's children and builds a token object for each recognised wsse or
 * wsu child, keyed by namespace and local name. addToken attaches a new token by creating a fresh
 * DOM element for it under this element. The instance owns the tokens in FTokens and frees them in
 * clearTokens, clear and Destroy. loadFromHeaderBlock records the SOAP header block only after its
 * XML has loaded.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLWSSESecurity extends TElXMLWSSEElement {
    static {
        fpc_init_typed_consts_helper();
    }
    /**
     * Set only by loadFromHeaderBlock or setHeaderBlock; clear and Destroy set it to null without
     * freeing it, so this object does not own the header block.
     */
    protected TElXMLSOAPHeaderBlock FHeaderBlock;
    /**
     * Each entry is cast to TElXMLWSSEBaseToken when it is read or freed, and clearTokens frees
     * every entry, so the list owns its tokens.
     */
    protected ArrayList FTokens;
    
    public TElXMLWSSESecurity() 
    {
        super("Security");
    
        FTokens = new ArrayList();
    }
    
    public TElXMLWSSESecurity(String AName) 
    {
        super(AName);
    
        FTokens = new ArrayList();
    }
    
    public TElXMLWSSESecurity(TElXMLDOMElement AElement) 
    {
        super(AElement, "Security");
    
        // The two element-wrapping constructors register the wsse prefix on the wrapped element;
        // the name-only constructors do not.
        SBXMLUtils.addPrefixes(this.FXMLElement, "wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
        FTokens = new ArrayList();
    }
    
    public TElXMLWSSESecurity(TElXMLDOMElement AElement, String AName) 
    {
        super(AElement, AName);
        SBXMLUtils.addPrefixes(this.FXMLElement, "wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
        FTokens = new ArrayList();
    
    }
    
    /**
     * Resolves the static create__fpcvirtualclassmethod__(Class, String) overload against cls
     * through a MethodPointer, copies it into meth and invokes it, so the class passed in decides
     * which constructor runs.
     */
    public static TElXMLWSSESecurity create(Class cls, String AName) {
        CreateStringMethod meth = new CreateStringMethod();
        new CreateStringMethod(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, String.class}).fpcDeepCopy(meth);
        return meth.invoke(AName);
    }
    
    public static TElXMLWSSESecurity create__fpcvirtualclassmethod__(Class cls, String AName) {
        return new TElXMLWSSESecurity(AName);
    }
    
    public static TElXMLWSSESecurity create(Class cls, TElXMLDOMElement AElement, String AName) {
        CreateElementStringMethod meth = new CreateElementStringMethod();
        new CreateElementStringMethod(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElXMLDOMElement.class, String.class}).fpcDeepCopy(meth);
        return meth.invoke(AElement, AName);
    }
    
    public static TElXMLWSSESecurity create__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement AElement, String AName) {
        return new TElXMLWSSESecurity(AElement, AName);
    }
    
    static public void fpc_init_typed_consts_helper() {
    }
    
    @Override
    public void Destroy() 
    {
        // Tokens must be freed while the list still exists; after freeAndNil the field is nil.
        clearTokens();
        
        // The one-element array lets freeAndNil hand back a value, which is then written into the
        // field.
        Object[] tempVar = new Object[]{this.FTokens};
        
        
        SBUtils.freeAndNil(tempVar);
        this.FTokens = ((ArrayList)tempVar[0]);
        // The header block is only dropped, never freed, because it is not owned here.
        this.FHeaderBlock = null;
    
        super.Destroy();
    }
    
    public final int addToken(TElXMLWSSEBaseToken AToken) 
    {
        // A token that already has an XML element is rejected, so a token bound to another tree
        // cannot be moved under this one.
        if (AToken.getXMLElement() != null)
            throw new EElXMLWSSError(729351, "Cannot add/move token element");
    
        // The new element is created in the same owner document as this security element, using
        // the token's own namespace URI and name.
        AToken.setXMLElement(this.FXMLElement.getOwnerDocument().createElementNS(AToken.FNamespaceURI, AToken.FName));
    
        this.FXMLElement.appendChild(AToken.getXMLElement());
    
        return FTokens.add(AToken);
    }
    
    @Override
    public void clear() 
    {
        // The base element is cleared first; then the owned tokens are freed and the header block
        // reference is dropped.
        super.clear();
    
        clearTokens();
        FHeaderBlock = null;
    
    }
    
    public final void clearTokens() 
    {
        // LToken is the last index, so the do-while visits i = 0 to LToken inclusive; with 3
        // tokens it frees indices 0, 1 and 2, and an empty list skips the loop.
        int LToken = FTokens.getCount() - 1;
        if (LToken >= 0) {
            int i = -1;
            do {
                i++;
                ((TElXMLWSSEBaseToken)(FTokens.getItem(i))).Free();
                // The slot is nulled right after freeing, so the list never holds a freed token
                // before clear empties it.
                FTokens.setItem(i, null);
            } while (!(LToken <= i));
        }
    
        FTokens.clear();
    }
    
    
    public TElXMLSOAPHeaderBlock getHeaderBlock() {
        return FHeaderBlock;
    }
    
    public final TElXMLWSSEBaseToken getToken(int AIndex) 
    {
        // Valid indices run from 0 to count - 1; with 2 tokens, index 2 throws.
        if ((AIndex < 0) || (FTokens.getCount() <= AIndex))
            throw new EElXMLWSSError(724995, "Index out of bounds (%d).", AIndex);
    
        return (TElXMLWSSEBaseToken)(FTokens.getItem(AIndex));
    }
    
    public final int getTokenCount() {
        return FTokens.getCount();
    }
    
    public final void loadFromHeaderBlock(TElXMLSOAPHeaderBlock AHeaderBlock) 
    {
        if (AHeaderBlock == null)
            throw new EElXMLWSSError(729345, "No header block available.");
    
        // FHeaderBlock is assigned only if loadFromXML returns normally, so a failed load keeps
        // the previous header block.
        this.loadFromXML(AHeaderBlock.getXMLElement());
        FHeaderBlock = AHeaderBlock;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement AElement) 
    {
        // The base load sets FXMLElement, and its children are scanned below; tokens from an
        // earlier load are not removed here.
        super.loadFromXML(AElement);
    
        TElXMLWSSEElement LToken = null;
        TElXMLDOMNode LNode = FXMLElement.getFirstChild();
        while (LNode != null) {
            // Node type 1 is the DOM element node type, so text, comments and other node types are
            // skipped.
            if (LNode.getNodeType() == 1) {
                LToken = null;
                // A wsse child becomes a UsernameToken or BinarySecurityToken, and a wsu child
                // becomes a Timestamp; any other element leaves LToken null and is ignored.
                if (ArrayHelper.compareStrings(LNode.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") == 0) {
                    if (ArrayHelper.compareStrings(LNode.getLocalName(), "UsernameToken") == 0)
                        LToken = new TElXMLWSSEUsernameToken();
                    else if (ArrayHelper.compareStrings(LNode.getLocalName(), "BinarySecurityToken") == 0)
                        LToken = new TElXMLWSSEBinarySecurityToken();
                    
                }
                else if (ArrayHelper.compareStrings(LNode.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd") == 0) {
                    if (ArrayHelper.compareStrings(LNode.getLocalName(), "Timestamp") == 0)
                        LToken = new TElXMLWSUTimestamp();
                    
                }
                
                if (LToken != null) {
                    // A token is added only after it loads; tokens parsed from earlier siblings
                    // stay in the list.
                    try {
                        LToken.loadFromXML((TElXMLDOMElement) LNode);
                        FTokens.add(LToken);
                    }
                    catch (Throwable e) {
                        
                        // On failure the half-built token is freed and the exception is rethrown.
                        Object[] tempVar = new Object[]{LToken};
                        
                        SBUtils.freeAndNil(tempVar);
                        LToken = ((TElXMLWSSEBaseToken)tempVar[0]);
                        throw e;
                    }
                }
            }
            
            LNode = LNode.getNextSibling();
        }
    }
    
    public void setHeaderBlock(TElXMLSOAPHeaderBlock AValue) 
    {
        FHeaderBlock = AValue;
    }
    
    /**
     * Typed MethodPointer for the (Class, String) factory overload; invoke packs AName into the
     * argument array and casts the result.
     */
    public static final class CreateStringMethod extends MethodPointer
    {
        public CreateStringMethod()
        {
        }
        
        public CreateStringMethod(Object object, String methodName, Class<?>[] paramTypes)
        {
            super(object, methodName, paramTypes);
        }
        
        public CreateStringMethod(ClassTypeDescriptor ctd)
        {
            super(ctd);
        }
        
        public final TElXMLWSSESecurity invoke(String AName)
        {
            return (TElXMLWSSESecurity)invokeObjectFunc(new Object[]{AName});
        }
        
        
    }
    
    /**
     * Typed MethodPointer for the (Class, TElXMLDOMElement, String) factory overload; invoke
     * passes both arguments in declared order.
     */
    public static final class CreateElementStringMethod extends MethodPointer
    {
        public CreateElementStringMethod()
        {
        }
        
        public CreateElementStringMethod(Object object, String methodName, Class<?>[] paramTypes)
        {
            super(object, methodName, paramTypes);
        }
        
        public CreateElementStringMethod(ClassTypeDescriptor ctd)
        {
            super(ctd);
        }
        
        public final TElXMLWSSESecurity invoke(TElXMLDOMElement AElement, String AName)
        {
            return (TElXMLWSSESecurity)invokeObjectFunc(new Object[]{AElement, AName});
        }
        
        
    }
}
