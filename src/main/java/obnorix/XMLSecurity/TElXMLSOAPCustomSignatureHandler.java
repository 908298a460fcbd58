/*
 * Defines the shared state and entry points for SOAP signature handlers: the crypto provider
 * manager, the SOAP message and XML element a handler is bound to, and a flag telling whether the
 * signature has been calculated. Subclasses must supply loadFromXML. reset and Destroy drop the
 * message and element references. The static create, getName and isSignatureSupported each build a
 * MethodPointer from the given class, the name of the matching __fpcvirtualclassmethod__ method
 * and its parameter types, copy it into a fresh pointer with fpcDeepCopy, and call invoke on that
 * copy. The base variants of those methods return null, an empty string and false, and
 * completeAsyncSign always throws.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMElement;

public abstract class TElXMLSOAPCustomSignatureHandler extends TSBBaseObject 
{
    /**
     * Set only through setCryptoProviderManager; neither reset nor Destroy clears it, so the
     * manager outlives a reset.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    protected TElXMLSOAPMessage FSOAPMessage = null;
    protected TElXMLDOMElement FXMLElement = null;
    /**
     * reset sets this back to false; this class itself never sets it to true.
     */
    protected boolean FCalculated = false;
    public TElXMLSOAPCustomSignatureHandler()
    {
        super();
    }

    /**
     * AOwner is not stored; Java implicitly runs the no-argument TSBBaseObject constructor here.
     */
    public TElXMLSOAPCustomSignatureHandler(TSBBaseObject AOwner)
    {
    }

    public static TElXMLSOAPCustomSignatureHandler create(Class FinalClass) 
    {
        CreateMethod localP = new CreateMethod();
        // The pointer is described with Class.class as its first parameter type, matching the
        // FinalClass parameter of the target method, but invoke is called with no arguments.
        new CreateMethod(FinalClass, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class }).fpcDeepCopy(localP);
        return localP.invoke();
    }

    public static TElXMLSOAPCustomSignatureHandler create__fpcvirtualclassmethod__(Class FinalClass) 
    {
        // The base variant yields no handler, so create returns null unless the call reaches a
        // variant that builds one.
        return null;
    }

    public static void initTypedConsts() 
    {
    }

    public static String getName(Class FinalClass) 
    {
        GetNameMethod localP = new GetNameMethod();
        new GetNameMethod(FinalClass, "getName__fpcvirtualclassmethod__", new Class<?>[] { Class.class }).fpcDeepCopy(localP);
        return localP.invoke();
    }

    public static String getName__fpcvirtualclassmethod__(Class FinalClass) 
    {
        return obnorix.Base.SBStrUtils.EmptyString;
    }

    public static boolean isSignatureSupported(Class FinalClass, TElXMLDOMElement AElement) 
    {
        IsSignatureSupportedMethod localP = new IsSignatureSupportedMethod();
        new IsSignatureSupportedMethod(FinalClass, "isSignatureSupported__fpcvirtualclassmethod__", new Class<?>[] { Class.class, TElXMLDOMElement.class }).fpcDeepCopy(localP);
        return localP.invoke(AElement);
    }

    public static boolean isSignatureSupported__fpcvirtualclassmethod__(Class FinalClass, TElXMLDOMElement AElement) 
    {
        // The base variant rejects every element.
        return false;
    }

    @Override
    public void Destroy() 
    {
        // Only the references are dropped; the message and element objects are not destroyed here.
        FSOAPMessage = null;
        FXMLElement = null;
        super.Destroy(); 
    }

    public void completeAsyncSign(TElDCAsyncState AAsyncState) 
    {
        // Asynchronous completion is unavailable at this level and always raises error 729090.
        throw new EElXMLSOAPSecurityError(729090, "Not implemented");
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager() 
    {
        return FCryptoProviderManager;
    }

    public boolean getIsCalculated() 
    {
        return FCalculated;
    }

    public TElXMLSOAPMessage getSOAPMessage() 
    {
        return FSOAPMessage;
    }

    public TElXMLDOMElement getXMLElement() 
    {
        return FXMLElement;
    }

    public abstract void loadFromXML(TElXMLDOMElement AXMLElement, TElXMLSOAPMessage ASOAPMessage) ;

    public void reset() 
    {
        // Unlike Destroy, reset also clears FCalculated, but it leaves FCryptoProviderManager in
        // place.
        FSOAPMessage = null;
        FXMLElement = null;
        FCalculated = false;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager Value) 
    {
        FCryptoProviderManager = Value;
    }

    static
    {
        // Runs once when the class is initialised; initTypedConsts has an empty body here.
        initTypedConsts();
    }

    public static final class CreateMethod extends MethodPointer
    {
        public CreateMethod() 
        {
        }

        public CreateMethod(Object aObj, String aMethodName, Class<?>[] aParameters) 
        {
            super(aObj, aMethodName, aParameters);
        }

        public CreateMethod(ClassTypeDescriptor classTypeDescriptor) 
        {
            super(classTypeDescriptor);
        }

        public final TElXMLSOAPCustomSignatureHandler invoke() 
        {
            return (TElXMLSOAPCustomSignatureHandler) invokeObjectFunc(new Object[]{});
        }
    }

    public static final class GetNameMethod extends MethodPointer
    {
        public GetNameMethod() 
        {
        }

        public GetNameMethod(Object aObj, String aMethodName, Class<?>[] aParameters) 
        {
            super(aObj, aMethodName, aParameters);
        }

        public GetNameMethod(ClassTypeDescriptor classTypeDescriptor) 
        {
            super(classTypeDescriptor);
        }

        public final String invoke() 
        {
            return (String) invokeObjectFunc(new Object[]{});
        }
    }

    public static final class IsSignatureSupportedMethod extends MethodPointer
    {
        public IsSignatureSupportedMethod() 
        {
        }

        public IsSignatureSupportedMethod(Object aObj, String aMethodName, Class<?>[] aParameters) 
        {
            super(aObj, aMethodName, aParameters);
        }

        public IsSignatureSupportedMethod(ClassTypeDescriptor classTypeDescriptor) 
        {
            super(classTypeDescriptor);
        }

        public final boolean invoke(TElXMLDOMElement AElement) 
        {
            // The result is unboxed from Boolean, so a null return from invokeObjectFunc would
            // throw NullPointerException.
            return (Boolean) invokeObjectFunc(new Object[]{AElement});
        }
    }

}
