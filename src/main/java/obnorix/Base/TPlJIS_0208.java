/*
 * Declares a TPlTableCharset subclass whose only override is its class name, so any table it
 * relies on and all conversion logic are inherited. create binds a CreateInvoker to cls, the
 * factory name and a single Class parameter type, copies that binding into a blank invoker and
 * invokes it to get the instance. create__fpcvirtualclassmethod__ ignores cls and constructs the
 * object directly. The serialization checks are plain pass-throughs to TPlTableCharset.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlJIS_0208 extends TPlTableCharset
{
    @Override
    public String getClassNameStr() {
        return "TPlJIS_0208";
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

        public final TPlJIS_0208 invoke()
        {
            return (TPlJIS_0208) invokeObjectFunc(new Object[0]);
        }




    }

    public static TPlJIS_0208 create(Class cls)
    {
        VirtualClassMethodInvoker _invoker2;
        CreateInvoker _invoker;
        _invoker = new CreateInvoker();
        _invoker2 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        // The copy goes from the bound invoker into _invoker, so the later invoke call uses the
        // cls binding rather than an empty invoker.
        _invoker2.fpcDeepCopy(_invoker);
        return _invoker.invoke();
    }


    public static TPlJIS_0208  create__fpcvirtualclassmethod__(
            Class cls /* unused */)
    {
        TPlJIS_0208  result;
        result = new TPlJIS_0208();
        return result;
    }







    public static boolean allowSerializationData(Class cls)
    {
        boolean result;
        // Result mirrors the parent for the same cls argument.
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
