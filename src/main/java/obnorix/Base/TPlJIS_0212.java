/*
 * Declares a TPlTableCharset subclass that overrides only its class name, leaving tables and
 * conversion to the parent class. Instances are obtained through create, which builds an invoker
 * bound to cls and the name create__fpcvirtualclassmethod__, deep-copies it into a fresh
 * CreateInvoker and calls invoke, casting the returned object. The factory discards its argument
 * and returns a new object. Serialization permission checks forward to TPlTableCharset.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlJIS_0212 extends TPlTableCharset
{
    @Override
    public String getClassNameStr() {
        return "TPlJIS_0212";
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

        public final TPlJIS_0212 invoke()
        {
            return (TPlJIS_0212) invokeObjectFunc(new Object[0]);
        }




    }

    public static TPlJIS_0212 create(Class cls)
    {
        VirtualClassMethodInvoker _invoker2;
        CreateInvoker _invoker;
        _invoker = new CreateInvoker();
        // The name string and Class[] signature must match the factory method below, since lookup
        // on cls is by name and parameter types.
        _invoker2 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        _invoker2.fpcDeepCopy(_invoker);
        return _invoker.invoke();
    }


    public static TPlJIS_0212  create__fpcvirtualclassmethod__(
            Class cls /* unused */)
    {
        TPlJIS_0212  result;
        result = new TPlJIS_0212();
        return result;
    }







    public static boolean allowSerializationData(Class cls)
    {
        boolean result;
        // Delegates fully, so any change to the parent's rule applies here too.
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
