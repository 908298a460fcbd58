/*
 * Declares a TPlTableCharset subclass that adds nothing but its reported class name, so its table
 * data and conversion behaviour are whatever the parent supplies. It is built through create,
 * which copies a CreateInvoker bound to cls and the factory name into a blank invoker and then
 * calls it. create__fpcvirtualclassmethod__ ignores its argument and returns a new instance. Both
 * serialization checks forward to TPlTableCharset.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlISO_IR_165Data extends TPlTableCharset
{
    @Override
    public String getClassNameStr() {
        return "TPlISO_IR_165Data";
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(Object whichObject, String methodName, Class[] parameterTypes)
        {
            super(whichObject, methodName, parameterTypes);
        }

        public CreateInvoker(MethodRecord methodRecord)
        {
            super(methodRecord);
        }

        public CreateInvoker()
        {
        }

        public final TPlISO_IR_165Data invoke()
        {
            return (TPlISO_IR_165Data) invokeObjectFunc(new Object[0]);
        }




    }

    public static TPlISO_IR_165Data create(Class cls)
    {
        VirtualClassMethodInvoker _invoker2;
        CreateInvoker _invoker;
        _invoker = new CreateInvoker();
        // The method name string and the Class[] signature must match
        // create__fpcvirtualclassmethod__ below, since the call is resolved by name on cls.
        _invoker2 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        // Must run before invoke, because _invoker came from the no-argument constructor and holds
        // no target of its own.
        _invoker2.fpcDeepCopy(_invoker);
        return _invoker.invoke();
    }


    public static TPlISO_IR_165Data  create__fpcvirtualclassmethod__(
            Class cls /* unused */)
    {
        TPlISO_IR_165Data  result;
        result = new TPlISO_IR_165Data();
        return result;
    }







    public static boolean allowSerializationData(Class cls)
    {
        boolean result;
        result = TPlTableCharset.allowSerializationData(cls);
        return result;
    }

    public static boolean allowSerializationData__fpcvirtualclassmethod__(
            Class cls)
    {
        boolean result;
        result = TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
        return result;
    }



    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    } 
}
