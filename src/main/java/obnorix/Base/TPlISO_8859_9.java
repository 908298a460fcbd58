/*
 * Describes the Turkish single-byte charset as a TPlASCII subclass that overrides only its class
 * name, category, description and alias list, so all conversion comes from the parent. Instances
 * come from create, which binds a CreateInvoker to the passed class and the factory name
 * create__fpcvirtualclassmethod__, copies that binding into a blank invoker and runs it. The two
 * serialization checks forward to TPlASCII unchanged.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlISO_8859_9 extends TPlASCII
{
    @Override
    public String getClassNameStr() {
        return "TPlISO_8859_9";
    }

    @Override
    public String getCategory()
    {
        String result;
        result = "South European";
        return result;
    }

    @Override
    public String getDescription()
    {
        String result;
        result = "Turkish (ISO-8859-9)";
        return result;
    }

    @Override
    public String getAliases()
    {
        String result;
        // One comma-separated string of five names, the last a bare number, so callers splitting
        // on commas must accept numeric entries.
        result = "iso-8859-9,ISO_8859-9,ISO_8859-9:1989,iso-ir-148,28599";
        return result;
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

        public final TPlISO_8859_9 invoke()
        {
            return (TPlISO_8859_9) invokeObjectFunc(new Object[0]);
        }




    }

    public static TPlISO_8859_9 create(Class cls)
    {
        VirtualClassMethodInvoker _invoker2;
        CreateInvoker _invoker;
        _invoker = new CreateInvoker();
        // The lookup uses cls as its target together with the factory's exact name and its single
        // Class parameter type, so renaming the method below breaks every create call.
        _invoker2 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        // Copies the bound invoker into _invoker; this has to happen before invoke because
        // _invoker was built with no target.
        _invoker2.fpcDeepCopy(_invoker);
        return _invoker.invoke();
    }


    public static TPlISO_8859_9  create__fpcvirtualclassmethod__(
            Class cls /* unused */)
    {
        TPlISO_8859_9  result;
        result = new TPlISO_8859_9();
        return result;
    }







    public static boolean allowSerializationData(Class cls)
    {
        boolean result;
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
        // Runs once at class load; the helper body is empty, so loading sets up no other state.
        fpc_init_typed_consts_helper();
    } 
}
