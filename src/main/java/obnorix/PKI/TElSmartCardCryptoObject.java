/*
 * Declares the abstract base for crypto objects handed out by TElSmartCardCryptoKeyContainer,
 * holding FKeyID bytes and an FHandle value along with a link back to the container. Construction
 * with a provider and clear both go through reset, so a new object and a cleared one start from
 * the same state. Subclasses must implement dropObject. setKeyContainer lets the container detach
 * an object during releaseObject, and create builds an instance of a chosen class by dispatching
 * to that class's create__fpcvirtualclassmethod__.
 */
package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;

public abstract class TElSmartCardCryptoObject extends TElCustomCryptoObject
{
    protected byte[] FKeyID;
    protected long FHandle;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElSmartCardCryptoObject(TElCustomCryptoProvider ACryptoProvider)
    {
        super(ACryptoProvider);
        // reset is also what clear calls, which keeps fresh and cleared objects alike.
        reset();
    }
    
    public abstract void dropObject();
    
    @Override
    public void clear()
    {
        reset();
    }
    //  Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElSmartCardCryptoObject create(
    Class _self, TElCustomCryptoProvider ACryptoProvider)
    {
        CreateInvoker Invoker = new CreateInvoker();
        new CreateInvoker(_self, "create__fpcvirtualclassmethod__", 
        new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(Invoker);
        return Invoker.invoke(ACryptoProvider);
    }
    public static TElSmartCardCryptoObject create__fpcvirtualclassmethod__(
    Class _self, TElCustomCryptoProvider ACryptoProvider)
    {
        TElSmartCardCryptoObject result = null;
        return result;
    }
    
    public final void setKeyContainer(TElCustomCryptoKeyContainer Value)
    {
        // Writes the inherited FKeyContainer; releaseObject sets it to null, so the object no
        // longer matches its container afterwards.
        FKeyContainer = Value;
    }
    
    //  Initialization
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public TElSmartCardCryptoObject()
    {
    }
    
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord Method)
        {
            super(Method);
        }
        
        public CreateInvoker(Object Target, String MethodName, Class[] ParamTypes)
        {
            super(Target, MethodName, ParamTypes);
        }
        
        public CreateInvoker()
        {
        }
        
        public final TElSmartCardCryptoObject invoke(TElCustomCryptoProvider ACryptoProvider)
        {
            return (TElSmartCardCryptoObject) invokeObjectFunc(new Object[]{ACryptoProvider});
        }
    }
}
