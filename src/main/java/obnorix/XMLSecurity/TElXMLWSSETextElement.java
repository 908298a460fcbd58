/*
 * Wraps a WS-Security element whose content is plain text. getData and setData read and replace
 * that text directly on the wrapped DOM element, and both throw if no element is loaded. The
 * create overloads resolve a static factory method on a given class through typed MethodPointer
 * wrappers and invoke it, so the class passed in decides which constructor runs.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSETextElement extends TElXMLWSSEElement {
    static {
        fpc_init_typed_consts_helper();
    }
    public TElXMLWSSETextElement() 
    {
        super();
    }
    
    public TElXMLWSSETextElement(String AName) 
    {
        super(AName);
    }
    
    public TElXMLWSSETextElement(TElXMLDOMElement AElement) 
    {
        super(AElement);
    }
    
    public TElXMLWSSETextElement(TElXMLDOMElement AElement, String AName) 
    {
        super(AElement, AName);
    }
    
    /**
     * Looks up create__fpcvirtualclassmethod__(Class, String) on cls, copies the pointer into meth
     * and invokes it with AName.
     */
    public static TElXMLWSSETextElement create(Class cls, String AName) {
        CreateStringMethod meth = new CreateStringMethod();
        new CreateStringMethod(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, String.class}).fpcDeepCopy(meth);
        return meth.invoke(AName);
    }
    
    public static TElXMLWSSETextElement create__fpcvirtualclassmethod__(Class cls, String AName) {
        return new TElXMLWSSETextElement(AName);
    }
    
    /**
     * Same dispatch as the name-only create, for the overload that also takes a DOM element to
     * wrap.
     */
    public static TElXMLWSSETextElement create(Class cls, TElXMLDOMElement AElement, String AName) {
        CreateElementStringMethod meth = new CreateElementStringMethod();
        new CreateElementStringMethod(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElXMLDOMElement.class, String.class}).fpcDeepCopy(meth);
        return meth.invoke(AElement, AName);
    }
    
    public static TElXMLWSSETextElement create__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement AElement, String AName) {
        return new TElXMLWSSETextElement(AElement, AName);
    }
    
    static public void fpc_init_typed_consts_helper() {
    }
    
    
    /**
     * Requires a loaded element, because the text is read from the wrapped DOM element.
     */
    public final String getData() {
        if (FXMLElement == null)
            throw new EElXMLWSSError(729347, "Element is not loaded");
    
        // The text comes from SBXMLUtils.getTextFromXMLElement; no copy of it is kept in this
        // object.
        return SBXMLUtils.getTextFromXMLElement(this.FXMLElement);
    }
    
    public final void setData(String AValue) 
    {
        // setData has the same precondition and error as getData.
        if (FXMLElement == null)
            throw new EElXMLWSSError(729347, "Element is not loaded");
    
        // The text is written straight into the wrapped element, so the change is in the document
        // at once with nothing kept here.
        FXMLElement.setTextContent(AValue);
    }
    
    /**
     * Typed MethodPointer for the (Class, String) factory; invoke packs AName and casts the
     * result.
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
        
        public final TElXMLWSSETextElement invoke(String AName)
        {
            return (TElXMLWSSETextElement)invokeObjectFunc(new Object[]{AName});
        }
        
        
    }
    
    /**
     * Typed MethodPointer for the (Class, TElXMLDOMElement, String) factory; invoke passes both
     * arguments in declared order.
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
        
        public final TElXMLWSSETextElement invoke(TElXMLDOMElement AElement, String AName)
        {
            return (TElXMLWSSETextElement)invokeObjectFunc(new Object[]{AElement, AName});
        }
        
        
    }
}
