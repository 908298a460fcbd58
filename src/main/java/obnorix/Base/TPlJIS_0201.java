/*
 * Declares a TPlASCII subclass whose only override is its class name, so byte-to-character
 * conversion and the category, description and alias strings are inherited unchanged. Creation
 * goes through create, which binds a CreateInvoker to cls and the name
 * create__fpcvirtualclassmethod__, deep-copies it into a fresh invoker and calls it. The factory
 * method discards its argument and returns a new instance. The serialization checks simply forward
 * to TPlASCII.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlJIS_0201 extends TPlASCII
{
    @Override
    public String getClassNameStr() {
        return "TPlJIS_0201";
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

        public final TPlJIS_0201 invoke()
        {
            return (TPlJIS_0201) invokeObjectFunc(new Object[0]);
        }




    }

    public static TPlJIS_0201 create(Class cls)
    {
        VirtualClassMethodInvoker _invoker2;
        CreateInvoker _invoker;
        _invoker = new CreateInvoker();
        // The target is resolved by name and Class parameter type on cls, so the string must stay
        // in step with the factory method below.
        _invoker2 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        _invoker2.fpcDeepCopy(_invoker);
        return _invoker.invoke();
    }


    public static TPlJIS_0201  create__fpcvirtualclassmethod__(
            Class cls /* unused */)
    {
        TPlJIS_0201  result;
        result = new TPlJIS_0201();
        return result;
    }







    public static boolean allowSerializationData(Class cls)
    {
        boolean result;
        // Returns exactly what the parent check returns for the same class.
        result = TPlASCII.allowSerializationData(cls);
        return result;
    }

    public static boolean allowSerializationData__fpcvirtualclassmethod__(
            Class cls)
    {
        boolean result;
        result = TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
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
